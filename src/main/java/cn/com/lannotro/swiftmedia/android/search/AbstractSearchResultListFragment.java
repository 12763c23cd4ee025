/*
 * Shows the parent SearchResultFragment's product results as a scrolling list. onCreateView copies
 * the parent's list into mDataList, builds a size suffix for thumbnail URLs, and attaches
 * DataAdapter. onUpdate copies the list again and refreshes the adapter when the page becomes
 * visible. When the adapter draws the last row it asks the parent to load more, and getContentView
 * fills each row from one Product. A tap passes the product to viewDetail, which opens either an
 * external player or the detail screen, depending on the event type.
 */
package cn.com.lannotro.swiftmedia.android.search;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.model.Product;
import cn.com.lannotro.swiftmedia.sdk.model.Tag;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

class AbstractSearchResultListFragment extends Fragment {
	/**
	 * The cached resources used for display strings
	 */
	private Resources mResources = null;

	/**
	 * The list product to display
	 */
	private ArrayList<Product> mDataList = new ArrayList<Product>();

	/**
	 * The data adapter.
	 */
	private DataAdapter mDataAdapter;

	/** image fetcher to fetch the thumbnail */
    private ImageFetcher mImageFetcher;

    /** The tail of thumbnail uri to get the thumbnail of suitable size from server */
    private String mThumbUriTail;

	/**The activity*/
	private Activity mActivity;

    /**
     * Set in onCreateView; the cast there throws ClassCastException if the parent fragment is not
     * a SearchResultFragment.
     */
    private SearchResultFragment mParentFragment;

    private LayoutInflater mLayoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
        mParentFragment = (SearchResultFragment)getParentFragment();
        mLayoutInflater = inflater;

        LocalCacheManager lcm = LocalCacheManager.getInstance();
        if (lcm != null) {
            // If no cache manager exists, mImageFetcher stays null.
            mImageFetcher = lcm.getImageThumbFetcher();
        }
        StringBuilder strBuilder = new StringBuilder();
        Resources resources = getResources();
        // getDimension returns float pixels and the int cast truncates, so a width of 120.6 and a
        // height of 160 give the tail "_120_160".
        strBuilder.append("_")
            .append((int)resources.getDimension(R.dimen.thumb_width_for_server))
            .append("_").append((int)resources.getDimension(R.dimen.thumb_height_for_server));
        mThumbUriTail = strBuilder.toString();

        // A copy, not a reference, so later changes to the parent's list only appear here after
        // onUpdate.
        List<Product> dataList = getDataList();
        if(dataList != null) {
            mDataList.clear();
            mDataList.addAll(dataList);
        }

