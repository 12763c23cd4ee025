/*
 * Stand-in for the Dailymotion web video view (com.dailymotion.websdk.DMWebVideoView), which cannot
 * be had here. A WebView, usable in layouts, that shows a video page: a URL as given, or the embed
 * page of a video id, made from the base that the setting dailymotion_embed_url of
 * scms-config.properties names (the public embed address when unset). A page that asks for full screen gets its view laid over the
 * window; Back leaves full screen first and otherwise finishes the activity.
 */
package com.dailymotion.websdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.com.lannotro.commons.prop.ResourceProperty;

public class DMWebVideoView extends WebView {

    private static final String DEFAULT_EMBED_URL = "https://www.dailymotion.com/embed/video/";

    private View mFullscreenView;

    private WebChromeClient.CustomViewCallback mFullscreenCallback;

    public DMWebVideoView(Context context) {
        super(context);
        init();
    }

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                leaveFullscreen();
                mFullscreenView = view;
                mFullscreenCallback = callback;
                ((ViewGroup) getRootView()).addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onHideCustomView() {
                leaveFullscreen();
            }
        });
    }

    public void setVideoId(String videoId) {
        String base = ResourceProperty.getResourceProperty("scms-config.properties")
                .getStringProperty("dailymotion_embed_url");
        loadUrl((base.length() > 0 ? base : DEFAULT_EMBED_URL) + videoId);
    }

    public void handleBackPress(Activity activity) {
        if (mFullscreenView != null) {
            leaveFullscreen();
        } else {
            activity.finish();
        }
    }

    private void leaveFullscreen() {
        if (mFullscreenView == null) {
            return;
        }
        ((ViewGroup) mFullscreenView.getParent()).removeView(mFullscreenView);
        mFullscreenView = null;
        mFullscreenCallback.onCustomViewHidden();
        mFullscreenCallback = null;
    }
}
