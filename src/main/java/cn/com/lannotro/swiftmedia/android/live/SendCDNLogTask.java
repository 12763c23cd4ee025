/*
 * Sends one CDN log to the account service, built from the channel, the two integer lists and the
 * network description given to the constructor. The task returns nothing.
 */
package cn.com.lannotro.swiftmedia.android.live;

import android.app.Activity;

import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import java.util.List;

public class SendCDNLogTask extends AsyncTask<Integer, Void, Void> {

	/**
	 * The activity is used only to show a toast when the send fails.
	 */
	protected Activity mActivity;
	private int channelId;
	private List<Integer> cdnIntegers;
	private List<Integer> cdnResultIntegers;
	private String networkInfo;

	public SendCDNLogTask(Activity activity, int channelId, List<Integer> cdnIntegers, List<Integer> cdnResultIntegers,
			String networkInfo) {
		mActivity = activity;
		this.channelId = channelId;
		this.cdnIntegers = cdnIntegers;
		this.cdnResultIntegers = cdnResultIntegers;
		this.networkInfo = networkInfo;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		ClientManager clientManager = ClientManager.getInstance();
		if (clientManager != null) {
			AccountService accountService = clientManager.getAccountService();
			try {
				// The cancellation check runs just once, before the call, so a cancel during the
				// request does not stop it.
				if (!isCancelled()) {
					accountService.sendCDNLog(channelId, cdnIntegers, cdnResultIntegers, networkInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.toastErrorMessage(mActivity, e);
			}
		}
		return null;
	}
}