        View rootView = inflater.inflate(R.layout.data_list, null);
        ListView listView = (ListView) rootView.findViewById(R.id.data_list);
        mDataAdapter = new DataAdapter();
        listView.setAdapter(mDataAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions map directly to mDataList indexes because the list has no header
                // views.
                viewDetail(mDataList.get(position));
            }
        });

        return rootView;
    }

    public void onUpdate(int visibleIndex, boolean visible) {
        // When visible is false the local copy is left as it is and may lag the parent.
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

    public ArrayList<Product> getDataList() {
        // Returns null when there is no parent, and callers then keep their current list.
        ArrayList<Product> ret = null;
        if (mParentFragment != null) {
            ret = mParentFragment.getDataList();
        }
        return ret;
    }

	protected class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

		    //pagination checking
            if (position == (mDataList.size() - 1)) {
                mParentFragment.onLoadMore();
            }

			return getContentView(position, convertView, parent);
		}

	}

    public View getContentView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Builds a new row and caches its child views in a ViewHolder tag; a recycled row reuses
        // the cached views.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_search, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
            viewHolder.vip = (ImageView)convertView.findViewById(R.id.vip);
            viewHolder.name = (TextView)convertView.findViewById(R.id.name);
            viewHolder.starring = (TextView)convertView.findViewById(R.id.starring);
            viewHolder.price = (TextView)convertView.findViewById(R.id.price);
            viewHolder.runtime = (TextView)convertView.findViewById(R.id.runtime);
            viewHolder.releaseYear = (TextView)convertView.findViewById(R.id.release_year);
            viewHolder.viewCount = (TextView)convertView.findViewById(R.id.view_times);
            viewHolder.rating = (RatingBar)convertView.findViewById(R.id.rating);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Product product = mDataList.get(position);

        //hide the vip icon at first
        viewHolder.vip.setVisibility(View.INVISIBLE);
        // price type 2: paid (VIP) content
        if (2 == product.getPriceType()) {
            // A recycled row may have shown the VIP icon before, so it is hidden first and shown
            // only for price type 2.
            viewHolder.vip.setVisibility(View.VISIBLE);

            float fPrice = product.getPrice();
            int iPrice = Math.round(fPrice);

            // A price within 0.01 of a whole number is shown without decimals: 5.0 becomes "$5",
            // while 4.5 rounds to 5, differs by 0.5, and shows "$4.5".
            if (Math.abs(iPrice - fPrice) > 0.01) {
                viewHolder.price.setText("$" + fPrice);
            } else {
                viewHolder.price.setText("$" + iPrice);
            }
        } else {
            // Any price type other than 2 shows the free label.
            viewHolder.price.setText(R.string.free);
        }

        viewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        // String.valueOf turns a null path into "null"; a path ending "a.jpg" becomes
        // "a.jpg_120_160" with the tail above.
        mImageFetcher.loadImage(new StringBuilder(String.valueOf(product.getThumbnailPath()))
                                         .append(mThumbUriTail).toString(),
                                 viewHolder.thumbnail);

        viewHolder.name.setText(product.getName());

        if (mResources == null) {
            mResources = getActivity().getResources();
        }

        List<Tag> starringList = product.getStarrings();
        if(starringList != null) {
            StringBuilder starringBuilder = new StringBuilder();

            // Joins the names with commas and no trailing comma, e.g. "A,B,C"; a null list clears
            // the text so a recycled row keeps no old names.
            int size = starringList.size();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    starringBuilder.append(starringList.get(i).getName());
                } else {
                    starringBuilder.append(starringList.get(i).getName()).append(",");
                }
            }

            viewHolder.starring.setText(starringBuilder.toString());
        } else {
            viewHolder.starring.setText("");
        }

        ((TextView)convertView.findViewById(R.id.runtime_title)).setText(R.string.detail_runtime_title);
        viewHolder.runtime.setText(mResources.getString(R.string.detail_runtime, product.getRuntime()));

        // category 3: event
        if(product.getCategory() == 3) {
            // The 1000L literal forces long arithmetic, since a seconds value such as 1500000000
            // times 1000 would overflow an int.
            viewHolder.releaseYear.setText(Utils.getFormatDate(1000L * product.getEventReleaseDate())); //sec->millisec
        } else {
            viewHolder.releaseYear.setText(String.valueOf(product.getReleaseYear()));
        }

        viewHolder.viewCount.setText(String.valueOf(product.getViews()));
        // The rating is halved before display, so a value of 8 shows as 4.0 stars.
        viewHolder.rating.setRating(product.getRating()/2.0f);

        return convertView;
    }

    public LayoutInflater getLayoutInflater() {
        // Returns the inflater saved in onCreateView, or null before that call.
        return mLayoutInflater;
    }

    private static final class ViewHolder {
        public ImageView thumbnail;
        public ImageView vip;
        public TextView name;
        public TextView starring;
        public TextView runtime;
        public TextView releaseYear;
        public TextView price;
        public TextView viewCount;
        public RatingBar rating;
    }

    public void viewDetail(Product item) {
        if (null == item) {
            return;
        }

        // Type 1 opens the play URL in an external app, type 2 opens the in-app detail screen, and
        // any other type does nothing.
        switch (item.getEventType()) {
        case 1:
            // open the play url with the first matching external app
            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(item.getPlayUrl());
            videoIntent.setData(uri);

            PackageManager manager = mActivity.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(videoIntent, 0);
            if ((null != infos)  && (infos.size() > 0)) {
                ResolveInfo info = infos.get(0);
                // Pins the intent to the first resolved activity, so it starts directly without a
                // chooser; if nothing resolves, no activity is started.
                videoIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                mActivity.startActivity(videoIntent);
            }
            break;

        case 2:
            Intent mediaIntent = new Intent(mActivity, MediaDetailFragmentActivity.class);
            mediaIntent.putExtra("media_id", item.getId());
            mActivity.startActivity(mediaIntent);
            break;

        default :
            break;
        }
    }
}
