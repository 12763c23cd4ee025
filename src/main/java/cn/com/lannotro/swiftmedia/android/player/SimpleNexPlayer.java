/*
 * Launches media playback for the URL passed in the starting intent's "theSimpleUrl" extra, and
 * finishes at once if the intent or URL is missing. onCreate adds a NexPlayerFragment under a
 * fixed tag and saves the play arguments in mPlayArgs. onStart then hands those arguments to
 * setPreview through an AsyncTask callback. setPreview finds the fragment by the same tag and
 * either updates it in place or adds it with the arguments attached. The back key and orientation
 * changes together switch the window between portrait and landscape fullscreen.
 */
package cn.com.lannotro.swiftmedia.android.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;

import ph.com.smart.viewstream.R;

/**
 * Media Player activity
 *
 */
public class SimpleNexPlayer extends FragmentActivity {

    /**
     * the tag of PlayerFragment
     */
    private static final String PLAYER_FRAGMENT_TAG = "media_player_fragment_tag";
    
    /**
     * the arguments to play media
     */
    private Bundle mPlayArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent == null) {
            finish();
        } else {
        	// A missing or empty URL finishes the activity, leaving mPlayArgs null so the later
        	// setPreview call does nothing.
        	String url = intent.getStringExtra("theSimpleUrl");
        	if (TextUtils.isEmpty(url)){
        	    finish();
        	}
        	else {
	            Fragment fragment = new NexPlayerFragment();
	            mPlayArgs = new Bundle();
	            mPlayArgs.putString("theSimpleUrl", url);
            // Fixed values for every launch of this activity; only the URL varies between calls.
            mPlayArgs.putInt("selectedItem", 0);
            mPlayArgs.putInt("isVMContent", 0);
	            
	            // The fragment is added under PLAYER_FRAGMENT_TAG so setPreview can look it up
	            // later, and it is added without arguments because setPreview supplies them.
	            FragmentManager fragManager = getSupportFragmentManager();
	            fragManager.beginTransaction().add(
	                                    android.R.id.content,
	                                    fragment,
	                                    PLAYER_FRAGMENT_TAG).commit();
        	}
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The task does no background work; it only delays setPreview to the task's completion
        // callback instead of calling it inside onStart.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return null;
            }
            
            @Override
            protected void onPostExecute(Object result) {
                setPreview(mPlayArgs);
            }
        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // In landscape, back rotates to portrait and consumes the key, so the activity stays open;
        // only a back press in portrait reaches the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) 
                && (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The two fullscreen flags are always set in opposite states, so exactly one is active:
        // portrait shows the status bar and landscape hides it.
        switch (newConfig.orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            break;

        case Configuration.ORIENTATION_LANDSCAPE:
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            break;
            
        default:
            break;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * To play the media
     * @param args the arguments of media to play
     */
    public void setPreview(Bundle args) {
        if (null != args) {
            FragmentManager fragManager = getSupportFragmentManager();
            // Uses the same tag as onCreate, so this normally finds the fragment added there.
            NexPlayerFragment playerFragment = (NexPlayerFragment) fragManager.findFragmentByTag(
                    PLAYER_FRAGMENT_TAG);
            if (null == playerFragment) {
                playerFragment = new NexPlayerFragment();
            }
            
            // An attached fragment receives new arguments through updateArguments and is shown
            // first if hidden; an unattached one gets them through setArguments before the add
            // transaction commits.
            if (playerFragment.isAdded()) {
                playerFragment.setFragmentComponent();
                if (playerFragment.isHidden()) {
                    fragManager.beginTransaction().show(playerFragment).commit();
                }
                playerFragment.updateArguments(args);
            } else {
                playerFragment.setArguments(args);
                // This path adds into R.id.preview, not android.R.id.content as onCreate does.
                fragManager.beginTransaction().add(R.id.preview, playerFragment, PLAYER_FRAGMENT_TAG)
                       .commit();
            }
        }
    }
}
