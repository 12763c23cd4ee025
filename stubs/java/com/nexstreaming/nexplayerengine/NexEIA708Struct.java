/*
 * Stand-in for the video engine's CEA-708 caption decoder state (com.nexstreaming.nexplayerengine),
 * which cannot be had here. It decodes nothing; it only tells whether a caption packet came.
 */
package com.nexstreaming.nexplayerengine;

public class NexEIA708Struct {

    /** True when there is data to show. */
    public boolean SetSourceByteStream(int serviceNo, byte[] data, int length) {
        return data != null && length > 0;
    }
}
