/*
 * Fetches the channel list and the DailyMotion category page off the main thread, then passes the
 * categories to a listener. doInBackground fills the categoryItemList field with an "All" entry
 * followed by the server's categories. onPostExecute hands that field to the listener, not its own
 * channel-list argument.
 */
package cn.com.lannotro.swiftmedia.android.category;

import android.util.Log;

import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.DailyMotionClient;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;
import cn.com.lannotro.swiftmedia.sdk.model.DMCategoryItem;
import cn.com.lannotro.swiftmedia.sdk.model.DMCategoryPage;

import java.util.ArrayList;
import java.util.List;

public class GetDMCategoryListTask extends AsyncTask<Long, Void, List<ChannelItem>> {
    private static final String TAG = "GetCategoryListTask";

    OnGetCompleteListener mOnGetCategoryListListener = null;

    List<DMCategoryItem> categoryItemList = null;
    List<ChannelItem> mChannelItemList = null;

    public GetDMCategoryListTask(OnGetCompleteListener onGetCategoryListListener) {
        mOnGetCategoryListListener = onGetCategoryListListener;
    }

    @Override
    protected List<ChannelItem> doInBackground(Long... params) {
        List<ChannelItem> list = null;

        ClientManager cm = ClientManager.getInstance();
        if (cm == null) {
            return list;
        }

        ProductClient contentClient = cm.getContentClient();

        DailyMotionClient dmClient = cm.getDailyMotionClient();

        // Both clients are required; if either is missing the task returns null and the listener
        // gets null.
        if (contentClient == null || dmClient == null) {
            return list;
        }

        try {
            // The channel list is not null-checked here and is returned as it comes.
            mChannelItemList = contentClient.getChannelList();

            long channelId = -1;

            if (params != null && params.length > 0) {
                channelId = params[0];
            } else {
                if (mChannelItemList != null && mChannelItemList.size() > 0) {
                    channelId = mChannelItemList.get(0).getChannelId();
                }
            }

            DMCategoryPage dmCategoryPage = dmClient.getDMCategory();
            if (dmCategoryPage == null) {
                // A null category page returns early with categoryItemList still null, so the
                // listener receives null.
                return mChannelItemList;
            }
            List<DMCategoryItem> tempCategoryList = dmCategoryPage.getList();

            // Synthetic "All" category placed before the DailyMotion categories
            DMCategoryItem categoryItem = new DMCategoryItem();
            // "-1" is the id that DMListContentLoader treats as the request for all items.
            categoryItem.setCategoryId("-1");
            categoryItem.setName("All");

            categoryItemList = new ArrayList<DMCategoryItem>();
            categoryItemList.add(categoryItem);
            if (tempCategoryList != null) {
                categoryItemList.addAll(tempCategoryList);
            }
        } catch (ScmsClientException e) {
            Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        list = mChannelItemList;
        return list;
    }

    @Override
    protected void onPostExecute(List<ChannelItem> channelItemList) {
        if (mOnGetCategoryListListener != null) {
            // Example: the server returns 3 categories, so the listener gets 4 items with "All"
            // first.
            mOnGetCategoryListListener.onGetCompleted(categoryItemList);
        }
    }

    public interface OnGetCompleteListener {
        public void onGetCompleted(List<DMCategoryItem> categoryItemList);
    }
}
