/*
 * Stand-in for the video engine's CEA-708 caption view (com.nexstreaming.nexplayerengine), which
 * cannot be had here. It is a plain View that draws no captions.
 */
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NexEIA708CaptionView extends View {

    public NexEIA708CaptionView(Context context) {
        super(context);
    }

    public NexEIA708CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The decoded caption is ignored here, while the engine's view takes its text to draw, so
     * nothing ever shows.
     */
    public void setEIA708CC(NexEIA708Struct caption) {
    }

    public void setValidateUpdate(boolean update) {
    }

    public void clearCaptionString() {
    }

    public void setShadow(boolean shadow) {
    }

    public void setRaise(boolean raise) {
    }

    public void setDepressed(boolean depressed) {
    }

    public void setCaptionStroke(NexClosedCaption.CaptionColor color, float width) {
    }

    public void resetEdgeEffect() {
    }

    public void setFGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setBGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setCaptionWindowColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void changeFontSize(int size) {
    }

    public void setDisplayArea(int left, int top, int width, int height) {
    }
}
