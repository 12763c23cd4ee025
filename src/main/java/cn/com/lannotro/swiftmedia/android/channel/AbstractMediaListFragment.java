/*
 * Shows a grid of product thumbnails whose data comes from the enclosing ChannelMediaListFragment.
 * onCreateView and onUpdate copy the parent's list, through the overridable getDataList, into
 * mDataList. DataAdapter and the click listener both index into that list, and subclasses narrow
 * it by overriding getDataList. Binding the last cell asks the parent to load more, and tapping a
 * cell opens the detail screen for that product. The parent, activity and inflater are all
 * captured in onCreateView, so the other methods depend on it having run.
 */
package cn.com.lannotro.swiftmedia.android.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

class AbstractMediaListFragment extends Fragment {
    private ChannelMediaListFragment mParentFragment;
    private Activity mActivity;
    
    /**
     * Size suffix appended to every thumbnail path; it is built once in onCreateView.
     */
    private String mThumbUriTail;
    
    private Resources mResources = null;
    
    private ImageFetcher mImageFetcher;
    private DataAdapter mDataAdapter;
    private LayoutInflater mLayoutInflater;
    
    /**
     * Copy shown by the grid; it is replaced only when getDataList returns non-null, so a null
     * result keeps the previous items on screen.
     */
    private ArrayList<Product> mDataList = new ArrayList<Product>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mActivity = getActivity();
        // The cast throws ClassCastException if this fragment is nested in any other fragment
        // type.
        mParentFragment = (ChannelMediaListFragment)getParentFragment();
        
        mLayoutInflater = inflater;
        
        // The thumbnail fetcher stays null when no cache manager instance exists.
        LocalCacheManager lcm = LocalCacheManager.getInstance();
        if (lcm != null) {
            mImageFetcher = lcm.getImageThumbFetcher();
        }
        
        // thumbnail size suffix appended to server image URLs
        int width, height;
        StringBuilder strBuilder = new StringBuilder();
        Resources res = getResources();
        // getDimension returns pixels for the current density as a float, and the cast truncates.
        // For example, 150.6px and 200px give the tail "_150_200".
        width = (int) res.getDimension(R.dimen.thumb_width_for_server);
        height = (int) res.getDimension(R.dimen.thumb_height_for_server);
        strBuilder.append("_").append(width).append("_").append(height);
        mThumbUriTail = strBuilder.toString();
        
        List<Product> dataList = getDataList();
        if(dataList != null){
            mDataList.clear();
            mDataList.addAll(dataList);
        }
        
        // Inflated without a parent view; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.data_grid, null);
        
        GridView gridView = (GridView) view.findViewById(R.id.grid_list);
        mDataAdapter = new DataAdapter();
        gridView.setAdapter(mDataAdapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // position indexes mDataList directly, matching what the adapter's getItem
                // returns.
                viewDetail(mDataList.get(position));
            }

        });
        
        return view;
    }
    
    /**
     * When the page becomes visible, re-reads the parent's list and redraws the grid; calls with
     * visible false do nothing. mDataAdapter is null until onCreateView runs, so earlier calls
     * only refresh mDataList.
     */
    public void onUpdate(int visibleIndex, boolean visible) {
        if (visible) {
            List<Product> dataList = getDataList();
            if (dataList != null) {
                mDataList.clear();
                mDataList.addAll(dataList);
            }
            if (mDataAdapter != null) {
                mDataAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the parent's list unfiltered, or null when there is no parent or onCreateView has
     * not yet run; subclasses override this to filter by category.
     */
    public ArrayList<Product> getDataList(){
        if(mParentFragment != null){
            return mParentFragment.getDataList();
        }
        return null;
    }
    
    protected class DataAdapter extends BaseAdapter
    {

        public DataAdapter() {
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int index) {
            return mDataList.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id names a different product after the list changes.
            return position;
        }

        @Override
        public View getView(int index, View contentView, ViewGroup arg2) {
            // reaching the last item triggers loading of the next page
            if (index == mDataList.size() - 1) {
                // This runs each time the last cell is bound, including rebinds while scrolling,
                // so onLoadMore can be called more than once for the same page.
                mParentFragment.onLoadMore();
            }
            
            return getContentView(index, contentView, arg2);
        }

    }

    /**
     * Caches a cell's child views in the cell's tag, so recycled cells skip findViewById.
     */
    private static final class ViewHolder {
        public ImageView thumbnail;
        public TextView name;
        public ImageView vip;
    }
    
    /**
     * Reuses contentView when the grid passes a recycled cell; otherwise it inflates image_cover
     * and stores a new ViewHolder in the cell's tag.
     */
    public View getContentView(int index, View contentView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (contentView == null) {
            contentView = getLayoutInflater().inflate(
                    R.layout.image_cover, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) contentView
                    .findViewById(R.id.imageView);
            holder.name = (TextView) contentView.findViewById(R.id.textView);
            holder.vip = (ImageView) contentView.findViewById(R.id.vip);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        Product product = mDataList.get(index);
        // The badge is hidden first because a recycled cell may still show it for an earlier
        // product; it is shown again only when the price type is 2.
        holder.vip.setVisibility(View.INVISIBLE);
        if (2 == product.getPriceType()) {
            holder.vip.setVisibility(View.VISIBLE);
        }
        
        // String.valueOf turns a null path into "null". For example, the path "/img/a" with the
        // tail "_150_200" becomes "/img/a_150_200".
        String thumbURL = new StringBuilder(String.valueOf(product.getThumbnailPath()))
        .append(mThumbUriTail).toString();
        mImageFetcher
        .loadImage(
                thumbURL,
                holder.thumbnail);
        holder.name.setText(product.getName());

        return contentView;
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }
    
    /**
     * Opens MediaDetailFragmentActivity with the product id in the "media_id" extra; a null
     * product is ignored.
     */
    public void viewDetail(Product product) {
        if (product != null) {
            Intent i = new Intent(mActivity, MediaDetailFragmentActivity.class);
            i.putExtra("media_id", product.getId());
            mActivity.startActivity(i);
        }
    }
}
