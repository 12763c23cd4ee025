/*
 * Loads one page of video items in the background through the DailyMotionClient held by
 * ClientManager, and reports whether the end of the list has been reached. loadInBackground reads
 * "start_offset", "load_count" and "category_id" from the bundle, and keeps the returned page and
 * its item list in fields. isBottomReached reads those fields, so it only gives a meaningful
 * answer after a load has run. testData builds a fixed list of products that the loader itself
 * does not use.
 */
package cn.com.lannotro.swiftmedia.android.category;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.com.lannotro.swiftmedia.android.main.AsyncDataLoader;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.DailyMotionClient;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.DailyMotionItem;
import cn.com.lannotro.swiftmedia.sdk.model.DailyMotionPage;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.List;

public class DMListContentLoader extends AsyncDataLoader<DailyMotionItem> {
    private static final String TAG = "ListContentLoader";
    public static final String LOCK_LOAD_TYPE = "lock_load_type";
    /**
     * Last page fetched. It is kept so that isBottomReached can use the page's has-more flag
     * instead of guessing from the page size.
     */
    private DailyMotionPage dmPage = null;

    private Bundle mOptions;
    private Activity mActivity;
    private List<DailyMotionItem> mContentList;

    public DMListContentLoader(Activity context, Bundle args) {
        super(context);
        mOptions = args;
        mActivity = context;
    }

    @Override
    public List<DailyMotionItem> loadInBackground() {
        List<DailyMotionItem> list = null;
        // No network, no client manager or no client each give a null result with no request made.
        if (!Utils.checkNetwork(mActivity)) {
            return list;
        }
        ClientManager cm = ClientManager.getInstance();
        if (cm == null) {
            return list;
        } else {
            DailyMotionClient contentClient = cm.getDailyMotionClient();
            if (contentClient == null) {
                return list;
            }

            // These defaults apply when there is no bundle or a key is absent: offset 1, 21 items
            // and no category id.
            int offset = 1;
            int limit = 21;
            String categoryId = null;

            if (mOptions != null) {
                offset = mOptions.getInt("start_offset", 1);
                limit = mOptions.getInt("load_count", 21);
                categoryId = mOptions.getString("category_id");
            }

            try {
                // Category id "-1" stands for all DailyMotion items
                if("-1".equalsIgnoreCase(categoryId)){
                    dmPage = contentClient.getDMAllList(offset, limit);
                } else {
                    // A null category id also ends up here, since only the string "-1" selects the
                    // all-items call.
                    dmPage = contentClient.getDMItemList(categoryId, offset, limit);
                }
                if (dmPage == null) {
                    return list;
                }
                mContentList = dmPage.getList();
            } catch (ScmsClientException e) {
                // Errors are only logged, and the method goes on to return whatever mContentList
                // holds.
                Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
            } catch (Exception e) {
                Log.e(TAG, "error : " + e);
            }
        }
        return mContentList;
    }

    /**
     * With a page present, the answer is the inverse of its has-more flag. Without one, it falls
     * back to size: with limit 21, a list of 15 gives true, 21 items gives false, and no list
     * gives true.
     */
    public boolean isBottomReached() {
        boolean bBottomReached = false;
        if (dmPage != null) {
            bBottomReached = !dmPage.isHasMore();
        } else {
            int limit = 21;
            if (mOptions != null) {
                limit = mOptions.getInt("load_count", 21);
            }

            if (mContentList == null || (mContentList != null && mContentList.size() < limit)) {
                bBottomReached = true;
            }
        }
        return bBottomReached;
    }

    /**
     * Five fixed sample products, one name repeated, built fresh on each call.
     */
    public List<Product> testData() {
        List<Product> contentList = new ArrayList<Product>();

        Product content = new Product();
        content.setName("Transformers");
        contentList.add(content);
        Product content1 = new Product();
        content1.setName("Transformers 56789");
        contentList.add(content1);
        Product content2 = new Product();
        content2.setName("King of the Lord");
        contentList.add(content2);
        Product content3 = new Product();
        content3.setName("Pirates of the Caribbean");
        contentList.add(content3);
        Product content4 = new Product();
        content4.setName("Transformers 56789");
        contentList.add(content4);

        return contentList;
    }
}
