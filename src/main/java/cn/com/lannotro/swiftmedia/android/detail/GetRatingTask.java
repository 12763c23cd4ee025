/*
 * Background task that asks the rating client for one content id's rating and returns the raw
 * result map. The result is null when there is no client manager, no rating client, no id, or the
 * call throws (the exception is only logged). It has no onPostExecute; EventDetailInfoFragment
 * subclasses it and reads "has_rating" and "rating" from the map.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.util.Log;

import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.sdk.client.ProductRatingClient;

import java.util.Map;

/**
 * 获得评分
 */
public class GetRatingTask extends AsyncTask<Long, Void, Map> {
    private static final String TAG = "GetRatingTask";

    @Override
    protected Map doInBackground(Long ... params) {
        Map rating_result = null;

        ClientManager clientManager = ClientManager.getInstance();
        if (clientManager != null) {
            ProductRatingClient productRatingClient = clientManager.getProductRatingClient();
            if (productRatingClient != null && params != null && params.length > 0) {
                try {
                    long content_id = params[0];
                    // The map is returned as the client produced it, with no key checks. Callers
                    // have to handle missing keys themselves.
                    rating_result = productRatingClient.getRating(content_id);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        return rating_result;
    }
}
