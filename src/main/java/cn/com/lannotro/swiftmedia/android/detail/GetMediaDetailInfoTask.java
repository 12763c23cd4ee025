/*
 * Background task that fetches one product's details by id and turns them into a Bundle through
 * Constants.fromContent. It also adds the product to the watch-history provider when no row for it
 * exists yet. The result is null when no id is given, there is no network, no client is available,
 * or the fetch fails. HTTP errors are also shown to the user as a centered toast on the UI thread.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.android.Constants;
import cn.com.lannotro.swiftmedia.android.SwiftMediaContentProvider;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.model.Product;
import cn.com.lannotro.swiftmedia.sdk.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class GetMediaDetailInfoTask extends AsyncTask<Long, Void, Bundle> {
    private static final String TAG = "GetMediaDetailInfoTask";

    /**
     * Has to be an Activity, because the task uses runOnUiThread for the error toast and the
     * content resolver for the history check.
     */
    private Activity mContext;

    public GetMediaDetailInfoTask(Activity context) {
        mContext = context;
    }

    @Override
    protected Bundle doInBackground(Long ... params) {

        Bundle detailInfo = null;

        // With no id or no network the task skips all work and returns null.
        if (params != null && params.length > 0 && Utils.checkNetwork(mContext)) {
            ClientManager clientManager = ClientManager.getInstance();
            if (clientManager != null) {
                ProductClient contentClient = clientManager.getContentClient();
                if (contentClient != null) {
                    try {
                        long content_id = params[0];

                        Product content = contentClient.showProductDetails(content_id);
                        // The Bundle is built before the database step. If updateDB throws, the
                        // generic catch logs it and the task still returns the details.
                        detailInfo = Constants.fromContent(content);

                        updateDB(content);

                    } catch (final HttpClientException e) {
                        Log.e(TAG, "login error:" + e.toString() + " error code:" + e.getStatusCode());
                        // doInBackground runs off the main thread, so the toast is posted to the
                        // UI thread. The exception is final so the Runnable can read it.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(mContext, Utils.retrieveMessage(e.getMessage()), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            }
                        });
                    } catch (Exception e) {
                        // Any other failure is only logged. The result is whatever was assigned
                        // before the failure, which may be null.
                        Log.e(TAG, "error : " + e);
                    }
                }
            }
        }

        return detailInfo;
    }

    private  void updateDB(Product content){
        if(content != null && mContext != null){

            // Matches history rows whose product_id equals the product's id, written as a quoted
            // literal inside the clause with no selection arguments.
            String whereClause = "";
            StringBuilder sb = new StringBuilder();
            sb.append("product_id")
                    .append(" = ")
                    .append("'")
                    .append(content.getId())
                    .append("'");
            whereClause = sb.toString();

            ContentResolver contentResolver = mContext.getContentResolver();
            Cursor cursor = contentResolver.query(
                    SwiftMediaContentProvider.WatchHistoryColumn.CONTENT_URI,
                    null,
                    whereClause,
                    null,
                    null
            );
            // A null cursor counts as "not present". The cursor is closed before any insert.
            boolean exists = cursor != null && cursor.getCount() > 0;
            if(cursor != null){
                cursor.close();
            }
            if(!exists){
                // A new history row uses the product name as both title and episode_name, with
                // episode_index 0 and watched_length 0.
                ContentValues values = new ContentValues();
                values.put("product_id", content.getId());
                values.put("title", content.getName());
                values.put("category", content.getCategory());
                values.put("episode_name", content.getName());
                values.put("episode_index", 0);
                values.put("thumbnail_path", content.getThumbnailPath());
                values.put("watched_length", 0);

                contentResolver.insert(SwiftMediaContentProvider.WatchHistoryColumn.CONTENT_URI, values);
            }
        }
    }

    private Product testData(){
        Product content = new Product();
        content.setName("The Avengers");
        List<Tag> starList = new ArrayList<Tag>();
        Tag star1 = new Tag();
        star1.setName("Robert Downey Jr.");
        starList.add(star1);
        Tag star2 = new Tag();
        star2.setName("Chris Evans");
        starList.add(star2);
        Tag star3 = new Tag();
        star3.setName("Mark Ruffalo");
        starList.add(star3);
        content.setStarrings(starList);
        content.setReleaseYear(2012);
        content.setRuntime(143);
        content.setViews(10000L);
        content.setDescription("An all-star lineup of superheros -- including Iron Man, the Incredible Hulk and Captain Amerian -- team up to save the wrold from certain doom.");

        return content;
    }
}
