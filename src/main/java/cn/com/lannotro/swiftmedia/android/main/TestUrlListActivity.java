/*
 * Lists a fixed set of stream playlist addresses and, when one is tapped, opens the
 * NexPlayerSample player on that address. onCreate fills mDataList before the adapter is attached,
 * because the adapter reads that list directly for its count and row text. The tap handler passes
 * the row position to play, which packs the address, a null whole-list extra and the position into
 * the launch intent.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.player.NexPlayerSample;
import cn.com.lannotro.swiftmedia.android.player.NxbInfo;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class TestUrlListActivity extends FragmentActivity {

    private LayoutInflater mLayoutInflater;
    private List<String> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is set, since getCount reads mDataList and would fail on a
        // null list.
        testData();
        // Kept in a field so getView can inflate rows without looking up the inflater each time.
        mLayoutInflater = LayoutInflater.from(this);
        setContentView(R.layout.test_url_list);
        ListView dataList = (ListView) this.findViewById(R.id.data_list);
        UrlListAdapter adapter = new UrlListAdapter();
        dataList.setAdapter(adapter);
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDataList directly, matching getItemId, which returns the
                // position itself.
                play(mDataList.get(position), null, position);
            }
        });
    }

    /**
     * Starts the player only for a non-null address; the extra keys "theSimpleUrl", "wholelist"
     * and "selectedItem" are what the player receives, and from this screen _list is always null.
     */
    private void play(String theUrl, ArrayList<NxbInfo> _list, int pos) {
        if (theUrl != null) {

            Intent i = new Intent().setClass(this, NexPlayerSample.class).putExtra("theSimpleUrl", theUrl)
                    .putParcelableArrayListExtra("wholelist", _list).putExtra("selectedItem", pos);
            startActivity(i);

        }
    }

    /**
     * Replaces any earlier list with a new one holding six fixed entries, in display order.
     */
    public void testData() {
        mDataList = new ArrayList<String>();
        mDataList.add("http://media-one.example/escape2/escnow2/97AcesGoPlaces.mpg/playlist.m3u8");
        mDataList.add("http://media-one.example/escape2/escnow2/AllsWellEndsWell_V2/playlist.m3u8");
        mDataList.add("http://media-one.example/escape2/escnow2/Amok/playlist.m3u8");
        mDataList.add("http://media-two.example/ca/drm/omiint1/playlist.m3u8");
        mDataList.add("http://media-two.example/ca/encrypt/playlist.m3u8");
        mDataList.add("http://media-two.example/ca/output/encrypt/29/playlist.m3u8");
    }

    private class UrlListAdapter extends BaseAdapter {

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
            // A recycled row already holds the inflated layout, so inflation happens only for new
            // rows and the text is rewritten every time.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_most_searched, null);
            }
            TextView txt = (TextView) convertView.findViewById(R.id.name);
            txt.setText(mDataList.get(position));
            return convertView;
        }

    }

}
