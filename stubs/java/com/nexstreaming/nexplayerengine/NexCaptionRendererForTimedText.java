/*
 * Stand-in for the video engine's 3GPP/TTML timed text view (com.nexstreaming.nexplayerengine),
 * which cannot be had here. It is a plain View that draws no captions; it keeps the scale ratio it
 * is given (-1 until one is set).
 */
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class NexCaptionRendererForTimedText extends View {

    private float mScaleRatio = -1.0f;

    public NexCaptionRendererForTimedText(Context context) {
        super(context);
    }

    public NexCaptionRendererForTimedText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(NexClosedCaption caption) {
    }

    public void clear() {
    }

    public void setShadow(boolean shadow) {
    }

    public void setRaise(boolean raise) {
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

    public void setFontSize(int size) {
    }

    public float getScaleRatio() {
        return mScaleRatio;
    }

    public void setScaleRatio(float scaleRatio) {
        mScaleRatio = scaleRatio;
    }

    public void setTextBoxOnLayout(Rect textBox) {
    }

    public void setVideoSizeInformation(int videoWidth, int videoHeight, int screenWidth, int screenHeight,
                                        int left, int top) {
    }
}
