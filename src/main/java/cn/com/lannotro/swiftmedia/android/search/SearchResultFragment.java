/*
 * Owns the result list and its loader, while the three child pages only display the list.
 * onActivityCreated starts a SearchLoader at offset 0; each onLoadFinished appends the delivered
 * page to mDataList, records whether the end was reached, updates the count line and tells the
 * pages to refresh. onLoadMore, called by a page, restarts the loader at the current list size.
 * mLoading keeps a second request from starting while one runs, and mLastPage keeps a redelivered
 * page from being appended twice.
 */
package cn.com.lannotro.swiftmedia.android.search;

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
 * Results of a search for the "key_word" argument, with the total count above three pages: all,
 * movies, TV series. The pages read the list held here and ask for the next page of 21 when their
 * last row is shown.
 */
public class SearchResultFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<Product>> {

    private static final int LOADER_ID = 1040;

    private static final int LOAD_COUNT = 21;

    private static final int[] TAB_TITLES = {
            R.string.tab_all, R.string.tab_movie, R.string.tab_tv_series
    };

    /**
     * Read in onCreateView and put into every load Bundle; with no arguments it stays null and is
     * passed on as null.
     */
    private String mKeyWord;

    private ArrayList<Product> mDataList = new ArrayList<Product>();

    /** The last page added, so that a page delivered again is not added twice. */
    private List<Product> mLastPage;

    private boolean isBottomReached = false;

    private boolean mLoading = false;

    /**
     * Filled by PageAdapter.instantiateItem; an entry stays null until the pager has created that
     * page, and updatePages skips it until then.
     */
    private AbstractSearchResultListFragment[] mPages =
            new AbstractSearchResultListFragment[TAB_TITLES.length];

    private int mCurrentIndex = 0;

    private LinearLayout mTabContainer;

    private ViewPager mViewPager;

    private View mProgressBar;

    private View mEmptyText;

    private TextView mCountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mKeyWord = arguments.getString("key_word");
        }

        View rootView = inflater.inflate(R.layout.list_pager, container, false);
        mProgressBar = rootView.findViewById(R.id.loading_bar);
        mEmptyText = rootView.findViewById(R.id.empty_text);

        // The total count line sits above the tabs; it shows once a page has loaded.
        mCountText = new TextView(getActivity());
        int padding = getResources().getDimensionPixelSize(R.dimen.padding);
        mCountText.setPadding(padding, padding, padding, padding);
        mCountText.setVisibility(View.GONE);
        ((ViewGroup) rootView).addView(mCountText, 0);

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
        // Marks the tab of mCurrentIndex selected before the pager exists; the page listener below
        // keeps the tabs in step afterwards.
        mTabContainer.getChildAt(mCurrentIndex).setSelected(true);

        mViewPager = (ViewPager) rootView.findViewById(R.id.vPager);
        mViewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        // A limit of 2 on each side keeps all three pages alive, so each stays in mPages and
        // receives onUpdate even when not shown.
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
        // On a first creation no loader exists and initLoader starts one. If the view is recreated
        // while mDataList still holds results, initLoader reconnects and delivers the last page
        // again, which mLastPage then keeps from being added twice.
        if (mDataList.isEmpty() && getLoaderManager().getLoader(LOADER_ID) != null) {
            // A loader kept across a recreate holds only its last page: load again from the start.
            getLoaderManager().restartLoader(LOADER_ID, getLoadArgs(0), this);
        } else {
            getLoaderManager().initLoader(LOADER_ID, getLoadArgs(0), this);
        }
    }

    @Override
    public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
        // Set before the loader exists, so onLoadMore cannot restart it while this load is
        // pending.
        mLoading = true;
        showProgress(true);
        return new SearchLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<List<Product>> loader, List<Product> products) {
        mLoading = false;
        showProgress(false);
        // Pages are appended: each request starts where the list ends.
        if (products != null && products != mLastPage) {
            // The check is by reference: a redelivery of the same list object is skipped, but a
            // new list with the same products would still be appended.
            mDataList.addAll(products);
        }
        mLastPage = products;
        // The cast holds because onCreateLoader creates only SearchLoader for this fragment's
        // single loader id.
        SearchLoader searchLoader = (SearchLoader) loader;
        isBottomReached = searchLoader.isBottomReached();
        // A null page leaves the count line as it was, so it stays hidden until a first page
        // arrives.
        if (products != null) {
            mCountText.setText(getString(R.string.search_result_count,
                    searchLoader.getTotalResultCount()));
            mCountText.setVisibility(View.VISIBLE);
        }
        // The empty text shows only when the loader reports the end and nothing has been
        // collected, e.g. a search with zero matches.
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
     * Asks for the next 21 results after those held, unless a load is running or the last page
     * was short.
     */
    public void onLoadMore() {
        // isAdded skips the request once the fragment is no longer attached. Example: with 42
        // results held, the next request asks for offset 42 and count 21.
        if (!isBottomReached && !mLoading && isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, getLoadArgs(mDataList.size()), this);
        }
    }

    /**
     * Builds the arguments SearchLoader reads; every request carries the same key word and count,
     * and only the offset changes.
     */
    private Bundle getLoadArgs(int startOffset) {
        Bundle args = new Bundle();
        args.putString("key_word", mKeyWord);
        args.putInt("start_offset", startOffset);
        args.putInt("load_count", LOAD_COUNT);
        return args;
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

    /**
     * FragmentPagerAdapter calls getItem only when the child fragment manager has no saved page
     * for that position.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions follow TAB_TITLES: 0 all, 1 movies, 2 TV series; any other value falls
            // back to the all page.
            switch (position) {
                case 1:
                    return new SearchListMovieFragment();
                case 2:
                    return new SearchListTVSeriesFragment();
                default:
                    return new SearchListAllFragment();
            }
        }

        /**
         * Keeps the page in use, which is a restored one rather than getItem's after a restart.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            mPages[position] = (AbstractSearchResultListFragment) page;
            return page;
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }
}
