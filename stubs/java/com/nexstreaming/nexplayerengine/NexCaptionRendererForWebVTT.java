/*
 * Stand-in for the video engine's WebVTT caption view (com.nexstreaming.nexplayerengine), which
 * cannot be had here. It is a plain View that draws no captions.
 */
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NexCaptionRendererForWebVTT extends View {

    public NexCaptionRendererForWebVTT(Context context) {
        super(context);
    }

    public NexCaptionRendererForWebVTT(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The caption is discarded here, while the engine's WebVTT view keeps it to draw, so nothing
     * ever shows.
     */
    public void setData(NexClosedCaption caption) {
    }

    public void clear() {
    }

    public void setShadow(boolean shadow) {
    }

    public void setRaised(boolean raised) {
    }

    public void setDepressed(boolean depressed) {
    }

    public void setUniform(boolean uniform) {
    }

    public void setFGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setBGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setCaptionWindowColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setTextSize(int size) {
    }

    public void setVideoTimeInfo(int millisec) {
    }

    public void setVideoSizeInformation(int videoWidth, int videoHeight, int screenWidth, int screenHeight,
                                        int left, int top) {
    }
}
