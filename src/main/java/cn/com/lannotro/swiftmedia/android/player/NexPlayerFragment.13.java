package cn.com.lannotro.swiftmedia.android.player;

import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.detail.HLSDefinitionInfo;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;
import cn.com.lannotro.swiftmedia.android.live.SendClientErrorLogTask;
import cn.com.lannotro.swiftmedia.android.main.PopupItem;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.view.PopupArrowWindow;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexPlayer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import ph.com.smart.viewstream.R;

public class NexPlayerFragment extends Fragment implements NexPlayer.IListener, GLRenderer.IListener,
        NexPlayer.IVideoRendererListener, OnProgramChangedListener {
    public static final Handler mHandler = new Handler();

    private enum PLAYER_FLOW_STATE {
        START_PLAY, BEGINNING_OF_COMPLETE, END_OF_COMPLETE, FINISH_ACTIVITY, BEGINNING_OF_ONERROR, END_OF_ONERROR
    }

    private FragmentActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private NexPlayer mNexPlayer;
    
    private ViewGroup mVisibilityLayout;

    private Boolean mIsBuffering;
    private boolean mIsSeeking;

    private Bundle mPlayArgs;

    private TextView mTipTextView;

    private PopupWindow mPopupWindow;
    private String mCurrentDefinition;
    private String mOriginalPath;

    private boolean mIsDraggedX;
    private boolean mIsDraggedY;
    private float mDistanceX;
    private float mDistanceY;
    private AudioManager mAudioManager;
    private int mCurrentStreamVolume;
    private int mStreamMaxVolume;
    private int mScreenHeight;
    private int mCurrentProgress;
    private int mContentDuration;
    private int mPendingProgress;

    Runnable mHideTipRunnable;

    private View.OnClickListener popupClick;

    private SendClientErrorLogTask mSendClientErrorLogTask;

    private void sendClientLog(String action, int errorCode, String message) {
        // An earlier log that is still pending or running is cancelled so only the latest one is
        // sent.
        if (mSendClientErrorLogTask != null
                && (mSendClientErrorLogTask.getStatus() == AsyncTask.Status.RUNNING || mSendClientErrorLogTask
                        .getStatus() == AsyncTask.Status.PENDING)) {
            mSendClientErrorLogTask.cancel(true);
        }
        mSendClientErrorLogTask = new SendClientErrorLogTask(mActivity, action, errorCode, message) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        };
        mSendClientErrorLogTask.execute(new Integer[0]);
    }

    /**
     * Logs the DRM error, then on the shared handler stops a playing or paused player and closes
     * it in any other state.
     */
    public void onVMDRMError(NexPlayer mp, NexPlayer.NexErrorCode errorcode) {
        if (errorcode == null)
            Log.d("NexPlayerFragment", "onVMDRMError: Unknown");
        else
            Log.d("NexPlayerFragment", "onVMDRMError: 0x" + Integer.toHexString(errorcode.getIntegerCode()) + " ("
                    + errorcode.getCategory() + "/" + errorcode.name() + ")");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int state = mNexPlayer.getState();
                if (state == NexPlayer.NEXPLAYER_STATE_PLAY || state == NexPlayer.NEXPLAYER_STATE_PAUSE) {
                    mNexPlayer.stop();
                } else {
                    mNexPlayer.close();
                }
            }

        });
    }
    
    private DisplayMetrics m_displayMetrics;
    
    /**
     * m_displayMetrics must be set before this is called; the result is truncated toward zero.
     */
    private int spToPx(float sp){
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, m_displayMetrics);
    }
    
    /**
     * Maps a list position to a caption size; positions outside 0 to 3 fall back to 100.
     */
    private int captionChoice(int position) {
        int textsize = 100;
        switch (position) {
            case 0:
                textsize = 50;
                break;
            case 1:
                textsize = 100;
                break;
            case 2:
                textsize = 150;
                break;
            case 3:
                textsize = 200;
                break;
        }
        return textsize;
    }
    
    /**
     * Positions 0 to 7 pick a color; 8 and every other value give transparent.
     */
    private NexClosedCaption.CaptionColor captionColor(int position) {
        switch (position) {
        case 0:
            return NexClosedCaption.CaptionColor.WHITE;
        case 1:
            return NexClosedCaption.CaptionColor.GREEN;
        case 2:
            return NexClosedCaption.CaptionColor.BLUE;
        case 3:
            return NexClosedCaption.CaptionColor.CYAN;
        case 4:
            return NexClosedCaption.CaptionColor.RED;
        case 5:
            return NexClosedCaption.CaptionColor.YELLOW;
        case 6:
            return NexClosedCaption.CaptionColor.MAGENTA;
        case 7:
            return NexClosedCaption.CaptionColor.BLACK;
        case 8:
        default:
            return NexClosedCaption.CaptionColor.TRANSPARENT;    
    
        }
    }

    @Override
    public void onHTTPResponse(NexPlayer mp, String strResponse) {

        ArrayList<String> strCookie = new ArrayList<String>();

        // parsing.
        StringTokenizer tk = new StringTokenizer(strResponse, "\n");

        while (tk.hasMoreTokens()) {
            String tmp = tk.nextToken();

            // get cookies; their values are kept out of the log
            if (tmp.startsWith("Set-Cookie")) {
                strCookie.add(tmp);
                int end = tmp.indexOf('=');
                Log.d("NexPlayerFragment", "onHTTPResponse : " + (end >= 0 ? tmp.substring(0, end) + "=<hidden>" : tmp));
            } else {
                Log.d("NexPlayerFragment", "onHTTPResponse : " + tmp);
            }
        }

        // Collected cookies are logged again as a group, with the same masking.
        for (int i = 0; i < strCookie.size(); i++) {
            String cookie = strCookie.get(i);
            int end = cookie.indexOf('=');
            Log.d("NexPlayerFragment", "COOKIE: " + (end >= 0 ? cookie.substring(0, end) + "=<hidden>" : cookie));
        }
    }

    @Override
    public void onHTTPRequest(NexPlayer mp, String strRequest) {
        StringTokenizer tk = new StringTokenizer(strRequest, "\n");

        while (tk.hasMoreTokens()) {
            String tmp = tk.nextToken();
            // credentials in request headers are kept out of the log
            if (tmp.startsWith("Cookie") || tmp.startsWith("Authorization")) {
                // With no ':' in the line, indexOf gives -1 and only " <hidden>" is logged.
                tmp = tmp.substring(0, tmp.indexOf(':') + 1) + " <hidden>";
            }
            Log.d("NexPlayerFragment", "onHTTPRequest : " + tmp);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The player is released before the view hierarchy is torn down.
        releasePlayer();
        super.onDestroyView();
    }

    public void showPopup(View v) {
        LinearLayout popupPane = null;
        List<PopupItem> popupItems = null;
        switch (v.getId()) {
            case R.id.definition_parent:
                popupItems = getPopupItems("definition");
                popupPane = generateListPane(popupItems);
                break;
            default:
                break;
        }
        // Only the definition view builds items, so any other view returns here without a popup.
        if (popupItems == null) {
            return;
        }
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        Resources resources = mActivity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float padding = resources.getDimension(R.dimen.one_dp);
        switch (v.getId()) {
            case R.id.definition_parent: {
                PopupArrowWindow arrowWindow = new PopupArrowWindow(mActivity, popupPane, v, 4, (int) padding,
                        (int) padding, (int) (dm.widthPixels - padding), 0);
                mPopupWindow = arrowWindow.show();
                break;
            }
            case R.id.sub_category: {
                PopupArrowWindow arrowWindow = new PopupArrowWindow(mActivity, popupPane, v, 3, (int) padding,
                        (int) padding, (int) (dm.widthPixels - padding), 0);
                mPopupWindow = arrowWindow.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns null when there are no HLS profiles, which makes showPopup open nothing; otherwise
     * one item per profile plus the automatic entry last.
     */
    public List<PopupItem> getPopupItems(String tagGroupName) {
        ArrayList<HLSDefinitionInfo> hlsInfoList = mPlayArgs.getParcelableArrayList("hls_profile_list");
        if (hlsInfoList == null || hlsInfoList.size() <= 0) {
            return null;
        }
        List<PopupItem> popupItems = new ArrayList<PopupItem>();
        Iterator<HLSDefinitionInfo> iterator = hlsInfoList.iterator();
        while (iterator.hasNext()) {
            HLSDefinitionInfo info = iterator.next();
            // The match is case-insensitive and marks the entry as selected; mCurrentDefinition
            // must be non-null here.
            if (mCurrentDefinition.equalsIgnoreCase(info.getHLSProfileName())) {
                popupItems.add(new PopupItem(tagGroupName, info.getHLSProfileName(), info.getHLSPath(), 0, true));
            } else {
                popupItems.add(new PopupItem(tagGroupName, info.getHLSProfileName(), info.getHLSPath(), 0));
            }
        }
        // the automatic definition plays the original path
        String autoDefinition = getResources().getString(R.string.str_default);
        if (mCurrentDefinition.equalsIgnoreCase(autoDefinition)) {
            popupItems.add(new PopupItem(tagGroupName, autoDefinition, mOriginalPath, 0, true));
        } else {
            popupItems.add(new PopupItem(tagGroupName, autoDefinition, mOriginalPath, 0));
        }
        return popupItems;
    }

    public void dismissPopupWindow() {
        // Clearing the field makes repeated calls do nothing.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    public LinearLayout generateListPane(List<PopupItem> popupItems) {
        if (popupItems == null || popupItems.size() <= 0) {
            return null;
        }
        LinearLayout popupPane = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_window, null);
        int popupItemSize = popupItems.size();
        if (popupItemSize <= 0) {
            return null;
        }
        if (popupItemSize == 1) {
            popupPane.addView(generatePopupItem(popupItems.get(0)));
            return popupPane;
        }
        // items are separated from each other, with no separator after the last one
        popupPane.addView(generatePopupItem(popupItems.get(0)));
        popupPane.addView(mLayoutInflater.inflate(R.layout.view_separator, null));
        for (int i = 1; i < popupItemSize - 1; i++) {
            View separator = mLayoutInflater.inflate(R.layout.view_separator, null);
            popupPane.addView(generatePopupItem(popupItems.get(i)));
            popupPane.addView(separator);
        }
        popupPane.addView(generatePopupItem(popupItems.get(popupItemSize - 1)));
        return popupPane;
    }

    public View generatePopupItem(PopupItem popupItem) {
        View item = mLayoutInflater.inflate(R.layout.popup_list_item, null);
        TextView nameView = (TextView) item.findViewById(R.id.path_name);
        nameView.setText(popupItem.mTagName);
        if (popupItem.mSelected) {
            nameView.setSelected(true);
        }
        item.setTag(popupItem);
        if (popupItem.mIconRes > 0) {
            ((ImageView) item.findViewById(R.id.item_icon)).setImageResource(popupItem.mIconRes);
        }
        item.setOnClickListener(popupClick);
        return item;
    }

    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            mIsDraggedX = false;
            mIsDraggedY = false;
            mDistanceX = 0;
            mDistanceY = 0;
            // Volume drags are relative to the level at touch-down, and -1 marks that no seek
            // target exists yet.
            mCurrentStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mPendingProgress = -1;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            Log.i("NexPlayerFragment", "onFling:vx" + vx);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mIsDraggedX) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    mDistanceX += distanceX;
                    Log.i("NexPlayerFragment", "distance x:" + mDistanceX);
                    // distanceX is the previous x minus the current x, so a drag to the right
                    // makes mDistanceX negative and moves forward; each pixel is worth 900
                    // position units, e.g. 100 px to the right from 60000 gives 150000.
                    mPendingProgress = (int) (mCurrentProgress - mDistanceX * 900);

                    // The target is clamped to the range 0 to the content duration read when the
                    // drag began.
                    if (mPendingProgress < 0) {
                        mPendingProgress = 0;
                    } else if (mPendingProgress > mContentDuration) {
                        mPendingProgress = mContentDuration;
                    }

                    mTipTextView.setText(NexPlayerFragment.getTimeToString(mPendingProgress));
                    mTipTextView.setVisibility(View.VISIBLE);
                    if (mPendingProgress <= mCurrentProgress) {
                        mTipTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                                R.drawable.icon_backward), null, null);
                    } else {
                        mTipTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                                R.drawable.icon_forward), null, null);
                    }
                }
            } else if (mIsDraggedY) {
                if (Math.abs(distanceX) < Math.abs(distanceY)) {
                    mDistanceY += distanceY;

                    // distanceY is positive for an upward drag, so moving up raises the volume;
                    // half the screen height sweeps the whole range, e.g. max 15, height 1000, 250
                    // px up adds 7.5, truncated to 7.
                    float scaleRatio = mDistanceY / mScreenHeight;
                    int vol = (int) (mCurrentStreamVolume + scaleRatio * 2 * mStreamMaxVolume);
                    if (vol < 0) {
                        vol = 0;
                    } else if (vol > mStreamMaxVolume) {
                        vol = mStreamMaxVolume;
                    }
                    // Nothing changes when the volume is already at this level, so the tip and the
                    // stream are left alone.
                    if (vol == mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                        return true;
                    // Integer percentage of the maximum, e.g. 7 of 15 shows 46%.
                    mTipTextView.setText(String.valueOf((vol * 100 / mStreamMaxVolume)) + "%");
                    mTipTextView.setVisibility(View.VISIBLE);
                    if (vol == 0) {
                        mTipTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                                R.drawable.icon_sound_off), null, null);
                    } else {
                        mTipTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                                R.drawable.icon_sound), null, null);
                    }
                    Log.i("NexPlayerFragment", "volume:" + vol + " max volume:" + mStreamMaxVolume);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                }
            } else {
                // The first scroll of a gesture picks the axis and later scrolls keep to it; a
                // horizontal start only locks when the player is playing or paused and not
                // buffering or seeking, so otherwise later scrolls try again.
                if (Math.abs(distanceX) < Math.abs(distanceY)) {
                    mIsDraggedY = true;
                } else {
                    if (!mIsBuffering && !mIsSeeking && mNexPlayer != null
                            && (mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PLAY || mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PAUSE)) {
                        mIsDraggedX = true;
                        // Position and duration are captured once per drag and are the base for
                        // every later step.
                        mCurrentProgress = mNexPlayer.getCurrentPosition();
                        mContentDuration = mNexPlayer.getContentInfo().mMediaDuration;
                    }
                }
            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A single tap toggles the controller.
            if (mVisibilityLayout.getVisibility() == View.VISIBLE) {
                setControllerVisibility(false);
            } else {
                setControllerVisibility(true);
            }
            return true;
        }

    }
    
    private class GestureListener2 implements GestureVideoView.OnGestureListener2 {

        @Override
        public boolean onUp(MotionEvent e) {
            // Only one hide is ever pending, so the tip stays 500 ms after the last release.
            mHandler.removeCallbacks(mHideTipRunnable);
            mHandler.postDelayed(mHideTipRunnable, 500);
            // The state is checked again because it can change between the drag and the release;
            // -1 means no seek target was set.
            if (!mIsBuffering && !mIsSeeking && mIsDraggedX && mPendingProgress >= 0 && mNexPlayer != null
                    && (mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PLAY || mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PAUSE)) {
                mNexPlayer.seek(mPendingProgress);
            }
            mPendingProgress = -1;
            return true;
        }
    }

}
