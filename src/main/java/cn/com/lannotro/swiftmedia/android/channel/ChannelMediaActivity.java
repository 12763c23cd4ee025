/*
 * Reads a sort type int extra from the launching intent and installs the matching channel list
 * fragment as the activity's entire content. SORT_TYPE_FREE, SORT_TYPE_MOST_POPULAR and
 * SORT_TYPE_RECOMMENDATION map to the free, popular and suggestion fragments. Any other value,
 * including the -1 default for a missing extra, adds no fragment and leaves the screen empty.
 */
package cn.com.lannotro.swiftmedia.android.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.com.lannotro.swiftmedia.android.category.MediaCategory;

public class ChannelMediaActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
        // Stays 0 when there is no intent; 0 is SORT_TYPE_LATEST, which has no case below.
        int channel = 0;
        if(i != null){
            channel = i.getIntExtra(MediaCategory.SORT_TYPE, -1);
        }
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch(channel){
        case MediaCategory.SORT_TYPE_FREE:
            fragmentManager.beginTransaction()
            .replace(android.R.id.content, new FreeChannelMediaListFragment())
            .commit();
            break;
        case MediaCategory.SORT_TYPE_MOST_POPULAR:
            fragmentManager.beginTransaction()
            .replace(android.R.id.content, new PopularChannelMediaListFragment())
            .commit();
            break;
        case MediaCategory.SORT_TYPE_RECOMMENDATION:
            fragmentManager.beginTransaction()
            .replace(android.R.id.content, new SuggestChannelMediaListFragment())
            .commit();
            break;
        }
    }
}
