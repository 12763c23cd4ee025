package cn.com.lannotro.swiftmedia.android.ad;

import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests a new ad for every registered banner once per REFRESH_INTERVAL while the screen is
 * resumed. It starts resumed, since the screen creates it while showing; onPause stops the timer
 * and onResume starts it again.
 */
public class RefreshHandler extends Handler {

	private static final int MSG_REFRESH = 1;

	private static final long REFRESH_INTERVAL = 60 * 1000;

	private final List<MMAdView> mRefreshViews = new ArrayList<MMAdView>();

	private boolean mResumed = true;

	public void addRefreshView(MMAdView adView) {
		if (adView != null && !mRefreshViews.contains(adView)) {
			mRefreshViews.add(adView);
		}
		scheduleRefresh();
	}

	public void removeRefreshView(MMAdView adView) {
		mRefreshViews.remove(adView);
		if (mRefreshViews.isEmpty()) {
			removeMessages(MSG_REFRESH);
		}
	}

	public void onResume() {
		mResumed = true;
		scheduleRefresh();
	}

	public void onPause() {
		mResumed = false;
		removeMessages(MSG_REFRESH);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_REFRESH && mResumed) {
			// A copy, because a listener may remove its view while the ads are requested.
			for (MMAdView adView : new ArrayList<MMAdView>(mRefreshViews)) {
				adView.getAd();
			}
			scheduleRefresh();
		}
	}

	private void scheduleRefresh() {
		if (mResumed && !mRefreshViews.isEmpty() && !hasMessages(MSG_REFRESH)) {
			sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_INTERVAL);
		}
	}
}
