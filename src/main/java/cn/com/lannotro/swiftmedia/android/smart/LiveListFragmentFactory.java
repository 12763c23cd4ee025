/*
 * Builds a fragment that shows live streams in a list and opens a player for the tapped one. The
 * factory's newFragment hands out a fresh LiveListFragment, whose onCreateView fills the item list
 * and then calls setUI to wire a LiveListAdapter and a click listener to the ListView. The
 * adapter, an inner class, and the click handler both index into the same mLiveItemList. A row's
 * position is therefore both the index of the item it shows and the item that is played. The list
 * must be filled before setUI runs.
 */
package cn.com.lannotro.swiftmedia.android.smart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.main.AbstractFragmentFactory;
import cn.com.lannotro.swiftmedia.android.player.SimpleNexPlayer;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class LiveListFragmentFactory extends AbstractFragmentFactory
{
    /**
     * Returns a new fragment on each call, so fragments made by this factory share no list state.
     */
    @Override
    public Fragment newFragment()
    {
        return new LiveListFragment();
    }

    public static class LiveListFragment extends Fragment
    {
        private View mRootView;
        /**
         * Read by both the adapter and the click handler: row position N in the ListView is
         * element N here.
         */
        List<LiveItem> mLiveItemList = new ArrayList<LiveItem>();

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState)
        {
            mRootView = inflater.inflate(R.layout.live_list, null);

            // Fill the list before the adapter is attached, so the first layout already has every
            // row. The list is cleared first, so a recreated view does not repeat entries.
            mLiveItemList.clear();
            testData();
            setUI();
            return mRootView;
        }

        /**
         * Needs mRootView already inflated, because the ListView is looked up inside it.
         */
        private void setUI()
        {
            ListView listView = (ListView)mRootView.findViewById(R.id.data_list);
            listView.setAdapter(new LiveListAdapter(getActivity()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    // No header or footer views are added to the ListView, so the click position
                    // maps directly to the list index the adapter used to draw the row.
                    LiveItem clickItem = mLiveItemList.get(position);
                    Intent intent = new Intent(getActivity(), SimpleNexPlayer.class);
                    // Only the URL comes from the clicked row; the two other extras are the int 0
                    // for every item, and their meaning is decided in SimpleNexPlayer.
                    intent.putExtra("theSimpleUrl", clickItem.getUrl());
                    intent.putExtra("selectedItem", 0);
                    intent.putExtra("isVMContent", 0);
                    startActivity(intent);
                }
            });
        }

        /**
         * Appends five items in a fixed order whose view counts fall from 3600 to 500, and the
         * adapter shows the list as stored, so the rows appear in that order.
         */
        private void testData()
        {
            // The field is initialised at its declaration, so this branch only matters if the
            // field has been set to null elsewhere.
            if(mLiveItemList == null)
            {
                mLiveItemList = new ArrayList<LiveItem>();
            }

            LiveItem liveItem = new LiveItem();
            liveItem.setTitle("Test Live Stream 1");
            liveItem.setUrl("http://edge.purplestream.com/live/fareast/angeltvfareast300/playlist.m3u8");
            liveItem.setViewTime(3600);
            liveItem.setThumbnailResourceId(R.drawable.live_0);
            mLiveItemList.add(liveItem);

            liveItem = new LiveItem();
            liveItem.setTitle("Test Live Stream 2");
            liveItem.setUrl("http://edge.purplestream.com/live/fareast/angeltvfareast300/playlist.m3u8");
            liveItem.setViewTime(1700);
            liveItem.setThumbnailResourceId(R.drawable.live_1);
            mLiveItemList.add(liveItem);

            liveItem = new LiveItem();
            liveItem.setTitle("Test Live Stream 3");
            liveItem.setUrl("http://edge.purplestream.com/live/fareast/angeltvfareast300/playlist.m3u8");
            liveItem.setViewTime(1000);
            liveItem.setThumbnailResourceId(R.drawable.live_2);
            mLiveItemList.add(liveItem);

            liveItem = new LiveItem();
            liveItem.setTitle("Test Live Stream 4");
            liveItem.setUrl("http://edge.purplestream.com/live/fareast/angeltvfareast300/playlist.m3u8");
            liveItem.setViewTime(700);
            liveItem.setThumbnailResourceId(R.drawable.live_3);
            mLiveItemList.add(liveItem);

            liveItem = new LiveItem();
            liveItem.setTitle("Test Live Stream 5");
            liveItem.setUrl("http://edge.purplestream.com/live/fareast/angeltvfareast300/playlist.m3u8");
            liveItem.setViewTime(500);
            liveItem.setThumbnailResourceId(R.drawable.live_4);
            mLiveItemList.add(liveItem);
        }

        /**
         * Plain holder for one row; the adapter reads the title, view time and thumbnail resource
         * id, while the thumbnail path is only stored.
         */
        public static class LiveItem
        {
            private String mTitle;
            private String mUrl;
            private int mViewTime;
            private String mThumbnailPath;
            private int mThumbnailResourceId;

            public String getTitle()
            {
                return mTitle;
            }

            public void setTitle(String title)
            {
                mTitle = title;
            }

            public String getUrl()
            {
                return mUrl;
            }

            public void setUrl(String url)
            {
                mUrl = url;
            }

            public int getViewTime()
            {
                return mViewTime;
            }

            public void setViewTime(int viewTime)
            {
                mViewTime = viewTime;
            }

            public String getThumbnailPath()
            {
                return mThumbnailPath;
            }

            public void setThumbnailPath(String thumbnailPath)
            {
                mThumbnailPath = thumbnailPath;
            }

            public int getThumbnailResourceId()
            {
                return mThumbnailResourceId;
            }

            public void setThumbnailResourceId(int thumbnailResourceId)
            {
                mThumbnailResourceId = thumbnailResourceId;
            }
        }

        /**
         * Non-static so it reads the enclosing fragment's mLiveItemList directly, and getCount
         * follows the list's current size.
         */
        public class LiveListAdapter extends BaseAdapter
        {
            private LayoutInflater mLayoutInflater;

            public LiveListAdapter(Context context)
            {
                mLayoutInflater = LayoutInflater.from(context);
            }

            @Override
            public int getCount()
            {
                return mLiveItemList.size();
            }

            @Override
            public Object getItem(int position)
            {
                return mLiveItemList.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                // The id is the position itself, so ids shift if items are inserted or removed.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Inflates a fresh row on every call, so nothing from an earlier row carries over
                // into this one.
                convertView = mLayoutInflater.inflate(R.layout.item_live, null);

                ImageView imageView = (ImageView)convertView.findViewById(R.id.thumbnail);
                TextView titleTextView = (TextView)convertView.findViewById(R.id.title);
                TextView viewTimeTextView = (TextView)convertView.findViewById(R.id.view_times);

                LiveItem liveItem = mLiveItemList.get(position);
                imageView.setImageResource(liveItem.getThumbnailResourceId());
                titleTextView.setText(liveItem.getTitle());
                // The raw int is shown as text with no unit formatting; for example, 3600 is
                // displayed as "3600".
                viewTimeTextView.setText(String.valueOf(liveItem.getViewTime()));
                return convertView;
            }
        }
    }
}
