/*
 * Fetches the channel list and the categories of one channel off the main thread, then passes the
 * categories to a listener. doInBackground stores both lists in fields. onPostExecute hands the
 * categoryItemList field to the listener rather than its own argument. The channel id comes from
 * the first parameter, or else from the first fetched channel.
 */
package cn.com.lannotro.swiftmedia.android.category;

import android.util.Log;

import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.CategoryItem;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class GetCategoryListTask extends AsyncTask<Long, Void, List<ChannelItem>> {
	private static final String TAG = "GetCategoryListTask";

	OnGetCategoryListListener mOnGetCategoryListListener = null;

	List<CategoryItem> categoryItemList = null;
	List<ChannelItem> mChannelItemList = null;

	public GetCategoryListTask(OnGetCategoryListListener onGetCategoryListListener) {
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
        if (contentClient == null) {
            return list;
        }

        try {
            // A null channel list returns before categoryItemList is set, so the listener then
            // receives null.
            mChannelItemList = contentClient.getChannelList();

            if (mChannelItemList == null) {
                return list;
            }

            // -1 remains only when no parameter is given and the fetched channel list is empty.
            long channelId = -1;

            if (params != null && params.length > 0) {
                channelId = params[0];
            } else {
                if (mChannelItemList != null && mChannelItemList.size() > 0) {
                    // The default is read before the DM entry is inserted at index 0, so it is the
                    // first channel from the server and not the DM channel.
                    channelId = mChannelItemList.get(0).getChannelId();
                }
            }

            // The DailyMotion channel is always listed first
            ChannelItem dmChannelItem = Utils.getDMChannelItem();
            // This needs the list returned by getChannelList to be modifiable.
            mChannelItemList.add(0, dmChannelItem);

            List<CategoryItem> tempCategoryList = contentClient.getCategoryList(channelId);

            // When the server returns no categories the listener gets an empty list rather than
            // null.
            categoryItemList = new ArrayList<CategoryItem>();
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
			// If a failure happens before categoryItemList is built, this passes null.
			mOnGetCategoryListListener.onGetCompleted(categoryItemList);
		}
	}

	public interface OnGetCategoryListListener {
		public void onGetCompleted(List<CategoryItem> categoryItemList);
	}
}
