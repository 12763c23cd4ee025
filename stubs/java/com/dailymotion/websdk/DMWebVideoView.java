/*
 * Stand-in for the Dailymotion web video view (com.dailymotion.websdk.DMWebVideoView), which cannot
 * be had here. A WebView, usable in layouts, that shows a video page: a URL as given, or the embed
 * page of a video id, made from the base that the setting dailymotion_embed_url of
 * scms-config.properties names (the public embed address when unset). Back finishes the activity.
 */
package com.dailymotion.websdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.com.lannotro.commons.prop.ResourceProperty;

public class DMWebVideoView extends WebView {

    private static final String DEFAULT_EMBED_URL = "https://www.dailymotion.com/embed/video/";

    public DMWebVideoView(Context context) {
        this(context, null);
    }

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setVideoId(String videoId) {
        String base = ResourceProperty.getResourceProperty("scms-config.properties")
                .getStringProperty("dailymotion_embed_url");
        loadUrl((base.length() > 0 ? base : DEFAULT_EMBED_URL) + videoId);
    }

    public void handleBackPress(Activity activity) {
        activity.finish();
    }
}
