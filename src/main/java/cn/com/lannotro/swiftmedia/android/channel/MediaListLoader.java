/*
 * Fetches one page of products from the content client on a background thread, choosing the query
 * from the loader_type option. The options Bundle also supplies the page start offset and page
 * size. The result is kept in productList so that isBottomReached can later judge whether another
 * page exists. HTTP errors are logged and also shown to the user as a centred toast.
 */
package cn.com.lannotro.swiftmedia.android.channel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.android.main.AsyncDataLoader;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.consts.ProductSortField;
import cn.com.lannotro.swiftmedia.sdk.consts.SortType;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.List;

public class MediaListLoader extends AsyncDataLoader<Product> {

    private String TAG = "MediaListLoader";
    private Activity mActivity;
    
    /**
     * Holds the result of the latest fetch. It is not cleared before a new attempt, so a failed
     * load, or an unmatched type, returns the previously stored page.
     */
    List<Product> productList = null;
    
    private Bundle mOptions;
    
    public MediaListLoader(Activity context, Bundle args){
        super(context);
        mActivity = context;
        mOptions = args;
    }
    
    /**
     * Returns null without contacting the server when the network check fails, a client is
     * unavailable, or loader_type is missing or negative.
     */
    @Override
    public List<Product> loadInBackground() {
        if(Utils.checkNetwork(mActivity) == false){
            return null;
        }
        
        ClientManager clientManager = ClientManager.getInstance();
        if (clientManager == null){
            return null;
        }
        
        ProductClient contentClient = clientManager.getContentClient();
        if(contentClient == null){
            return null;    
        }
        
        int loaderType = -1;
        int startOffset = 0;
        // Offset 0 and 21 items are used when the options are absent or lack these keys.
        int loadCount = 21;
        if(mOptions != null){
            loaderType = mOptions.getInt("loader_type", -1);
            startOffset = mOptions.getInt("start_offset", 0);
            loadCount = mOptions.getInt("load_count", 21);
        }
        
        if(loaderType < 0){
            return null;
        }
        
        try{
        // Types 0, 1 and 2 select free, recommended and popular products; any other non-negative
        // type leaves productList unchanged.
        switch(loaderType){
        case 0:
            productList = contentClient.listFreeProducts(0, ProductSortField.ONSHELF_TIME, 
                    SortType.ASC, startOffset, loadCount);
            break;
        case 1:
            productList = contentClient.listRecommendations(0, startOffset, loadCount);
            break;
        case 2:      
            productList = contentClient.listPopularProducts(0, startOffset, loadCount);
            break;
        }
        }catch(HttpClientException e){     
            Log.e(TAG," error:"+ e.toString()
                    +" error code:"+ e.getStatusCode());
            if (mActivity != null) {
                // Toasts are shown on the UI thread, so the exception is captured in a final local
                // for the Runnable posted there.
                final HttpClientException failure = e;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast t = Toast.makeText(mActivity, Utils.retrieveMessage(failure
                                .getMessage()), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    }
                });
            }
        }catch(Exception e){
            Log.e(TAG, "error : " + e);
        }
        
        return productList;
    }

    /**
     * Compares the latest result with the requested page size. With load_count 21, a page of 15 or
     * a null result reports the end. A full page of 21 returns false even if nothing follows; the
     * next load then returns fewer items and reports the end.
     */
    public boolean isBottomReached(){
        int loadCount = 21;
        if(mOptions != null){     
            loadCount = mOptions.getInt("load_count", 21);
        }
        
        // fewer items than requested means no further page exists
        return (productList == null || (productList != null && productList.size() < loadCount)) ? true : false;
    }
}
