/*
 * Stand-in for the video engine's audio/video layer factory (com.nexstreaming.nexplayerengine),
 * which cannot be had here. There is no native layer to set up, so init always succeeds.
 */
package com.nexstreaming.nexplayerengine;

import android.content.Context;

public class NexALFactory {

    public boolean init(Context context, String deviceModel, String renderMode, int logLevel, int colorFormat) {
        return true;
    }

    public void setAppUniqueCode(String appUniqueCode) {
    }

    public void release() {
    }
}
