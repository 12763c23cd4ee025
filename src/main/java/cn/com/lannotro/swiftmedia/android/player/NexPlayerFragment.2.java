package cn.com.lannotro.swiftmedia.android.player;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;
import cn.com.lannotro.swiftmedia.android.main.PopupItem;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForTimedText;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexEIA708CaptionView;
import com.nexstreaming.nexplayerengine.NexEIA708Struct;
import com.nexstreaming.nexplayerengine.NexID3TagInformation;
import com.nexstreaming.nexplayerengine.NexPlayer;

import ph.com.smart.viewstream.R;

/**
 * Fragment that plays media through NexPlayer and also receives the player's engine, GL renderer,
 * video renderer and program-change callbacks, so all of them run against this one instance's
 * state.
 */
public class NexPlayerFragment extends Fragment
                               implements NexPlayer.IListener,
                                          GLRenderer.IListener,
                                          NexPlayer.IVideoRendererListener,
                                          OnProgramChangedListener {

    private DisplayMetrics m_displayMetrics = null;

    private FragmentActivity mActivity;
    private String mCurrentPath;

    private TextView mDefinitionName;
    private TextView mErrorView;
    private NexPlayer mNexPlayer;
    private Button mPlayPauseButton;

    // useExternalPD - 1:use / 0:not use
    private boolean mUseExternalPD = false;

    /**
     * Menu IDs are consecutive, starting at 1. A new ID should be chained from the last one so
     * that no two entries share a value.
     */
    private final int OPTION_MENU_ID_SCALEMODE = 1;
    private final int OPTION_MENU_ID_MULTITRACK = OPTION_MENU_ID_SCALEMODE + 1;
    private final int OPTION_MENU_ID_BANDWIDTH = OPTION_MENU_ID_MULTITRACK + 1;
    private final int OPTION_MENU_ID_CAPTURE = OPTION_MENU_ID_BANDWIDTH + 1;
    private final int OPTION_MENU_ID_CATPION = OPTION_MENU_ID_CAPTURE + 1;
    private final int OPTION_MENU_ID_DOLBY = OPTION_MENU_ID_CATPION + 1;
    private final int OPTION_MENU_ID_VOLUME = OPTION_MENU_ID_DOLBY + 1;

    private Dialog mContentInfoDialog = null;

    private int mCurrentPosition = 0;

    private NexContentInformation mContentInfo = null;

    /*
     * Playback Properties. Set through Preference Activity.
     */
    private String mRenderMode = null;
    private double mBufferTime = 0;
    private double mTrackdownThreshold = 0;

    private int mBandWidth = 0;
    private int mCodecMode = 3;
    private float mVolume = 10;
    private boolean mDumpEnable = false;
    private String mDumpPath = null;
    private boolean mStoreCacheData = false;
    private boolean mRetrieveCacheData = false;
    private int mStoreTrackBW = 3000;
    private boolean mEnableWebVTT = true;
    private boolean mWebVTTWaitOpen = true;

    private Boolean mNxbUse = false;
    private Boolean mInitVMDRM = true;
    private int mIsVMContent = 1;

    private boolean mNeedResume = false;
    private boolean mIsHeadsetRemoved = false;

    private boolean mAudioInitEnd = false;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mDisplayedWidth = 0;
    private int mDisplayedHeight = 0;
    private int mLeftMargin = 0;
    private int mTopMargin = 0;

    private Boolean mIsBuffering = false;

    /**
     * -1 means the seek bar range has not been set yet.
     */
    private int mSeekbarMaxLength = -1;
    int mSeekbarCriterion = -1;
    private long[] mSeekableRange = null;

    /**
     * -1 means no seek is queued. A seek is queued only when one is requested while buffering or
     * while another seek is in progress.
     */
    private int mSeekPoint = -1;
    private boolean mIsSeeking = false;

    // true = http, false = file
    private boolean mIsStreaming = true;
    private boolean mIsLive = false;
    private boolean mIsEnginOpen = false;

    private PLAYER_FLOW_STATE mPlayerState = PLAYER_FLOW_STATE.START_PLAY;

    private int[] timedtextRegion = null;
    private boolean isUse3GPPTT = false;
    private boolean isUseTTML = false;
    private boolean isUseWebVTT = false;
    //EIA-608 Caption Decoder
    private int mCEA608CaptionChannel = 1;
    private NexCaptionRendererForTimedText mCaptionRendererFor3GPP = null;
    private NexCaptionRendererForWebVTT mCaptionRendererForWebVTT = null;
    private NexCaptionRenderer mCEA608Renderer = null;
    private NexEIA708CaptionView mCEA708Renderer = null;
    private NexEIA708Struct mEIA708CC = null;

    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    private boolean mIsVideoVisible = true;
    private boolean mIsFocus = true;

    private boolean canceledPlaybackUsingExternalPD = false;
    private int mExternalPDBufferDuration = 0;
    private int mDownloaderState = 0;
    private int mCanStartDownload = 0;
    private long mReceivedSize = 0;
    private long mTotalSize = 0;
    private boolean mDownloaderErrorSet = false;
    private double mOriginalChannelCount = 0;

    private String mSubtitleName = null;
    private int mCurrentAudioStream = 0;
    private int mCurrentVideoStream = 0;
    private int mCurrentTextStream = 0;
    private NexID3TagInformation mTimedMeta = null;
    private TextView mLyricTextView = null;
    private TextView mTimedMetaTextView = null;
    private int m_currentCaptionType = -1;

    /**
     * These arrays are indexed by the mCaption* and mDolby* index fields below. For example,
     * mCaptionFontsize = 1 selects "Medium(Default)" and mCaptionBackGroundcolor = 7 selects
     * "BLACK", so entries must not be reordered.
     */
    String[] CAPTION_TEXT_FONT_SIZE = new String[]{"Small", "Medium(Default)", "Large", "Extra Large"};
    String[] CAPTION_TEXT_FONT_COLOR = new String[]{"WHITE", "GREEN", "BLUE", "CYAN", "RED", "YELLOW", "MAGENTA", "BLACK"};
    String[] CAPTION_TEXT_FONT_COLOR_TranseParent = new String[]{"WHITE", "GREEN", "BLUE", "CYAN", "RED", "YELLOW",
            "MAGENTA", "BLACK", "TRANSEPARENT"};
    String[] CAPTION_BACKGROUND_OPACITY = new String[]{"50", "100", "75", "25", "0"};
    String[] CAPTION_TEXT_OPACITY = new String[]{"opaque", "semi_transparent"};
    String[] CAPTION_TEXT_EDGE = new String[]{"None", "Drop Shadow", "Raised", "Depressed", "Uniform"};
    String[] DORBY_OUTPUT_MODE = new String[]{"MONO_SPEAKER", "STEREO_SPEAKER", "STEREO_HEADPHONE", "BLUETOOTH_HEADSET"};
    String[] DORBY_POST_PROCESSING = new String[]{"OFF", "ON"};

    private Boolean mIgnoreMode = false;
    /**
     * Opacity here runs from 0 to 255, and 255 is fully opaque. This matches
     * mSCaptionBackGroundOpacity = 1, which selects "100" in CAPTION_BACKGROUND_OPACITY.
     */
    private int mCaptionBackGroundOpacity = 255;
    private int mCaptionTextOpacity = 255;
    private int mWindowOpacity = 255;
    private NexClosedCaption.CaptionColor mFontColor = NexClosedCaption.CaptionColor.WHITE;
    private NexClosedCaption.CaptionColor mBackGroundColor = NexClosedCaption.CaptionColor.BLACK;
    private NexClosedCaption.CaptionColor mWindowColor = NexClosedCaption.CaptionColor.BLACK;
    private int mCaptionFontsize = 1;
    private int mCaptionFontcolor = 0;
    private int mCaptionFontopacity = 0;
    private int mCaptionFontedge = 0;
    private int mCaptionBackGroundcolor = 7;
    private int mSCaptionBackGroundOpacity = 1;
    private int mCaptionWindowColor = 7;
    private int mCaptionWindowOpacity = 1;
    private int mDolbyOutput = 0;
    private int mDolbyPostProcessing = 0;

    /**
     * Most listeners are created here and read mNexPlayer and other fields only when they fire, so
     * they see whatever player the fragment holds at that moment.
     */
    public NexPlayerFragment() {
        mSetPlayer = false;
        mStreamMaxVolume = 0;
        mScreenWidth = 0;
        mScreenHeight = 0;
        mTipTextView = null;
        mSeekLayout = null;
        mSimpleSeekLayout = null;
        mInitVmDrmResult = -1;
        mSendInitDRMLogTask = null;
        mSendClientErrorLogTask = null;
        mHidden = false;
        mTitleName = null;

        /*
         * Callback for Button.OnClickListener. (Full-Screen only)
         * To change orientation.
         */
        mFullScreenListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between portrait and landscape. Any other orientation value leaves the
                // requested orientation unchanged.
                switch (mActivity.getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }

            }
        };

        /*
         * Callback for OnSeekBarChangeListener.
         * To move to the changed position according to the progress value.
         */
        mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mNexPlayer != null)
                {
                    // 3 = playing, 4 = paused
                    if(mNexPlayer.getState() == 3 ||
                            mNexPlayer.getState() == 4) {

                        int position = seekBar.getProgress();

                        // Captions are cleared before any branch runs, including branches that
                        // only queue the position or log and do nothing else.
                        clearCaptionString();

                        // For live streams the seek bar progress is an offset from the start of
                        // the seekable range. With a range of [120000, 180000], progress 30000
                        // seeks to 150000, and progress 70000 is capped at 180000. If the range is
                        // null, no seek happens.
                        if (mIsLive) {
                            mSeekableRange = mNexPlayer.getSeekableRangeInfo();
                            if (mSeekableRange != null) {
                                // Kept in a field so later progress values can be converted back
                                // to offsets from the same start.
                                mSeekbarCriterion = (int) mSeekableRange[0]; // start time of seekable range

                                position = position + mSeekbarCriterion;

                                if(position > (int) mSeekableRange[1]) {
                                    position = (int) mSeekableRange[1];
                                }

                                // While a seek cannot be issued, only the latest position is kept.
                                // Any position queued earlier is overwritten.
                                if(mIsBuffering || mIsSeeking) {
                                    mSeekPoint = position;
                                } else {
                                    // In the live and external PD branches, mIsSeeking is set
                                    // without checking seek()'s return value. Only the plain
                                    // branch below checks that result.
                                    mIsSeeking = true;
                                    mNexPlayer.seek(position);
                                }
                            }
                        } else {
                            // With external PD, only positions already downloaded can be seeked
                            // to. With 60000 buffered, a request for 75000 is logged and dropped.
                            if(mCanStartDownload == 1 && mUseExternalPD) {
                                if(position <= mExternalPDBufferDuration) {
                                    if(mIsBuffering || mIsSeeking) {
                                        mSeekPoint = position;
                                    } else {
                                        mIsSeeking = true;
                                        mNexPlayer.seek(position);
                                    }
                                } else {
                                    Log.d("NexPlayerFragment" , "External PD, Out of seekable range. position:"+ position
                                            + ", mExternalPDBifferDuration :" + mExternalPDBufferDuration);
                                }
                            } else {
                                if(mIsBuffering || mIsSeeking) {
                                    mSeekPoint = position;
                                } else {
                                    // A return value of 0 means the seek was accepted. Only then
                                    // is mIsSeeking set, so a rejected seek does not block later
                                    // ones.
                                    int result = mNexPlayer.seek(position);

                                    if (result != 0) { // Fail
                                        mIsSeeking = false;
                                    }
                                    else { // Success
                                        mIsSeeking = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        };

        mPlayPauseListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("NexPlayerFragment", "mPlayPauseButton mNexPlayer.getState() : "+ mNexPlayer.getState() +
                        " mPlayerState : "+ mPlayerState);
                // The button does nothing unless the flow state is one of these two. Inside that,
                // player state 3 pauses, 4 resumes and 1 starts again from scratch.
                if(mPlayerState == PLAYER_FLOW_STATE.END_OF_COMPLETE || mPlayerState == PLAYER_FLOW_STATE.END_OF_ONERROR) {
                    if ((mNexPlayer != null) && mNexPlayer.isInitialized()) {
                        if (mNexPlayer.getState() == 3) {
                            mNexPlayer.pause();
                            mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
                            mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);

                            // update play record
                            uploadPlayRecord(mPlayArgs);
                        } else if (mNexPlayer.getState() == 4) {
                            mNexPlayer.resume();
                            mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
                            mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
                        } else if (mNexPlayer.getState() == 1) {
                            // The error view is hidden before playback restarts, so a message from
                            // the previous attempt does not stay on screen.
                            mErrorView.setVisibility(View.INVISIBLE);
                            mErrorView.requestLayout();

                            startPlay();
                        }
                    }
                }
            }
        };

        mCurrentBrightness = 0;

        mShowPopupListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        };

        mPopupWindow = null;
        mCurrentDefinition = null;

        popupClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissPopupWindow();

                PopupItem popupItem = (PopupItem)v.getTag();
                String newPath = (String)popupItem.mTagValue;

                // A definition is switched only to a non-empty path that differs from the current
                // one. Picking the current definition again does nothing. A null current path
                // always counts as different.
                if(!TextUtils.isEmpty(newPath) && (mCurrentPath == null || !(mCurrentPath.equals(newPath)))) {
                    // When the player is idle, the new path starts from position 0.
                    mLastPlayedTime = 0;
                    mCurrentDefinition = popupItem.mTagName;
                    mDefinitionName.setText(mCurrentDefinition);

                    // Every definition switch is treated as an http stream, whatever the previous
                    // source was.
                    mIsStreaming = true;
                    mCurrentPath = newPath;
                    // In state 1 the player is reset and started on the new path. In states 3 and
                    // 4 it is only stopped here, with the position saved in mLastPlayedTime first.
                    // In any other state mCurrentPath changes but the player is not touched.
                    if(mNexPlayer.getState() == 1) {
                        resetPlayer();
                        startPlay();
                    } else if(mNexPlayer.getState() == 3
                            || mNexPlayer.getState() == 4) {
                        mLastPlayedTime = mNexPlayer.getCurrentPosition();
                        mNexPlayer.stop();
                    }
                }
            }
        };

        mIsDraggedX = false;
        mIsDraggedY = false;
        mDistanceX = 0;
        mDistanceY = 0;
        mCurrentStreamVolume = 0;
        mCurrentProgress = 0;
        mPendingProgress = -1;

        mHideTipRunnable = new Runnable() {

            @Override
            public void run() {
                mTipTextView.setVisibility(View.INVISIBLE);
            }
        };
    }

    @Override
    public void onCreate(Bundle icicle) {
        Log.i("NexPlayerFragment", "-------------- onCreate -------------");
        Log.i("NexPlayerFragment", "onCreate current time:"+System.currentTimeMillis());

        // Assigned first, because later steps in this method, such as the audio service and
        // display lookups, read mActivity.
        mActivity = getActivity();

        setPreference();

        setPreloader();

        Log.i("NexPlayerFragment", "onCreate current time:"+System.currentTimeMillis());
        super.onCreate(icicle);

        getIntentExtra();
        setBroadcastReceiver();

        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        mStreamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        // getSize() is used where available. Older releases fall back to the deprecated getWidth()
        // and getHeight().
        if (Utils.hasIcecreamSandwich()) {
            Point size = new Point();
            display.getSize(size);
            mScreenWidth = size.x;
            mScreenHeight = size.y;
        } else {
            mScreenWidth = display.getWidth();
            mScreenHeight = display.getHeight();
        }
    }

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("NexPlayerFragment", "-------------- onCreateView -------------");

        mLayoutInflater = inflater;
        // Inflating with a null root means the root element's layout_* attributes are not applied
        // here. The returned view is attached by the fragment's container.
        mRootView = inflater.inflate(R.layout.nexplayer_fragment, null);

        setUIComponents();

        // mSetPlayer starts false in the constructor, so setFragmentComponent() runs only if it
        // was set to true before the view was created.
        if (mSetPlayer) {
            Log.i("NexPlayerFragment", "setFragmentComponent is called...");
            setFragmentComponent();
        }
        return mRootView;
    }

    private Bundle mPlayArgs = null;
    private Bundle mPreviousPlayArgs = null;
    private String mOriginalPath;
    private int mLastPlayedTime = 0;

    private View mInfoLayout;

    private View mFullControllerLayout;
    private View mSimpleControllerLayout;

    private Button mSimplePlayPauseButton;
    private SeekBar mSimpleSeekBar;

    private Window mWindow;

    private boolean mShowSubtitle = true;
    private boolean mPlayerSetted = false;

}
