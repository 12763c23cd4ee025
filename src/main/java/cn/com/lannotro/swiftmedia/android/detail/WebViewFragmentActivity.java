/*
 * Full-screen activity with no title bar that plays a video in a DMWebVideoView. The intent's
 * "content_url" extra is loaded if present; otherwise "content_id" is passed as a video id. Link
 * navigation stays inside the view, Back is handed to the view, and pause and resume are forwarded
 * to it.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dailymotion.websdk.DMWebVideoView;

import ph.com.smart.viewstream.R;

public class WebViewFragmentActivity extends FragmentActivity {

  public static final String CONTENT_URL = "content_url";
  public static final String CONTENT_ID = "content_id";

  private DMWebVideoView mWebView = null;

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must come before setContentView, because Android rejects window feature requests once
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.dm_web_view);
    mWebView = (DMWebVideoView) findViewById(R.id.web_view);

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the link here and returning true keeps navigation inside this view instead of
        // opening another app.
        mWebView.loadUrl(url);
        return true;
      }
    });

    Intent intent = getIntent();
    String url = intent.getStringExtra(CONTENT_URL);
    // Read with getStringExtra, so the id must be sent as a String extra; an empty URL and an
    // empty id leave the view blank.
    String id = intent.getStringExtra(CONTENT_ID);

    if (!TextUtils.isEmpty(url)) {
      mWebView.loadUrl(url);
    } else if (!TextUtils.isEmpty(id)) {
      mWebView.setVideoId(id);
    }
  }

  @Override
  public void onBackPressed() {
    // Back is not passed to super, so closing the activity depends on handleBackPress.
    mWebView.handleBackPress(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // WebView.onPause and onResume exist only from API level 11 (Honeycomb), so older devices skip
    // these calls.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mWebView.onPause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mWebView.onResume();
    }
  }
}
