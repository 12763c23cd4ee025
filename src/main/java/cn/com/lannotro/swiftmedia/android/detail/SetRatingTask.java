/*
 * Sends one user rating for a product to the server through the shared ClientManager's rating
 * client and always returns null. The product, episode, category and rating all come from the
 * constructor, so the values passed to execute are ignored.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.ProductRatingClient;

import java.util.Map;

public class SetRatingTask extends AsyncTask<Long, Void, Map> {

    private static final String TAG = "SetRatingTask";

    private Activity mActivity;

    /**
     * Defaults to 0, and doInBackground sends nothing unless the id is positive.
     */
    private long mProductId = 0;

    private int mCategory = -1;

    private long mEpisodeId = 0;

    private int mRating = 0;

    public SetRatingTask(Activity activity, long product_id, long episode_id, int category, int rating) {
        mActivity = activity;
        mProductId = product_id;
        mEpisodeId = episode_id;
        mCategory = category;
        mRating = rating;
    }

    /**
     * Skips the request silently when the client manager or rating client is null or the product
     * id is not positive. It returns null on every path, so a caller learns nothing about success
     * from the result.
     */
    @Override
    protected Map doInBackground(Long... params) {

        ClientManager cm = ClientManager.getInstance();
        if (cm != null) {
            ProductRatingClient prc = cm.getProductRatingClient();
            if (prc != null && mProductId > 0) {
                try {
                    prc.addRating(mProductId, mCategory, mEpisodeId, mRating);
                } catch (final HttpClientException e) {
                    Log.e(TAG, "login error:" + e.toString() + " error code:" + e.getStatusCode());
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast msg = Toast.makeText(mActivity, Utils.retrieveMessage(e.getMessage()), Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER, 0, 0);
                            msg.show();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }

        return null;
    }

}
