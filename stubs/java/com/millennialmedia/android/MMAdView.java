/*
 * Stand-in for the Millennial Media ad SDK (com.millennialmedia.android): the banner view, usable
 * in layouts. No ad is ever served: each getAd() reports requestFailed to the listener, posted to
 * the main thread after the call returns (never from inside getAd()).
 */
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MMAdView extends View implements MMAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mApid;

    private RequestListener mListener;

    public MMAdView(Context context) {
        super(context);
    }

    public MMAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    public void getAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.requestFailed(MMAdView.this,
                            new MMException("No ad available for apid " + mApid));
                }
            }
        });
    }
}
