/*
 * Sends the DRM initialisation result and a message for a client id to the account service. It
 * follows the same cancel-check-then-send pattern as the other log tasks and shows a toast on
 * failure.
 */
package cn.com.lannotro.swiftmedia.android.live;

import android.app.Activity;

import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

public class SendInitDRMLogTask extends AsyncTask<Integer, Void, Void> {

	protected Activity mActivity;
	private String clientId;
	private int initDRMResult;
	private String message;

	public SendInitDRMLogTask(Activity activity, String clientId, int initDRMResult, String message) {
		mActivity = activity;
		this.clientId = clientId;
		this.initDRMResult = initDRMResult;
		this.message = message;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		ClientManager clientManager = ClientManager.getInstance();
		if (clientManager != null) {
			AccountService accountService = clientManager.getAccountService();
			try {
				// Checked once, so a cancel after this point does not abort the request.
				if (!isCancelled()) {
					accountService.sendInitDRMLog(clientId, initDRMResult, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.toastErrorMessage(mActivity, e);
			}
		}
		return null;
	}

}
