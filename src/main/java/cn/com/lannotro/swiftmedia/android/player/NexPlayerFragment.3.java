package cn.com.lannotro.swiftmedia.android.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.detail.HLSDefinitionInfo;
import cn.com.lannotro.swiftmedia.android.detail.UploadPlayRecordTask;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;
import cn.com.lannotro.swiftmedia.android.live.SendInitDRMLogTask;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexALFactory;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT;
import com.nexstreaming.nexplayerengine.NexPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.com.smart.viewstream.R;

public class NexPlayerFragment extends Fragment implements NexPlayer.IListener, GLRenderer.IListener, NexPlayer.IVideoRendererListener, OnProgramChangedListener {


    private NexPlayer mNexPlayer;
    private NexALFactory mNexALFactory;
    private FragmentActivity mActivity;

    /**
     * Created when the class is first initialised, with no Looper passed, so it is bound to that
     * thread's Looper and shared by every instance of this fragment.
     */
    public static final Handler mHandler = new Handler();

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Set only after setPlayer() returns a non-negative code, so setFragmentComponent() retries
     * setPlayer() until one call succeeds.
     */
    private boolean mPlayerSetted;
    private boolean mSetPlayer;
    private Boolean mInitVMDRM;


    private String mCurrentPath;
    private String mOriginalPath;
    private int mLastPlayedTime;

    private int mCurrentPosition;


    private GestureVideoView mVideoRendererView;

    private boolean mIsStreaming;   // True = Streaming, False = Playback

    private SharedPreferences mPref;
    private String mVCASAddrAndPort;
    private String mDRMCompanyName;
    private String mDRMLogLocation;

    private int mInitVmDrmResult;

    private StreamingDBOpenHelper mDBOpenHelper;

    private List<String> mTempStreamingList;

    private int mCodecMode;

    private Boolean mNxbUse;
    private int mIsVMContent;

    private ArrayList<NxbInfo> mNxbWholeList;

    private SendInitDRMLogTask mSendInitDRMLogTask;
    private Bundle mPlayArgs;
    private Bundle mPreviousPlayArgs;

    private boolean mUseExternalPD;

    private int mDownloaderState;
    private ArrayList<HashMap<String, File>> mFileList;
    private boolean mIsFocus;
    private PLAYER_FLOW_STATE mPlayerState;

    private boolean mNeedResume;
    private boolean mIsHeadsetRemoved;
    private Boolean mIsBuffering;
    private boolean mIsSeeking;
    private boolean mHidden;

    private boolean isUseWebVTT;
    private NexCaptionRendererForWebVTT mCaptionRendererForWebVTT;
    private boolean mShowSubtitle;

    private int mOrientation;
    private Window mWindow;

    private TextView mDefinitionName;
    private String mCurrentDefinition;

    private SeekBar mSeekBar;

    private View mInfoLayout;
    private View mFullControllerLayout;
    private View mSimpleControllerLayout;

    private Button mPlayPauseButton;
    private Button mSimplePlayPauseButton;


