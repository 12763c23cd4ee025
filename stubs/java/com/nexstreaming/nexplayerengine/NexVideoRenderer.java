/*
 * Stand-in for the video engine's video view (com.nexstreaming.nexplayerengine), which cannot be
 * had here. It is a plain View that draws no video; it keeps the output position it is given.
 */
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class NexVideoRenderer extends View {

    private NexPlayer mNexPlayer;
    private final Rect mDisplayedRect = new Rect();

    public NexVideoRenderer(Context context) {
        super(context);
    }

    public NexVideoRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NexVideoRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** No frames are rendered, so the listeners are never called. */
    public void setListener(IListener listener) {
    }

    public void setPostNexPlayerVideoRendererListener(NexPlayer.IVideoRendererListener listener) {
    }

    public void setScreenPixelFormat(int pixelFormat) {
    }

    /** Gives the size of the video of the player's current content, 0 x 0 without one. */
    public void getVideoSize(Point size) {
        if (mNexPlayer != null) {
            NexContentInformation info = mNexPlayer.getContentInfo();
            size.set(info.mVideoWidth, info.mVideoHeight);
        } else {
            size.set(0, 0);
        }
    }

    public Rect getDisplayedRect() {
        return new Rect(mDisplayedRect);
    }

    public void init(NexPlayer nexPlayer) {
        mNexPlayer = nexPlayer;
    }

    public boolean isInitialized() {
        return mNexPlayer != null;
    }

    public void clearCanvas() {
    }

    public void setOutputPos(int left, int top, int width, int height) {
        mDisplayedRect.set(left, top, left + width, top + height);
    }

    public void onConfigChanged(Configuration newConfig) {
    }

    public interface IListener {
        void onVideoSizeChanged();

        void onSizeChanged();

        void onFirstVideoRenderCreate();

        void onDisplayedRectChanged();
    }
}
