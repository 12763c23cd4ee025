package cn.com.lannotro.swiftmedia.android.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

/**
 * Product list of one kind (free, popular, recommended; the subclass sets the loader type and the
 * title) shown on three pages: all, movies, TV. The pages read the list held here and ask for the
 * next page of 21 when their last item is shown.
 */
public abstract class ChannelMediaListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<Product>> {

    private static final int LOADER_ID = 1030;

    private static final int LOAD_COUNT = 21;

    private static final int[] TAB_TITLES = {
            R.string.tab_all, R.string.tab_movie, R.string.tab_tv_series
    };

    private ArrayList<Product> mDataList = new ArrayList<Product>();

    /** The last page added, so that a page delivered again is not added twice. */
    private List<Product> mLastPage;

    private boolean isBottomReached = false;

    private boolean mLoading = false;

    private AbstractMediaListFragment[] mPages = new AbstractMediaListFragment[TAB_TITLES.length];

    private int mCurrentIndex = 0;

    private LinearLayout mTabContainer;

    private ViewPager mViewPager;

    private View mProgressBar;

    private View mEmptyText;

    /**
     * The string resource of the screen's title.
     */
    public abstract int getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getActivity().setTitle(getTitle());
        View rootView = inflater.inflate(R.layout.list_pager, container, false);
        mProgressBar = rootView.findViewById(R.id.loading_bar);
        mEmptyText = rootView.findViewById(R.id.empty_text);

        mTabContainer = (LinearLayout) rootView.findViewById(R.id.tab_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TextView tabView = (TextView) inflater.inflate(R.layout.tab_item, null);
            tabView.setText(TAB_TITLES[i]);
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabContainer.addView(tabView, params);
        }
        mTabContainer.getChildAt(mCurrentIndex).setSelected(true);

        mViewPager = (ViewPager) rootView.findViewById(R.id.vPager);
        mViewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        mViewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabContainer.getChildAt(mCurrentIndex).setSelected(false);
                mTabContainer.getChildAt(position).setSelected(true);
                mCurrentIndex = position;
                updatePages();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = new Bundle();
        args.putInt("start_offset", 0);
        args.putInt("load_count", LOAD_COUNT);
        if (savedInstanceState != null) {
            // A recreated instance holds no items yet, so the list is loaded again from its start.
            getLoaderManager().restartLoader(LOADER_ID, args, this);
        } else {
            getLoaderManager().initLoader(LOADER_ID, args, this);
        }
    }

    /**
     * Shows the progress. Subclasses call this, then return their own MediaListLoader with the
     * loader type added to args.
     */
    @Override
    public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
        mLoading = true;
        showProgress(true);
        return new MediaListLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<List<Product>> loader, List<Product> products) {
        mLoading = false;
        showProgress(false);
        // Pages are appended: each request starts where the list ends.
        if (products != null && products != mLastPage) {
            mDataList.addAll(products);
        }
        mLastPage = products;
        isBottomReached = !(loader instanceof MediaListLoader)
                || ((MediaListLoader) loader).isBottomReached();
        mEmptyText.setVisibility(isBottomReached && mDataList.isEmpty() ? View.VISIBLE : View.GONE);
        updatePages();
    }

    @Override
    public void onLoaderReset(Loader<List<Product>> loader) {
    }

    public ArrayList<Product> getDataList() {
        return mDataList;
    }

    /**
     * Asks for the next 21 items after those held, unless a load is running or the last page was
     * short.
     */
    public void onLoadMore() {
        if (!isBottomReached && !mLoading && isAdded()) {
            Bundle args = new Bundle();
            args.putInt("start_offset", mDataList.size());
            args.putInt("load_count", LOAD_COUNT);
            getLoaderManager().restartLoader(LOADER_ID, args, this);
        }
    }

    /**
     * Tells every page which one is shown; the shown page reloads the list.
     */
    private void updatePages() {
        for (int i = 0; i < mPages.length; i++) {
            if (mPages[i] != null) {
                mPages[i].onUpdate(mCurrentIndex, i == mCurrentIndex);
            }
        }
    }

    private void showProgress(boolean show) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new MovieListFragment();
                case 2:
                    return new TVListFragment();
                default:
                    return new AllListFragment();
            }
        }

        /**
         * Keeps the page in use, which is a restored one rather than getItem's after a restart.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            mPages[position] = (AbstractMediaListFragment) page;
            return page;
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }
}
