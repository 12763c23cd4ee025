/*
 * Uploads one playback record in the background. It builds a WatchRecord from the content and
 * episode keys in the bundle given to the constructor, plus the played time passed as the first
 * execute argument. It then sends the record through the WatchlistClient from ClientManager. It
 * does nothing when no client is available. An HTTP error is shown as a toast; any other error is
 * only logged.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.WatchlistClient;
import cn.com.lannotro.swiftmedia.sdk.model.WatchRecord;

public class UploadPlayRecordTask extends AsyncTask<Long, Void, Void> {
	private static final String TAG = "UploadPlayRecordTask";
	private Activity mActivity = null;
	private Bundle mArgs = null;

	public UploadPlayRecordTask(Activity activity, Bundle args) {
		this.mActivity = activity;
		this.mArgs = args;
	}

	@Override
	protected Void doInBackground(Long... params) {

		ClientManager clientManager = ClientManager.getInstance();
		if (clientManager == null) {
			return null;
		}
		WatchlistClient watchlistClient = clientManager.getWatchListClient();
		if (watchlistClient == null || watchlistClient == null) {
			return null;
		}

		try {
			WatchRecord item = new WatchRecord();
			item.setCreatedTime(System.currentTimeMillis());
			item.setProductId(mArgs.getLong("content_id"));
			// Uses -1 as the episode id when the bundle has no "episode_id".
			item.setEpisodeId(mArgs.getLong("episode_id", -1l));
			item.setEpisodeName(mArgs.getString("episode_name"));
			// params[0] is the only execute argument read, so execute must be called with at least
			// one Long.
			item.setPlayedTime(params[0]);
			item.setProductName(mArgs.getString("content_name"));
			// "content_runtime" is multiplied by 60, so 90 is stored as 5400; a missing key gives
			// 0.
			item.setRuntime(mArgs.getInt("content_runtime") * 60);
			item.setThumbnailPath(mArgs.getString("content_thumbnail_url"));
			String result = watchlistClient.addWatchRecord(item);
			Log.i(TAG, "==> upload record result: " + result);
		} catch (final HttpClientException e) {
			Log.e(TAG, " error:" + e.toString() + " error code:" + e.getStatusCode());
			// The toast is posted through runOnUiThread, so it is shown on the UI thread whatever
			// thread doInBackground runs on.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(mActivity, Utils.retrieveMessage(e.getMessage()),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "error : " + e);
		}
		return null;

	}
}
