/*
 * Asks the server whether a product, or one of its episodes, is already a favorite, and returns
 * the map from checkMarkedFavorite or null. A missing ClientManager or client, no params, or any
 * exception from the check yields null. The first param is the product ID and an optional second
 * is the episode ID. An absent ID stays -1, and three or more params leave both at -1.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.util.Log;

import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.sdk.client.ProductFavoriteClient;

import java.util.Map;

public class CheckFavoriteTask extends AsyncTask<Long, Void, Map> {
    private static final String TAG = "CheckFavoriteTask";

    @Override
    protected Map doInBackground(Long... params) {
        Map result = null;
        // 获取ClientManager的实例
        ClientManager cm = ClientManager.getInstance();
        if (cm == null) {
            return result;
        }

        // 获取ProductFavoriteClient的实例
        ProductFavoriteClient productFavoriteClient = cm.getProductFavoriteClient();
        if (productFavoriteClient == null) {
            return result;
        }

        if (params == null || params.length <= 0) {
            return result;
        }
        // 收藏的影片ID
        long productId = -1;
        // 收藏的集ID
        long episodeId = -1;
        if (params.length == 1) {
            productId = params[0];
        } else if (params.length == 2) {
            productId = params[0];
            episodeId = params[1];
        }

        try {
            // 检查是否已收藏
            result =  productFavoriteClient.checkMarkedFavorite(productId, episodeId);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return result;
    }
}
