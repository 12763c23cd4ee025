/*
 * Asks the account service whether the token passed as the first argument is valid, and returns a
 * three-state Boolean read from the JSON reply.
 */
package cn.com.lannotro.swiftmedia.android.live;

import android.app.Activity;
import android.text.TextUtils;

import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import org.json.JSONObject;

public class TokenValidityTask extends AsyncTask<String, Void, Boolean> {

	private Activity mActivity;

	public TokenValidityTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// An empty or missing token, a missing client manager, or an empty reply all fall through
		// to null, meaning no verdict.
		if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
			ClientManager clientManager = ClientManager.getInstance();
			if (clientManager != null) {
				AccountService accountService = clientManager.getAccountService();
				try {
					String strResult = accountService.checkTokenValidity(params[0]);
					if (!TextUtils.isEmpty(strResult)) {
						JSONObject result = new JSONObject(strResult);
						// getInt throws if "valid" is absent or not numeric, and the catch below
						// then returns true. Any value other than 0 or 1 gives false.
						switch (result.getInt("valid")) {
						case 0:
							// Shows the reply's "message" field before reporting the token as
							// invalid.
							Utils.toastMessage(mActivity, strResult, "message");
							return false;
						case 1:
							return true;
						}
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
			}
		}
		return null;
	}
}
