/*
 * Stand-in for the video engine's OpenGL renderer (com.nexstreaming.nexplayerengine), which cannot
 * be had here. The app only implements its listener.
 */
package com.nexstreaming.nexplayerengine;

public class GLRenderer {

    public interface IListener {
        void onGLChangeSurfaceSize(int width, int height);
    }
}
