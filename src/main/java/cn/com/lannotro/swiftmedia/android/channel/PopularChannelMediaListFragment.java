/*
 * Channel list fragment for popular products: its loader uses loader_type 2, which calls
 * listPopularProducts. It also supplies the most-popular title string.
 */
package cn.com.lannotro.swiftmedia.android.channel;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.List;

import ph.com.smart.viewstream.R;

public class PopularChannelMediaListFragment extends ChannelMediaListFragment{    
    
    @Override
    public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
        // The loader returned by the superclass is ignored; the MediaListLoader built below is
        // used instead.
        super.onCreateLoader(id, args);
        if(args == null){
            args = new Bundle();
        }
        
        // When args is non-null, this also writes into the caller's Bundle; other keys pass
        // through to the loader.
        args.putInt("loader_type", 2);
                
        return new MediaListLoader(getActivity(), args);
    }
    
    @Override
    public int getTitle(){
        return R.string.most_popular;
    }
}
