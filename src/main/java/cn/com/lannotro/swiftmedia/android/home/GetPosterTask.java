/*
 * Fetches the poster list in the background and returns it padded for looping: the last poster is
 * put in front and the first poster at the end, so n posters become n + 2 entries. It returns null
 * before any request if the network check fails, the client manager or content client is missing,
 * or no activity was given. An HTTP client error is logged and shown as a centred toast on the UI
 * thread. Any other exception is only logged.
 */
package cn.com.lannotro.swiftmedia.android.home;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.model.PosterItem;

import java.util.ArrayList;
import java.util.List;

public class GetPosterTask extends AsyncTask<Void, Void, List<PosterItem>> {

	private static final String TAG = "GetPosterTask";
	private Activity mActivity = null;
	private List<PosterItem> contentList;

	public GetPosterTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected List<PosterItem> doInBackground(Void... params) {

		if (!Utils.checkNetwork(mActivity)) {
			return null;
		}

		ClientManager cm = ClientManager.getInstance();
		if (cm == null) {
			return null;
		}

		ProductClient sclient = cm.getContentClient();
		if (sclient == null) {
			return null;
		}

		final Activity activity = mActivity;

		if (activity == null) {
			return null;
		}

		try {
			List<PosterItem> posterList = sclient.getPostItems();

			if (posterList != null && posterList.size() > 0) {

				int listSize = posterList.size();
				// For posters [A, B, C] this yields [C, A, B, C, A], and the capacity is sized
				// exactly for the two extra entries.
				contentList = new ArrayList<PosterItem>(listSize + 2);

				// last's content
				contentList.add(posterList.get(listSize - 1));

				// copy posterList's content
				contentList.addAll(posterList);

				// first's content
				contentList.add(posterList.get(0));

			}

		} catch (final HttpClientException e) {

			Log.e(TAG, " error:" + e.toString() + " error code:"
					+ e.getStatusCode());

			// The toast is posted through runOnUiThread so that it is created on the activity's UI
			// thread, not on the worker running this method.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(mActivity,
							Utils.retrieveMessage(e.getMessage()),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});

		} catch (final Exception e) {
			Log.e(TAG, "error : " + e);

		}
		// Stays null when the fetch returned null or an empty list, or when it threw before the
		// list was built.
		return contentList;

	}
}
