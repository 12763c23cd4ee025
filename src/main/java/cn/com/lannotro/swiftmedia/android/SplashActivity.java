/*
 * Shows the splash layout full screen without a title bar, then posts a delayed finish on a
 * Handler made with the activity, 2000 ms after onCreate.
 */
package cn.com.lannotro.swiftmedia.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import ph.com.smart.viewstream.R;

/**
 * Full-screen picture started on top of the main or login screen; it closes itself after
 * SPLASH_TIME and the screen below shows.
 */
public class SplashActivity extends Activity {

    private static final long SPLASH_TIME = 2000;

    private Handler mHandler = new Handler();

    private Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        mHandler.postDelayed(mFinishRunnable, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending finish when the activity is destroyed sooner, so the Runnable does not
        // hold it until it fires.
        mHandler.removeCallbacks(mFinishRunnable);
        super.onDestroy();
    }
}
