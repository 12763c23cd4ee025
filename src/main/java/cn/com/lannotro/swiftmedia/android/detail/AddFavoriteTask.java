/*
 * Adds one product, optionally one episode of it, to the user's favorites through the
 * ProductFavoriteClient held by ClientManager, and reports true only when addFavorite returns
 * without throwing. The IDs are fixed by the constructor, and the params given to execute are
 * ignored. A missing manager or client, or a product ID at or below 0, returns false before any
 * request is built. An HttpClientException is logged and shown as a centered toast, while any
 * other exception is only logged.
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
import cn.com.lannotro.swiftmedia.sdk.client.ProductFavoriteClient;
import cn.com.lannotro.swiftmedia.sdk.model.ProductFavorite;

public class AddFavoriteTask extends AsyncTask<Long, Void, Boolean>{
    private static final String TAG = "AddFavoriteTask";

    /**
     * Needed only for the error toast after an HttpClientException.
     */
    private Activity mActivity;
    // 收藏的影片ID
    private long mProductId = -1;
    // 收藏的集ID
    private long mEpisodeId = -1;

    /**
     * 初始化添加收藏对象
     * @param productId - 收藏的影片ID
     */
    public AddFavoriteTask(Activity activity, long productId) {
        // With this constructor the episode ID keeps its default -1, and that -1 is what
        // setEpisodeId receives.
        this.mActivity = activity;
        this.mProductId = productId;
    }

    /**
     * 初始化添加收藏对象
     * @param productId - 收藏的影片ID
     * @param episodeId - 收藏的集ID
     */
    public AddFavoriteTask(Activity activity, long productId, long episodeId) {
        this.mActivity = activity;
        this.mProductId = productId;
        this.mEpisodeId = episodeId;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        // 获取ClientManager的实例
        ClientManager cm = ClientManager.getInstance();
        if (cm == null) {
            return false;
        }

        // 获取ProductFavoriteClient的实例
        ProductFavoriteClient productFavoriteClient = cm.getProductFavoriteClient();
        if (productFavoriteClient == null) {
            return false;
        }
        // 影片ID无效时不添加收藏
        if (mProductId <= 0) {
            // For example, a product ID of 0 or the default -1 ends here with false and nothing is
            // sent.
            return false;
        }
        try {
            // 实例化ProductFavorite
            ProductFavorite productFavorite = new ProductFavorite();
            // 设置收藏的影片ID
            productFavorite.setProductId(mProductId);
            // 设置收藏的集ID
            productFavorite.setEpisodeId(mEpisodeId);
            // 添加收藏
            productFavoriteClient.addFavorite(productFavorite);
        } catch (final HttpClientException e) {
            Log.e(TAG, "login error:"+e.toString()+" error code:"+e.getStatusCode());
            // The toast goes through runOnUiThread so it is shown on the activity's UI thread
            // rather than on the thread running this method.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(mActivity, 
                            Utils.retrieveMessage(e.getMessage()), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            return false;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
        // true表示请求成功
        return true;
    }
}
