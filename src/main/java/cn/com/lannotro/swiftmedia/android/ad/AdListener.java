package cn.com.lannotro.swiftmedia.android.ad;

import android.util.Log;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;

/**
 * Ad request listener that only logs; screens override the callbacks they act on.
 */
public class AdListener implements RequestListener {

	private static final String TAG = "AdListener";

	public void requestCompleted(MMAd ad) {
		Log.i(TAG, "Ad request completed");
	}

	@Override
	public void requestFailed(MMAd ad, MMException exception) {
		Log.i(TAG, "Ad request failed: " + exception);
	}
}
