/*
 * Reports a client error, made of the client id, a numeric code and a message fixed at
 * construction, to the account service. It returns nothing and turns any failure into a toast on
 * the given activity.
 */
package cn.com.lannotro.swiftmedia.android.live;

import android.app.Activity;

import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

public class SendClientErrorLogTask extends AsyncTask<Integer, Void, Void> {

	protected Activity mActivity;
	private String clientId;
	private int code;
	private String message;

	public SendClientErrorLogTask(Activity activity, String clientId, int code, String message) {
		mActivity = activity;
		this.clientId = clientId;
		this.code = code;
		this.message = message;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		ClientManager clientManager = ClientManager.getInstance();
		if (clientManager != null) {
			AccountService accountService = clientManager.getAccountService();
			try {
				// Skips the send if the task was cancelled before it ran, but a request already in
				// progress is not interrupted.
				if (!isCancelled()) {
					accountService.sendClientErrorLog(clientId, code, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.toastErrorMessage(mActivity, e);
			}
		}
		return null;
	}
}