    // Player flow state
    private enum PLAYER_FLOW_STATE {
        START_PLAY,
        BEGINNING_OF_COMPLETE,
        END_OF_COMPLETE,
        FINISH_ACTIVITY,
        BEGINNING_OF_ONERROR,
        END_OF_ONERROR
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        // Recorded before any player work so onResume() can skip resuming while the fragment is
        // still hidden.
        mHidden = hidden;
        if (hidden) {

            //is called when fragment is hidden.
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mIsFocus = false;

            if (mNexPlayer != null && mNexPlayer.isInitialized()) {
                int state = mNexPlayer.getState();
                // Only state 3 is paused here; mNeedResume tells the show/resume paths to restart
                // playback later.
                if (state == 3) {
                    mNeedResume = true;
                    mNexPlayer.pause();
                    mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
                    mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
                    uploadPlayRecord(mPlayArgs);
                } else if (state == 2) {
                    // close() is posted rather than called directly, so it runs after the current
                    // callback returns.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Log.d("NexPlayerFragment", " state: " + String.valueOf(mPlayerState));
                            mNexPlayer.close();
                            if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE) {
                                mPlayerState = PLAYER_FLOW_STATE.END_OF_COMPLETE;
                            }
                            Log.d("NexPlayerFragment", " onPause : " + String.valueOf(mPlayerState));
                        }
                    });
                }

            }
        } else {
            //is called when fragment is shown
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mIsFocus = true;
            Log.d("NexPlayerFragment", " Resume : " + mPlayerState);
            // Playback is restarted only if an earlier hide or pause set mNeedResume.
            if (mNeedResume && mNexPlayer != null) {
                if (mNexPlayer.getState() == 4) {
                    mNexPlayer.resume();
                    mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
                    mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);

                } else if (mNexPlayer.getState() == 2) {
                    // From state 2 playback starts again from the seek bar's current progress, not
                    // from mLastPlayedTime.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mNexPlayer.start(mSeekBar.getProgress());
                        }
                    });
                }
            }
        }
    }

    public void setFragmentComponent() {

        if (!mPlayerSetted) {
            int err = setPlayer();
            if (err < 0) {
                Log.e("NexPlayerFragment", "setPlayer Fail.");
            } else {
                mPlayerSetted = true;
            }
        }
    }

    /**
     * Applies new play arguments. Without a non-empty "theSimpleUrl" it returns before touching
     * any state. Field updates happen even when the player is not initialised; only the playback
     * change waits for it.
     */
    public void updateArguments(Bundle args) {

        Utils.printTimeStampLog("NexPlayerFragment", "start updateArguments");

        boolean reInitPlayer = false, needUpdate = false;

        if (args != null) {

            String theSimpleUrl = args.getString("theSimpleUrl");
            if (TextUtils.isEmpty(theSimpleUrl)) {
                return;
            }

            // A missing "isVMContent" counts as 1, so absent data is treated as VM DRM content.
            // Only a change of this value re-initialises DRM.
            int isVMContent = args.getInt("isVMContent", 1);
            if (mIsVMContent != isVMContent) {

                mIsVMContent = isVMContent;
                reInitPlayer = true;
            }

            mLastPlayedTime = args.getInt("played_time", 0);
            // "played_time" arrives in seconds and is kept in milliseconds, e.g. 90 becomes 90000.
            mLastPlayedTime *= 1000;

            if (mCurrentPath == null || !mCurrentPath.equals(theSimpleUrl)) {
                needUpdate = true;
                mIsStreaming = true;
                mOriginalPath = theSimpleUrl;
                mPlayArgs = args;
                ArrayList<HLSDefinitionInfo> definitionList = mPlayArgs.getParcelableArrayList("hls_profile_list");

                if (definitionList != null && definitionList.size() > 0) {
                    boolean isFound = false;

                    for (HLSDefinitionInfo definitionInfo : definitionList) {
                        // mCurrentDefinition must be non-null here, because equalsIgnoreCase is
                        // called on it.
                        if (mCurrentDefinition.equalsIgnoreCase(definitionInfo.getHLSProfileName())) {
                            mCurrentPath = definitionInfo.getHLSPath();
                            isFound = true;
                            break;
                        }
                    }

                    // Use default profile when it is not found from new program info.
                    if (!isFound) {
                        mCurrentPath = theSimpleUrl;
                        mCurrentDefinition = getResources().getString(R.string.str_default);
                        mDefinitionName.setText(mCurrentDefinition);
                    }
                } else {
                    mCurrentPath = theSimpleUrl;
                    mCurrentDefinition = getResources().getString(R.string.str_default);
                }
            }

        }

        if (mNexPlayer == null || !mNexPlayer.isInitialized()) {
            Log.e("NexPlayerFragment", "---------- mNexplayer is null -------------");
            return;
        }

        if (needUpdate || reInitPlayer) {

            mShowSubtitle = true;
            if (isUseWebVTT) {
                mCaptionRendererForWebVTT.setVisibility(View.VISIBLE);
            }

            Log.e("NexPlayerFragment", "whether onBufferingEnd no:" + mNexPlayer.getState());
            // In state 1, playback is started only for the first set of arguments; later updates
            // in that state change fields but do not start again.
            if (mNexPlayer.getState() == 1) {
                Log.e("NexPlayerFragment", "onBufferingEnd no");
                if (mPreviousPlayArgs == null) {
                    startPlay();
                    // The copy is taken after startPlay() and keeps its own mappings, so a later
                    // reassignment of mPlayArgs does not change it.
                    mPreviousPlayArgs = new Bundle(mPlayArgs);
                }
            } else if (mNexPlayer.getState() == 0 ||
                    mNexPlayer.getState() == 2) {

                mPreviousPlayArgs = new Bundle(mPlayArgs);
                resetPlayer();
                startPlay();

            } else if (mNexPlayer.getState() == 3 ||
                    mNexPlayer.getState() == 4) {
                mPreviousPlayArgs = new Bundle(mPlayArgs);
                mNexPlayer.stop();
            }

            // DRM is deinitialised or initialised only when the content type actually changed in
            // this call.
            if (mIsVMContent == 0 && reInitPlayer) {
                Log.d("NexPlayerFragment", "Call deinitVMDRM!, Content type = " + mIsVMContent);
                Utils.printTimeStampLog("NexPlayerFragment", "start nexplayer deinitVMDRM");
                long startTimeStamps = System.currentTimeMillis();

                mNexPlayer.deinitVMDRM();

                Utils.printTimeLength("NexPlayerFragment", "end nexplayer deinitVMDRM", startTimeStamps);
            } else if (mIsVMContent == 1 && reInitPlayer) { //vm drm content
                Log.d("NexPlayerFragment", "Call initVMDRM!, Content type = " + mIsVMContent);

                // Stays -2 if initVMDRM throws, and that value is what gets logged at the end.
                int initCode = -2;
                try {
                    Utils.printTimeStampLog("NexPlayerFragment", "start nexplayer initVMDRM");
                    long startTimeStamps = System.currentTimeMillis();

                    initCode = mNexPlayer.initVMDRM(mActivity.getApplicationContext(), mVCASAddrAndPort, mDRMCompanyName, mDRMLogLocation);

                    Utils.printTimeLength("NexPlayerFragment", "end nexplayer initVMDRM", startTimeStamps);

                    // Send the result of initVMDRM as a log.
                    mInitVmDrmResult = initCode;

                    Log.i("NexPlayerFragment", "=========== mInitVmDrmResult ============");
                    Log.i("NexPlayerFragment", "mInitVmDrmResult: " + mInitVmDrmResult);

                    // A previous log task that is still pending or running is cancelled, so only
                    // the latest init result is sent.
                    if (mSendInitDRMLogTask != null && (mSendInitDRMLogTask.getStatus() == AsyncTask.Status.RUNNING || mSendInitDRMLogTask.getStatus() == AsyncTask.Status.PENDING)) {
                        mSendInitDRMLogTask.cancel(true);
                    }

                    String initDRMMessage = "";
                    if (mInitVmDrmResult != 0) {
                        // A non-zero result is reported with its NexErrorCode description; zero
                        // uses the success string.
                        initDRMMessage = "initVMDRM Fail(" + NexPlayer.NexErrorCode.fromIntegerValue(mInitVmDrmResult).getDesc() + ")";
                    } else {
                        initDRMMessage = mActivity.getResources().getString(R.string.init_vm_drm_successful);
                    }

                    mSendInitDRMLogTask = new SendInitDRMLogTask(mActivity, mNexPlayer.getUniqueID(mActivity), mInitVmDrmResult, initDRMMessage) {
                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);

                        }
                    };
                    // Runs on THREAD_POOL_EXECUTOR rather than the default executor.
                    mSendInitDRMLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);

                } catch (Exception e1) {
                    e1.printStackTrace();

                }

                // VM logging is enabled even when initVMDRM threw.
                mNexPlayer.setVMLogging(mActivity, 1);

                Log.d("NexPlayerFragment", "initCode:" + initCode);

            }

        } else {
            // With unchanged arguments, only state 4 is resumed; other states are left alone.
            if (mNexPlayer.getState() == 4) {
                mNexPlayer.resume();
                mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
                mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
            }
        }

    }


    /**
     * Copies the VCAS address, company name and content type of the selected list entry, then
     * persists the address and name. mNxbUse must be non-null when mNxbWholeList is set, because
     * it is unboxed. mCurrentPosition must be a valid index into the list. The preferences are
     * written even when the list is null.
     */
    private void changedTheVmValue() {

        Log.d("NexPlayerFragment", " changedVmValue is called.. " + mNxbUse);

        if (mNxbWholeList != null) {

            if (mNxbUse) {

                mVCASAddrAndPort = mNxbWholeList.get(mCurrentPosition).getTitle();
                mDRMCompanyName = mNxbWholeList.get(mCurrentPosition).getmConpanyName();
                mIsVMContent = mNxbWholeList.get(mCurrentPosition).getmIsVMContent();

            }

        }

        SharedPreferences.Editor editor = mPref.edit();

        editor.putString("vcasAddr", mVCASAddrAndPort);
        editor.putString("drmCompanyName", mDRMCompanyName);

        // commit() writes synchronously, so the values are stored before this method returns.
        editor.commit();


    }

    private DisplayMetrics m_displayMetrics;


    private void setDisplayMetrics() {

        m_displayMetrics = getResources().getDisplayMetrics();

    }

    /**
     * The engine libraries are loaded at most once per process, from the app's
     * /data/data/<package>/ directory and using mCodecMode.
     */
    private void setPreloader() {

    	if ( PlayerEnginePreLoader.isLoaded() ) {
    		Log.d("NexPlayerFragment", " do nothing ");
    	} else {

    		Log.e("NexPlayerFragment", " currentMOde " + mCodecMode );
    		String strPackageName = this.getActivity().getPackageName();
    		String libPath = "/data/data/" + strPackageName + "/";

    		PlayerEnginePreLoader.Load(libPath, mActivity, mCodecMode);
    	}

    }

    // Configuration changed.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The renderer is told only about real orientation changes, but the layout visibility
        // below is reapplied on every configuration change.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            mVideoRendererView.onConfigChanged(newConfig);
        }

        switch (newConfig.orientation) {
            // Landscape shows the info and full controller; portrait shows only the simple
            // controller. Other orientations keep the current visibility.
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape Orientation
                mInfoLayout.setVisibility(View.VISIBLE);
                mFullControllerLayout.setVisibility(View.VISIBLE);
                mSimpleControllerLayout.setVisibility(View.INVISIBLE);

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait Orientation
                mInfoLayout.setVisibility(View.INVISIBLE);
                mFullControllerLayout.setVisibility(View.INVISIBLE);
                mSimpleControllerLayout.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }


    }


    @Override
    public void onPause() {

        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mIsFocus = false;

        if (mNexPlayer != null && mNexPlayer.isInitialized()) {
            int state = mNexPlayer.getState();
            if (state == 3) {
                mNeedResume = true;
                mNexPlayer.pause();
                mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
                mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
                uploadPlayRecord(mPlayArgs);
            } else if (state == 2) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("NexPlayerFragment", " state: " + String.valueOf(mPlayerState));
                        mNexPlayer.close();
                        if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE) {
                            mPlayerState = PLAYER_FLOW_STATE.END_OF_COMPLETE;
                        }
                        Log.d("NexPlayerFragment", " onPause : " + String.valueOf(mPlayerState));
                    }
                });
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mIsFocus = true;

        Log.d("NexPlayerFragment", " Resume : " + mPlayerState);
        // A fragment that is still hidden does not resume here; onHiddenChanged(false) handles
        // that case.
        if (!mHidden && mNeedResume && mNexPlayer != null) {
            if (mNexPlayer.getState() == 4) {

                mNexPlayer.resume();
                mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
                mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);

            } else if (mNexPlayer.getState() == 2) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mNexPlayer.start(mSeekBar.getProgress());
                    }
                });
            }
        }

        super.onResume();
    }


    @Override
    public void onDestroy() {
        stopDownload();

        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // so setBroadcastReceiver() must have run first.
        unregisterReceivers();

        super.onDestroy();

    }

    private void unregisterReceivers() {

        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * With an external downloader, this asks it to stop (state 4) or close (state 3). It then
     * polls mDownloaderState every 100 ms until the state is 2. This blocks the calling thread for
     * up to 31 sleeps, about 3.1 s, and returns early on state 0. An InterruptedException from the
     * sleep is caught and logged like any other error.
     */
    private void stopDownload() {

        try {

            if (mUseExternalPD) {
                int dw_tries = 0;

                if (4 == mDownloaderState) {
                    Log.d("NexPlayerFragment", "Stopping Downloader");
                    mNexPlayer.DownloaderStop();

                } else if (mDownloaderState == 3) {
                    Log.d("NexPlayerFragment", "Closing Downloader");
                    mNexPlayer.DownloaderClose();
                }

                while (2 != mDownloaderState) {

                    if (mDownloaderState == 0) {
                        Log.e("NexPlayerFragment", "Downloader is aleady released!");
                        return;
                    }

                    if (dw_tries > 30) {
                        Log.e("NexPlayerFragment", "Downloader Close wait timeout!");
                        return;
                    }

                    Thread.sleep(100);
                    dw_tries++;
                }

            }
        } catch (Exception e) {
            Log.e("NexPlayerFragment", "error: " + e.getMessage(), e);
        }

    }

    /**
     * The work depends on state: states 3 and 4 only stop; state 2 closes, then releases the
     * player and the factory; state 1 releases without close().
     */
    private void releasePlayer() {

        try {
            if ( mNexPlayer != null ) {

                if ( mNexPlayer.getState() == 4
                        || mNexPlayer.getState() == 3) {

                    // Clearing the path makes the next updateArguments() treat any URL as new.
                    mCurrentPath = null;

                    mNexPlayer.stop();

                } else if ( mNexPlayer.getState() == 2) {

                    mNexPlayer.close();
                    mNexPlayer.release();
                    mNexALFactory.release();

                } else if ( mNexPlayer.getState() == 1 ) {

                    mNexPlayer.release();
                    mNexALFactory.release();

                }
            }

        } catch (Exception e) {
            Log.e("NexPlayerFragment", "NexPlayer close error: " + e.getMessage(), e);
        }
    }

    private void getIntentExtra() {

        Log.d("NexPlayerFragment", " getIntentExtra () is called.. ");
        mPlayArgs = getArguments();
        if (mPlayArgs == null) {
            Log.i("NexPlayerFragment", "--------------- null == mPlayArgs ---------------");
        } else {
            mFileList = null;
            // Seconds to milliseconds, as in updateArguments(); a missing value gives 0.
            mLastPlayedTime = mPlayArgs.getInt("played_time", 0);
            mLastPlayedTime *= 1000;
            if (mFileList == null || mNxbWholeList != null) {
                mIsStreaming = true;
                mCurrentPath = mPlayArgs.getString("theSimpleUrl");
                mOriginalPath = mCurrentPath;
                mCurrentPosition = mPlayArgs.getInt("selectedItem", 0);
                // Defaults to 1, matching updateArguments().
                mIsVMContent = mPlayArgs.getInt("isVMContent", 1);
            } else {
                mIsStreaming = false;
                mCurrentPosition = mPlayArgs.getInt("selectedItem", 0);
                mCurrentPath = mFileList.get(mCurrentPosition).get("file").getAbsolutePath();
            }

            mSetPlayer = mPlayArgs.getBoolean("init_player", false);
            mInitVMDRM = mPlayArgs.getBoolean("initVMDRM", true);

            Log.i("NexPlayerFragment", "--------------- getIntentExtra ---------------");
            Log.i("NexPlayerFragment", "mSetPlayer: " + mSetPlayer);
            Log.i("NexPlayerFragment", "mInitVMDRM: " + mInitVMDRM);

        }

    }

    /* To prevent audio output when headset is removed. */
    private void setBroadcastReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                    Log.d("NexPlayerFragment", "(BroadcastReceiver) -------------------------------------------->  AUDIO_BECOMING_NOISY");
                    Log.d("NexPlayerFragment", "(BroadcastReceiver) ----------- mNexPlayer.getState() : " + mNexPlayer.getState());
                    // If the player is in state 3, it is paused without setting mNeedResume, so
                    // leaving the screen and coming back will not resume it. During buffering or
                    // seeking, only a flag is set for later handling. mIsBuffering must be
                    // non-null here, because it is unboxed.
                    if (mNexPlayer.getState() == 3) {

                        mNexPlayer.pause();
                        mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
                        mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);

                    } else if (mIsBuffering || mIsSeeking) {
                        mIsHeadsetRemoved = true;
                    }
                }
            }

        };

        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);

    }

    /**
     * A new helper is created on every call and opened only for non-null input, but insertColumn
     * is called either way.
     */
    private void saveUrl(String input) {

        mDBOpenHelper = new StreamingDBOpenHelper(mActivity);
        if (input != null) {
            if (mDBOpenHelper != null) {
                mDBOpenHelper.open();
            }
        }

        mDBOpenHelper.insertColumn(input);
    }

    /**
     * Nothing is uploaded when "play_url_type" is 1. The position is sent in whole seconds: the
     * cast happens before the integer division, so 125400 ms becomes 125.
     */
    private void uploadPlayRecord(Bundle args) {
        Log.i("NexPlayerFragment", "======= upload play record =========");
        if (args == null) {
            return;
        }
        int playUrlType = args.getInt("play_url_type", 0);
        if (playUrlType != 1) {
            Log.d("NexPlayerFragment", "played time:" + (mNexPlayer.getCurrentPosition()));
            new UploadPlayRecordTask(mActivity, args).execute((long) mNexPlayer.getCurrentPosition() / 1000);
        }
    }

    /**
     * Removes every stored entry equal to input, reopening before each delete, then closes the
     * helper.
     */
    private void checkOverlabData(String input) {

        mDBOpenHelper = new StreamingDBOpenHelper(mActivity);
        mDBOpenHelper.open();
        mTempStreamingList = mDBOpenHelper.getAllDatas();

        int index = 0;
        for (index = 0; index <= mTempStreamingList.size() - 1; index++) {
            if (mTempStreamingList.get(index).equals(input)) {
                mDBOpenHelper.open();
                mDBOpenHelper.deleteColumn(input);
            }
        }
        mDBOpenHelper.close();

    }

    private void setUIComponents() {

        Log.d("NexPlayerFragment", " setUiComponents () is called .. ");

        setVideoRendererView();
        setSubtitleView();
        setAlbumImageView();
        setLyricScrollView();
        setLyricView();
        setThumbnailView();

        setBlackScreen();
        setGoToLiveButton();
        setVisibilityLayout();
        setSeekLayout();

        setErrorView();
        setControlButton();

        setBufferComponent();

        setTimeMeta();
        setDisplayMetrics();
        setCurrentTrack();

        // The render view is created only after all other views have been set up.
        createRenderView();
    }


}
