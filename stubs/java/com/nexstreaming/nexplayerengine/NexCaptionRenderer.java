/*
 * Stand-in for the video engine's CEA-608 caption view (com.nexstreaming.nexplayerengine), which
 * cannot be had here. It is a plain View that draws no captions.
 */
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NexCaptionRenderer extends View {

    public NexCaptionRenderer(Context context) {
        super(context);
    }

    public NexCaptionRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setM_border_X(int border) {
    }

    public void setM_border_Y(int border) {
    }

    /**
     * The caption is ignored here, while the engine's renderer keeps it for drawing, so the view
     * stays blank.
     */
    public void SetData(NexClosedCaption caption) {
    }

    public void makeBlankData() {
    }

    public void setShadow(boolean shadow) {
    }

    public void setRaise(boolean raise) {
    }

    public void setDepressed(boolean depressed) {
    }

    public void setCaptionStroke(NexClosedCaption.CaptionColor color, float width) {
    }

    public void setFGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setBGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setWindowColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setRenderArea(int left, int top, int width, int height) {
    }
}
