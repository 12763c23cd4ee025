package cn.com.lannotro.swiftmedia.android.player;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import cn.com.lannotro.swiftmedia.android.detail.HLSDefinitionInfo;
import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.detail.UploadPlayRecordTask;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;
import cn.com.lannotro.swiftmedia.android.live.SendClientErrorLogTask;
import cn.com.lannotro.swiftmedia.android.live.SendInitDRMLogTask;
import cn.com.lannotro.swiftmedia.android.main.PopupItem;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.android.view.DialogContentPanel;
import cn.com.lannotro.swiftmedia.android.view.PopupArrowWindow;
import cn.com.lannotro.swiftmedia.sdk.util.ScmsConfigUtil;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexALFactory;
import com.nexstreaming.nexplayerengine.NexCaptionRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForTimedText;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexEIA708CaptionView;
import com.nexstreaming.nexplayerengine.NexEIA708Struct;
import com.nexstreaming.nexplayerengine.NexID3TagInformation;
import com.nexstreaming.nexplayerengine.NexID3TagPicture;
import com.nexstreaming.nexplayerengine.NexID3TagText;
import com.nexstreaming.nexplayerengine.NexPictureTimingInfo;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexVideoRenderer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import ph.com.smart.viewstream.R;

/**
 * One object receives every engine, GL renderer, video renderer and program-change callback, so
 * all of them read and write the same fields without any locking in this class.
 */
public class NexPlayerFragment extends Fragment implements NexPlayer.IListener, GLRenderer.IListener, NexPlayer.IVideoRendererListener, OnProgramChangedListener {

	private static final String LOG_TAG = "NexPlayerFragment";

	// To manage player state. One is when start play, and the other is when close player.
    private enum PLAYER_FLOW_STATE {
        /**
         * Flow of one open/start or error cycle. startPlay sets START_PLAY; open, start and
         * command 49 completions pass through BEGINNING_OF_COMPLETE to END_OF_COMPLETE; onError
         * sets BEGINNING_OF_ONERROR (which also blocks a second onError) and a close moves it to
         * END_OF_ONERROR; a stop completion with no path to replay sets FINISH_ACTIVITY. The
         * play/pause, previous and next handlers act only in the two END_ states.
         */
        START_PLAY,
        BEGINNING_OF_COMPLETE,
        END_OF_COMPLETE,
        FINISH_ACTIVITY,
        BEGINNING_OF_ONERROR,
        END_OF_ONERROR
    }

    // APPCODE for NexPlayer engine
    private static final String APPCODE = "YOUR_NEXPLAYER_APPCODE";

	/**
	 * Milliseconds of seek per pixel of horizontal drag in GestureListener.onScroll.
	 * GestureDetector reports distanceX as previous minus current x, so dragging the finger 10 px
	 * to the left gives mDistanceX = 10 and moves the target back 10 * 900 = 9000 ms.
	 */
	private static final int SEEK_RATIO = 900;	
	
	/**
	 * Static, so every instance shares it; it binds to the looper of the thread that initialises
	 * the class. All view updates in this class are posted through it, and startPlay compares the
	 * current looper with its looper to decide whether it may close the engine directly.
	 */
	public static final Handler mHandler = new Handler();

	// UI Displaying major views on video split 
	private TextView mTitleView;
	/**
	 * Renders video and also delivers the touch gestures that drive seeking, volume and controller
	 * toggling.
	 */
	private GestureVideoView mVideoRendererView;
	private ImageView mImageView;									// Image part of video
	private ImageView mThumbnailView;
	private TextView mErrorView;									// Error view

	// Time, and seek bar indicating where we are on playing
	private TextView mCurrentTimeView;								// Time string left on playbar
	private SeekBar mSeekBar;										// Bar we are controling media playback
	private TextView mDurationView;									// Time string right on playbar
	/**
	 * Only one axis engages per gesture: onDown clears both flags and the first onScroll sets at
	 * most one of them.
	 */
	private boolean mIsDraggedX;
	private boolean mIsDraggedY;
	private float mDistanceX;
	private float mDistanceY;
	
	// Subtitle 
	private TextView mSubtitleView;

	/**
	 * Shown by showBufferStatus and hidden by clearBufferStatus; both post to the handler, so they
	 * may be called from engine callbacks.
	 */
	private RelativeLayout mProgressLayout;							// Loading progress
	private TextView mProgressTextView;
	private View mBlackScreen;
	/**
	 * Registered in onCreate and unregistered in onDestroy on the host activity.
	 */
	private BroadcastReceiver mBroadcastReceiver;

	private NexALFactory mNexALFactory;								// To support AudioTrack across Android SDK version
	private NexPlayer mNexPlayer;									// NexPlayer engine

	private Menu mMenu;
	private Dialog mContentInfoDialog = null;

	// Basic information of playing content
	private NexContentInformation mContentInfo = null;
	private String mStrContentInfo;
	/**
	 * In seconds; every open call passes it multiplied by 1000, so the default 10 becomes 10000
	 * ms.
	 */
	private double mBufferTime = 0;
	/**
	 * Duration captured when a horizontal drag engages; the drag target is clamped to 0..this
	 * value.
	 */
	private int mContentDuration;
	/**
	 * Index into mFileList or mNxbWholeList; setNextPath wraps it at both ends.
	 */
	private int mCurrentPosition = 0;
	private AudioManager mAudioManager;
	/**
	 * setVolume divides by 10, so 10 means full volume 1.0 and 5 means 0.5.
	 */
	private float mVolume = 10;
	/**
	 * Upper bound of STREAM_MUSIC volume, read once in onCreate and used to scale the vertical
	 * volume gesture.
	 */
	private int mStreamMaxVolume;
	private int mCurrentStreamVolume;

	// Preference for NexPlayer engine
	private boolean mDumpEnable = false;
	/**
	 * Engine log level from the "logLevel" preference; setPlayer replaces a negative value before
	 * use.
	 */
	private int mLogLevel;
	private String mDumpPath = null;
	
	private boolean mStoreCacheData = false;
	private boolean mRetrieveCacheData = false;
	/**
	 * Default cache folder, replaced by the "offlineCacheLocation" preference in setPreference.
	 */
	private String mCachFolder = new String("/sdcard/SwiftMediaCache/");

	/**
	 * Passed unchanged to TIMESTAMP_DIFFERENCE_VDISP_WAIT and ..._SKIP; the preference defaults
	 * are -50 and 70.
	 */
	private int mVideoDisplayWait;
	private int mVideoDisplaySkip;
	/**
	 * A value of 1 selects screen pixel format 4 in setVideoRendererView; any other value selects
	 * format 1.
	 */
	private int mColorSpace;
	private String mRenderMode = null;
	private boolean mUseEyePleaser;
	
	/**
	 * Read from the "codecMode" preference before setPreloader uses it; setPlayer shifts it into
	 * bit 4 and up of the debug level.
	 */
	private int mCodecMode = 3;
	private SharedPreferences mPref;
	private float mAVSyncOffset;
	/**
	 * setPreference multiplies the preference by 1000, so the default 3000 becomes 3000000; when
	 * caching is on it is the only video bitrate offered to the engine.
	 */
	private int mStoreTrackBW = 3000;
	
	private LayoutInflater mLayoutInflater;

	// Seek offset maximum value
	private int mSeekbarMaxLength = -1;
	/**
	 * In live mode the seek bars run from 0 to mSeekbarMaxLength (range end minus start) and their
	 * progress is an offset from this range start; mSeekableRange holds that [start, end] pair in
	 * ms. Both stay -1 or null until a live range is read.
	 */
	int mSeekbarCriterion = -1;

	// Seekable range of the program
	private long[] mSeekableRange = null;
	
	// Seek offset while tracking
	private int mSeekPoint = -1;

	// States indicating player, if we already send seek command, ...
	private boolean mIsSeeking = false;
	/**
	 * True for URLs and false for local files; it picks the open path in startPlay and the button
	 * set in setControllerVisibility.
	 */
	private boolean mIsStreaming = true;
	/**
	 * Set when the opened content reports a negative duration; it switches seeking to
	 * range-relative positions and hides the rewind and fast-forward controls.
	 */
	private boolean mIsLive = false;
	/**
	 * Set on every open completion.
	 */
	private boolean mIsEnginOpen = false;
	/**
	 * 1 makes setPlayer and updateArguments call initVMDRM, 0 makes them call deinitVMDRM; read
	 * from the "isVMContent" argument with a default of 1.
	 */
	private int mIsVMContent = 1;
	/**
	 * Guards the button handlers and onError re-entry; see PLAYER_FLOW_STATE.
	 */
	private PLAYER_FLOW_STATE mPlayerState = PLAYER_FLOW_STATE.START_PLAY;						// Player state 
	
	/**
	 * Passed to open as 1 or 0 for the transport argument.
	 */
	private boolean mUseUDP;
	/**
	 * Pushed to ENABLE_WEBVTT and WEBVTT_WAITOPEN as 1 or 0 during setPlayer.
	 */
	private boolean mEnableWebVTT = true;
	private boolean mWebVTTWaitOpen = true;

	// Subtitle format and position
	private boolean isUse3GPPTT = false;
	/**
	 * isUse3GPPTT, isUseTTML and isUseWebVTT turn true in onTextRenderRender when that caption
	 * kind first arrives; nothing in this class sets them back to false, so later styling and
	 * layout keep applying to those renderers.
	 */
	private boolean isUseTTML = false;
	private boolean isUseWebVTT = false;
	/**
	 * Text box [left, top, width, height] in video pixels from the last 3GPP timed-text sample;
	 * setPlayerOutputPosition scales it onto the screen.
	 */
	private int[] timedtextRegion = null;
	private NexCaptionRendererForTimedText mCaptionRendererFor3GPP = null;
	private NexCaptionRendererForWebVTT    mCaptionRendererForWebVTT = null;
	private NexCaptionRenderer mCEA608Renderer = null;
	private NexEIA708CaptionView mCEA708Renderer = null;
	/**
	 * Becomes true once CEA-608 data is rendered, which turns the subtitle tab into the CEA-608
	 * channel chooser.
	 */
	private boolean mNoti608Channel;
	private NexEIA708Struct mEIA708CC = null;
	/**
	 * Index into the channel chooser list, where 0 is "Do not Render" and the default 1 is "CH1";
	 * it is sent to setCEA608CaptionChannel.
	 */
	private int mCEA608CaptionChannel = 1;
	/**
	 * 0 routes closed captions to the CEA-608 renderer and disables CEA708, 1 routes them to the
	 * CEA-708 renderer and enables CEA708.
	 */
	private int mCaptionMode;

	// Use external PD or not
	private boolean mUseExternalPD = false;
	/**
	 * Last state reported by onDownloaderEventState; stopDownload polls it, logging "Stopping" at
	 * 4, "Closing" at 3 and "already released" at 0, and waits for 2.
	 */
	private int mDownloaderState = 0;
	/**
	 * Set by the downloader callbacks: 1 when download has begun, 2 on open or start failure, 3
	 * when the file is already downloaded; startPlay waits for any of these and reset to 0 happens
	 * in onDownloaderError.
	 */
	private int mCanStartDownload = 0;
	private long mReceivedSize = 0;
	private long mTotalSize = 0;
	/**
	 * Set by onDownloaderError so the wait loop in startPlay ends even when no start result
	 * arrives.
	 */
	private boolean mDownloaderErrorSet = false;
	private boolean canceledPlaybackUsingExternalPD = false;
	
	/**
	 * Portrait controller; mFullControllerLayout and mInfoLayout are its landscape counterparts.
	 */
	private View mSimpleControllerLayout;
	
	private String mTextEncodingPreset;
	
	private View mDefinitionParentView;
	private PopupWindow mPopupWindow;
	private View mDefinitionView;
	private TextView mDefinitionName;
	/**
	 * HLS profile name of the playing path, or the str_default string when the original URL plays;
	 * set in setPreference, so it is never null afterwards.
	 */
	private String mCurrentDefinition;
	private TextView mStatisticTextview;
	
	/**
	 * Passed to changeMaxBandWidth after each successful open.
	 */
	private int mBandWidth = 0;
	/**
	 * Sent as PREFER_LANGUAGE; the preference default is a single space.
	 */
	private String mPreferLanguage;
	/**
	 * Records that playback should resume once focus returns or a seek finishes; cleared by
	 * pause() and by the seek and command 49 completions.
	 */
	private boolean mNeedResume = false;
	
	// Security related. --------------------------
	private String mMacAddrForVCAS;
	/**
	 * DRM server and company passed to initVMDRM; defaults come from ScmsConfigUtil and
	 * changedTheVmValue writes them back to preferences.
	 */
	private String mVCASAddrAndPort;
	private String mDRMCompanyName;
	/**
	 * When true, changedTheVmValue takes the DRM settings from the current playlist entry.
	 */
	private Boolean mNxbUse = false;
	/**
	 * From the "initVMDRM" argument; when true setPlayer runs the DRM init or deinit, and
	 * startPlay refuses to open unless mInitVmDrmResult is 0.
	 */
	private Boolean mInitVMDRM = true;
	/**
	 * The URL or file startPlay opens. A stop completion with a non-null value restarts playback
	 * with it, and a null value makes it release the engine instead.
	 */
	private String mCurrentPath;
	/**
	 * 0 fits the video to the view, 1 shows it at original size, 2 stretches it;
	 * onFirstVideoRenderCreate resets it to 0.
	 */
	private int mScaleMode;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mDisplayedWidth = 0;
	private int mDisplayedHeight = 0;
	private int mLeftMargin = 0;
	private int mTopMargin = 0;
	/**
	 * Gates the layout and black-screen work in onStatusReport.
	 */
	private boolean mIsVideoVisible = true;

	private View mFullScreenButton;
	private View mSimpleFullScreenButton;
	private Button mFastForwardButton;
	private Button mRewindButton;
	private ImageButton mContrastBrightnessButton;
	private Button mContentInfoButton;
	private Button mGoToLiveButton;
	/**
	 * Last orientation passed to the renderer, so onConfigurationChanged notifies it only on an
	 * actual change.
	 */
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
	private TextView mTrackView;
	private Button mPreviousButton;
	private Button mPlayPauseButton;
	private Button mNextButton;
	/**
	 * Set when headphones are unplugged while buffering or seeking; the next seek completion
	 * pauses playback and clears it.
	 */
	private boolean mIsHeadsetRemoved = false;
	/**
	 * Start position in ms for the next open completion; arguments give it in seconds and are
	 * multiplied by 1000.
	 */
	private int mLastPlayedTime = 0;
	/**
	 * Set once the audio renderer exists; onStatusReport waits for it before switching the
	 * audio-only or AV layout.
	 */
	private boolean mAudioInitEnd = false;
	/**
	 * These indexes select entries of the caption label arrays below and are restored by
	 * resetAllValue; mSCaptionBackGroundOpacity is the opacity spinner index, not the alpha.
	 */
	private int mCaptionFontsize = 1;
	private int mCaptionFontcolor = 0;
	private int mCaptionFontopacity = 0;
	private int mCaptionFontedge = 0;
	private int mCaptionBackGroundcolor = 7;
	private int mSCaptionBackGroundOpacity = 1;
	private int mCaptionWindowColor = 7;
	private int mCaptionWindowOpacity = 1;

	private ImageView mSettingView;
	private LinearLayout mStatisticView;
	
	/**
	 * Toggled by taps on the video, lyric and black-screen views.
	 */
	private ViewGroup mVisibilityLayout;
	/**
	 * Set between onBufferingBegin and onBufferingEnd; seeks requested meanwhile are queued in
	 * mSeekPoint instead of being sent.
	 */
	private Boolean mIsBuffering = false;
	
	/**
	 * Consecutive menu ids 1 to 7, each one more than the previous.
	 */
	private final int OPTION_MENU_ID_SCALEMODE = 1;
	private final int OPTION_MENU_ID_MULTITRACK = OPTION_MENU_ID_SCALEMODE + 1;
	private final int OPTION_MENU_ID_BANDWIDTH = OPTION_MENU_ID_MULTITRACK + 1;
	private final int OPTION_MENU_ID_CAPTURE = OPTION_MENU_ID_BANDWIDTH + 1;
	private final int OPTION_MENU_ID_CATPION = OPTION_MENU_ID_CAPTURE + 1;
	private final int OPTION_MENU_ID_DOLBY = OPTION_MENU_ID_CATPION + 1;
	private final int OPTION_MENU_ID_VOLUME = OPTION_MENU_ID_DOLBY + 1;

	/**
	 * Seconds skipped by rewind and fast forward; multiplied by 1000 at each use.
	 */
	private int mSeekOffset;
	private FragmentActivity mActivity;
	private StreamingDBOpenHelper mDBOpenHelper;

	// Multi-track preference
	private ArrayList<NxbInfo> mNxbWholeList;
	/**
	 * Positions of the current audio, video and text stream among streams of the same type, used
	 * as the checked item in the chooser dialogs.
	 */
	private int mCurrentAudioStream = 0;
	private int mCurrentVideoStream = 0;
	private int mCurrentTextStream = 0;

	/**
	 * Mirrors the ignore checkbox and the IGNORE_CEA608_TEXTMODE_COMMAND property.
	 */
	private Boolean mIgnoreMode = false;
	/**
	 * Screen size from onCreate; the height scales the vertical volume gesture.
	 */
	private int mScreenHeight;
	private int mScreenWidth;
	/**
	 * Brightness 0..255 used by the brightness tab; 0 means not read yet, so the system setting is
	 * loaded on first use.
	 */
	private int mCurrentBrightness;
	/**
	 * Playback position when the horizontal drag engaged; the drag target is computed from it.
	 */
	private int mCurrentProgress;
	/**
	 * Seek target of the current horizontal drag in ms, or -1 when none; GestureListener2.onUp
	 * sends it.
	 */
	private int mPendingProgress;
	private TextView mTipTextView;
	/**
	 * Hides the drag tip; posted with a 500 ms delay whenever a finger lifts.
	 */
	Runnable mHideTipRunnable;
	
	/**
	 * Alpha values 0..255 sent to the caption renderers, set from the opacity spinners.
	 */
	private int mCaptionBackGroundOpacity = 255;
	private int mCaptionTextOpacity = 255;
	private int mWindowOpacity = 255;
	private NexClosedCaption.CaptionColor mFontColor = NexClosedCaption.CaptionColor.WHITE;
	private NexClosedCaption.CaptionColor mBackGroundColor = NexClosedCaption.CaptionColor.BLACK;
	private NexClosedCaption.CaptionColor mWindowColor = NexClosedCaption.CaptionColor.BLACK;
	
	/**
	 * Package-private label arrays, readable by other classes in this package. They are indexed by
	 * the mCaption* and mDolby* index fields. For example, mCaptionFontsize = 1 selects
	 * "Medium(Default)" and mCaptionBackGroundcolor = 7 selects "BLACK", so entries must not be
	 * reordered.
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
	
	/**
	 * Indexes of the DORBY spinners, reset to 0 by the reset button.
	 */
	private int mDolbyOutput = 0;
	private int mDolbyPostProcessing = 0;

	/**
	 * Mirrors onHiddenChanged so onResume does not resume a hidden fragment.
	 */
	private boolean mHidden;
	private boolean mIsTrackdownEnabled;
	/**
	 * Read as a float preference and truncated to int before it is sent as TRACKDOWN_VIDEO_RATIO.
	 */
	private double mTrackdownThreshold = 0;
	/**
	 * Text type of the latest caption sample from onTextRenderRender.
	 */
	private int m_currentCaptionType = -1;
	
	/**
	 * Used by spToPx; set during setUIComponents.
	 */
	private DisplayMetrics m_displayMetrics = null;
	/**
	 * False after the user picks the close entry in the subtitle chooser; picking a stream or
	 * loading new arguments sets it back.
	 */
	private boolean mShowSubtitle = true;
	private TextView mLyricView;
	private TextView mLyricTextView = null;
	private TextView mTimedMetaTextView = null;
	/**
	 * Accumulated timed ID3 data; setTimeData merges each non-null frame of a new sample into it,
	 * so frames persist across partial updates.
	 */
	private NexID3TagInformation mTimedMeta = null;
	private View mFullControllerLayout;
	private ScrollView mLyricScrollView;
	
	/**
	 * False while paused or hidden; open and seek completions defer start or resume through
	 * mNeedResume when it is false.
	 */
	private boolean mIsFocus = true;
	
	private ImageView mCloseView;
	
	private Window mWindow;

	private View mInfoLayout;
	/**
	 * Set once setPlayer succeeds so setFragmentComponent does not build a second engine.
	 */
	private boolean mPlayerSetted = false;
	private SeekBar mSimpleSeekBar;
	private TextView mSimpleCurrentTimeView;
	private TextView mSimpleDurationView;
	private Button mSimplePlayPauseButton;

	/**
	 * URL given in the arguments before any definition switch; the default entry of the definition
	 * popup plays it.
	 */
	private String mOriginalPath;
	/**
	 * Program title from onProgramChanged; getCurrentTitle prefers it over the "content_name"
	 * argument.
	 */
	private String mTitleName;
	
	/**
	 * Current argument bundle; mPreviousPlayArgs records the one already handled, which
	 * onBufferingEnd and updateArguments compare against.
	 */
	private Bundle mPlayArgs = null;
	private Bundle mPreviousPlayArgs = null;
	/**
	 * From the "init_player" argument; when true onCreateView builds the engine at once, otherwise
	 * setFragmentComponent must be called later.
	 */
	private boolean mSetPlayer;
	private View mRootView;

	/**
	 * End of the seekable range while an external download runs; seeks past it are ignored and
	 * logged.
	 */
	private int mExternalPDBufferDuration = 0;
	private View mSeekLayout;
	private View mSimpleSeekLayout;

	/**
	 * Highest channel count seen, so setCurrentInfo can show a downmix such as "5.1->2".
	 */
	private double mOriginalChannelCount = 0;
	private String mSubtitleName = null;

	// Listeners
	private View.OnClickListener mFullScreenListener;
	SeekBar.OnSeekBarChangeListener mSeekBarChangeListener;
	private View.OnClickListener mPlayPauseListener;
	private View.OnClickListener mShowPopupListener;
	private View.OnClickListener popupClick;

	/**
	 * Result of the last initVMDRM, -1 until one runs; startPlay proceeds only when it is 0 or
	 * mInitVMDRM is false.
	 */
	private int mInitVmDrmResult;
	/**
	 * At most one of each log task is pending or running: a new send cancels the previous one
	 * first.
	 */
	private SendClientErrorLogTask mSendClientErrorLogTask;
	private SendInitDRMLogTask mSendInitDRMLogTask;
	private String mDRMLogLocation;

	private List<String> mTempStreamingList;
	/**
	 * Local file list; getIntentExtra sets it to null.
	 */
	private ArrayList<HashMap<String, File>> mFileList;

    /**
     * Builds the listeners that the view setup attaches later; they read fields bound in onCreate
     * and onCreateView, so they must not fire before the views exist.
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
                // Toggles between portrait and landscape; any other orientation value leaves the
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
                // Seeks only while the engine reports 3 (playing) or 4 (paused); in every branch a
                // seek requested while buffering or another seek is in flight is stored in
                // mSeekPoint and replayed by the seek completion or by onBufferingEnd.
                if (mNexPlayer != null)
                {
                    // 3 = playing, 4 = paused
                    if(mNexPlayer.getState() == 3 ||
                            mNexPlayer.getState() == 4) {

                        int position = seekBar.getProgress();

                        // Clears any caption on screen so text from the old position does not stay
                        // up after the jump.
                        clearCaptionString();

                        if (mIsLive) {
                            mSeekableRange = mNexPlayer.getSeekableRangeInfo();
                            if (mSeekableRange != null) {
                                // Progress is relative to the range start. With a range of [60000,
                                // 360000] and progress 120000 the target is 180000; a target past
                                // 360000 is clamped to 360000.
                                mSeekbarCriterion = (int) mSeekableRange[0]; // start time of seekable range

                                position = position + mSeekbarCriterion;

                                if(position > (int) mSeekableRange[1]) {
                                    position = (int) mSeekableRange[1];
                                }

                                if(mIsBuffering || mIsSeeking) {
                                    mSeekPoint = position;
                                } else {
                                    mIsSeeking = true;
                                    mNexPlayer.seek(position);
                                }
                            }
                        } else {
                            // While an external download runs, only the part already downloaded
                            // can be seeked into.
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
                                    // For on-demand content mIsSeeking is set only when seek
                                    // returns 0, so a rejected seek does not block later ones.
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

        // Shared by the full and simple play/pause buttons; acts only when no open, start or error
        // handling is in progress.
        mPlayPauseListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("NexPlayerFragment", "mPlayPauseButton mNexPlayer.getState() : "+ mNexPlayer.getState() +
                        " mPlayerState : "+ mPlayerState);
                if(mPlayerState == PLAYER_FLOW_STATE.END_OF_COMPLETE || mPlayerState == PLAYER_FLOW_STATE.END_OF_ONERROR) {
                    if ((mNexPlayer != null) && mNexPlayer.isInitialized()) {
                        // State 3 pauses and uploads the position, 4 resumes, and 1 hides the
                        // error text and opens the current path again.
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
                            mErrorView.setVisibility(View.INVISIBLE);
                            mErrorView.requestLayout();

                            startPlay();
                        }
                    }
                }
            }
        };

        mCurrentBrightness = 0;

        // Opens the definition popup anchored to the clicked view.
        mShowPopupListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        };

        mPopupWindow = null;
        mCurrentDefinition = null;

        // Switches HLS definition. The clicked item's tag carries the profile path; choosing the
        // path already playing does nothing.
        popupClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissPopupWindow();

                PopupItem popupItem = (PopupItem)v.getTag();
                String newPath = (String)popupItem.mTagValue;

                if(!TextUtils.isEmpty(newPath) && (mCurrentPath == null || !(mCurrentPath.equals(newPath)))) {
                    // The start position is reset first; the playing branch below overwrites it
                    // with the current position, so a switch while playing resumes at the same
                    // point while a switch from state 1 starts at 0.
                    mLastPlayedTime = 0;
                    mCurrentDefinition = popupItem.mTagName;
                    mDefinitionName.setText(mCurrentDefinition);

                    mIsStreaming = true;
                    mCurrentPath = newPath;
                    // In state 1 the new path opens at once; in states 3 and 4 the engine is
                    // stopped and the stop completion sees the non-null mCurrentPath and calls
                    // startPlay.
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

        // Hides the time or volume tip shown during a drag.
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

        // Everything below reads from the activity, so it is cached first.
        mActivity = getActivity();

        // Preferences are read before setPreloader because the preloader uses mCodecMode from
        // them.
        setPreference();

        setPreloader();

        Log.i("NexPlayerFragment", "onCreate current time:"+System.currentTimeMillis());
        super.onCreate(icicle);

        // Reads the arguments that decide the first path, start position and whether the engine is
        // built in onCreateView.
        getIntentExtra();
        setBroadcastReceiver();

        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // Captured once for the vertical volume gesture.
        mStreamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        // Display.getSize needs API 14; older releases use the deprecated getWidth and getHeight.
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

    /**
     * Inflates the player layout without a parent, binds every view, and builds the engine at once
     * only when the "init_player" argument was true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("NexPlayerFragment", "-------------- onCreateView -------------");

        mLayoutInflater = inflater;
        mRootView = inflater.inflate(R.layout.nexplayer_fragment, null);

        setUIComponents();

        if (mSetPlayer) {
            Log.i("NexPlayerFragment", "setFragmentComponent is called...");
            setFragmentComponent();
        }
        return mRootView;
    }

    /**
     * Applies to show/hide the same pause and resume rules that onPause and onResume apply;
     * nothing happens once the activity is finishing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        mHidden = hidden;
        // Hiding clears keep-screen-on and focus; a playing engine is paused with mNeedResume set
        // and the position uploaded, and an engine in state 2 is closed on the handler, moving a
        // half-finished completion to END_OF_COMPLETE so the buttons work again.
        if (hidden) {

            //is called when fragment is hidden.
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
        } else {
            //is called when fragment is shown
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mIsFocus = true;
            Log.d("NexPlayerFragment", " Resume : " + mPlayerState);
            // Showing resumes only what hiding marked with mNeedResume: state 4 resumes, state 2
            // starts from the seek bar position.
            if (mNeedResume && mNexPlayer != null) {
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
        }
    }

    /**
     * Builds the engine once. A negative setPlayer result (-1 DRM, -2 AL factory, -3 engine init)
     * leaves mPlayerSetted false, so a later call tries again.
     */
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
     * Applies a new program bundle. The position and path are stored even when the engine is not
     * ready; with a ready engine, a changed URL or content type restarts playback and an unchanged
     * one only resumes a paused engine.
     */
    public void updateArguments(Bundle args) {

        Utils.printTimeStampLog("NexPlayerFragment", "start updateArguments");

        boolean reInitPlayer = false, needUpdate = false;

        if (args != null) {

            String theSimpleUrl = args.getString("theSimpleUrl");
            // A bundle without "theSimpleUrl" is ignored entirely.
            if (TextUtils.isEmpty(theSimpleUrl)) {
                return;
            }

            // A change of content type forces a DRM init or deinit after the state handling below.
            int isVMContent = args.getInt("isVMContent", 1);
            if (mIsVMContent != isVMContent) {

                mIsVMContent = isVMContent;
                reInitPlayer = true;
            }

            // Seconds to ms: a "played_time" of 90 becomes 90000.
            mLastPlayedTime = args.getInt("played_time", 0);
            mLastPlayedTime *= 1000;

            if (mCurrentPath == null || !mCurrentPath.equals(theSimpleUrl)) {
                needUpdate = true;
                mIsStreaming = true;
                mOriginalPath = theSimpleUrl;
                mPlayArgs = args;
                // Keeps the user's definition across programs: if the new bundle lists a profile
                // with the same name, its path plays; otherwise the plain URL plays under the
                // default name.
                ArrayList<HLSDefinitionInfo> definitionList = mPlayArgs.getParcelableArrayList("hls_profile_list");

                if (definitionList != null && definitionList.size() > 0) {
                    boolean isFound = false;

                    for (HLSDefinitionInfo definitionInfo : definitionList) {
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

        // Without an initialized engine only the stored values change; setPlayer and startPlay
        // pick them up later.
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
            // State 1 starts only when no bundle has been handled yet; states 0 and 2 reset and
            // start; states 3 and 4 stop, and the stop completion restarts with the new
            // mCurrentPath.
            if (mNexPlayer.getState() == 1) {
                Log.e("NexPlayerFragment", "onBufferingEnd no");
                // The copy recorded here lets onBufferingEnd tell whether the URL it sees has
                // already been handled.
                if (mPreviousPlayArgs == null) {
                    startPlay();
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

            // Runs after the stop or start request above, on the same engine, switching DRM to
            // match the new content type.
            if (mIsVMContent == 0 && reInitPlayer) {
                Log.d("NexPlayerFragment", "Call deinitVMDRM!, Content type = " + mIsVMContent);
                Utils.printTimeStampLog("NexPlayerFragment", "start nexplayer deinitVMDRM");
                long startTimeStamps = System.currentTimeMillis();

                mNexPlayer.deinitVMDRM();

                Utils.printTimeLength("NexPlayerFragment", "end nexplayer deinitVMDRM", startTimeStamps);
            } else if (mIsVMContent == 1 && reInitPlayer) { //vm drm content
                Log.d("NexPlayerFragment", "Call initVMDRM!, Content type = " + mIsVMContent);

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

                    // A pending or running report of an earlier result is cancelled so only the
                    // latest result is sent.
                    if (mSendInitDRMLogTask != null && (mSendInitDRMLogTask.getStatus() == AsyncTask.Status.RUNNING || mSendInitDRMLogTask.getStatus() == AsyncTask.Status.PENDING)) {
                        mSendInitDRMLogTask.cancel(true);
                    }

                    // The report text is the engine's error description, or a success string when
                    // the result is 0.
                    String initDRMMessage = "";
                    if (mInitVmDrmResult != 0) {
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
                    mSendInitDRMLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);

                } catch (Exception e1) {
                    e1.printStackTrace();

                }

                // VM logging is enabled even when initVMDRM threw.
                mNexPlayer.setVMLogging(mActivity, 1);

                Log.d("NexPlayerFragment", "initCode:" + initCode);

            }

        } else {
            // Same URL and content type: only a paused engine is resumed.
            if (mNexPlayer.getState() == 4) {
                mNexPlayer.resume();
                mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
                mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
            }
        }

    }


    /**
     * When mNxbUse is set and a playlist exists, copies the DRM server, company and content type
     * of the current entry, then persists server and company under "vcasAddr" and
     * "drmCompanyName", the keys setVMPreferences reads.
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

        // commit writes synchronously and returns after the preferences file is updated.
        editor.commit();


    }


    /**
     * Caches display metrics for spToPx.
     */
    private void setDisplayMetrics() {

        m_displayMetrics = getResources().getDisplayMetrics();

    }

    /**
     * Loads the engine libraries once per process; the library directory is built from the package
     * name as "/data/data/<package>/".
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

        // The renderer is told about the new configuration only when the orientation value
        // changed.
        super.onConfigurationChanged(newConfig);

        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            mVideoRendererView.onConfigChanged(newConfig);
        }

        // Landscape shows the info bar and full controller; portrait shows only the simple
        // controller; other values change nothing.
        switch (newConfig.orientation) {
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


    /**
     * Clears keep-screen-on so the screen may sleep, drops focus so completions defer start and
     * resume, pauses a playing engine with mNeedResume set and uploads the position, and closes an
     * engine in state 2 on the handler.
     */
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

        // super.onPause runs last, after the engine has been paused.
        super.onPause();
    }

    /**
     * Restores keep-screen-on and focus, then resumes only what onPause marked and only when the
     * fragment is not hidden.
     */
    @Override
    public void onResume() {

        mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mIsFocus = true;

        Log.d("NexPlayerFragment", " Resume : " + mPlayerState);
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
        // Stops any external download, which may block for up to about three seconds, before the
        // receiver goes away; the engine itself is released earlier in onDestroyView.
        stopDownload();

        unregisterReceivers();

        super.onDestroy();

    }

    /**
     * Must pair with the registration in setBroadcastReceiver; the receiver is registered on the
     * activity.
     */
    private void unregisterReceivers() {

        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Asks the downloader to stop or close according to mDownloaderState, then blocks the calling
     * thread polling every 100 ms until the state reaches 2. It returns early at state 0 or after
     * 31 polls (about 3.1 s); exceptions, including interruption, are logged.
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
     * Tears the engine down by state. Playing or paused: the path is cleared before stop so the
     * stop completion closes and releases instead of restarting. State 2 closes and releases both
     * objects at once, state 1 only releases them; errors are logged.
     */
    private void releasePlayer() {

        try {
            if ( mNexPlayer != null ) {

                if ( mNexPlayer.getState() == 4
                        || mNexPlayer.getState() == 3) {

                    // Must precede stop: the stop completion checks mCurrentPath to choose between
                    // restart and release.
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

    /**
     * Reads the fragment arguments: the streaming URL, playlist position, content type, start
     * position in ms, and the two flags that decide engine creation and DRM init.
     */
    private void getIntentExtra() {

        Log.d("NexPlayerFragment", " getIntentExtra () is called.. ");
        mPlayArgs = getArguments();
        if (mPlayArgs == null) {
            Log.i("NexPlayerFragment", "--------------- null == mPlayArgs ---------------");
        } else {
            mFileList = null;
            // Seconds to ms, as in updateArguments.
            mLastPlayedTime = mPlayArgs.getInt("played_time", 0);
            mLastPlayedTime *= 1000;
            if (mFileList == null || mNxbWholeList != null) {
                mIsStreaming = true;
                mCurrentPath = mPlayArgs.getString("theSimpleUrl");
                mOriginalPath = mCurrentPath;
                mCurrentPosition = mPlayArgs.getInt("selectedItem", 0);
                mIsVMContent = mPlayArgs.getInt("isVMContent", 1);
            } else {
                mIsStreaming = false;
                mCurrentPosition = mPlayArgs.getInt("selectedItem", 0);
                mCurrentPath = mFileList.get(mCurrentPosition).get("file").getAbsolutePath();
            }

            // When false, onCreateView leaves engine creation to a later setFragmentComponent
            // call.
            mSetPlayer = mPlayArgs.getBoolean("init_player", false);
            mInitVMDRM = mPlayArgs.getBoolean("initVMDRM", true);

            Log.i("NexPlayerFragment", "--------------- getIntentExtra ---------------");
            Log.i("NexPlayerFragment", "mSetPlayer: " + mSetPlayer);
            Log.i("NexPlayerFragment", "mInitVMDRM: " + mInitVMDRM);

        }

    }

    /* To prevent audio output when headset is removed. */
    private void setBroadcastReceiver() {

        // Listens for ACTION_AUDIO_BECOMING_NOISY, sent when audio output is about to move to the
        // speaker, such as when headphones are unplugged.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY) && mNexPlayer != null) {
                    Log.d("NexPlayerFragment", "(BroadcastReceiver) -------------------------------------------->  AUDIO_BECOMING_NOISY");
                    Log.d("NexPlayerFragment", "(BroadcastReceiver) ----------- mNexPlayer.getState() : " + mNexPlayer.getState());
                    // A playing engine pauses at once; while buffering or seeking the pause is
                    // deferred to the seek completion through mIsHeadsetRemoved.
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

        // Registered on the activity so it lives until onDestroy unregisters it.
        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);

    }

    /**
     * A new helper is created on every call and opened only for non-null input, but insertRow
     * is called either way.
     */
    private void saveUrl(String input) {

        // Called right after checkOverlabData in the start completion, so each streamed URL is
        // stored exactly once in the history.
        mDBOpenHelper = new StreamingDBOpenHelper(mActivity);
        if (input != null) {
            if (mDBOpenHelper != null) {
                mDBOpenHelper.open();
            }
        }

        mDBOpenHelper.insertRow(input);
        if (input != null) {
            mDBOpenHelper.close();
        }
    }

    /**
     * Nothing is uploaded when "play_url_type" is 1 or when no "content_id" names a title (a live
     * channel or a bare URL). The position is sent in whole seconds: the
     * cast happens before the integer division, so 125400 ms becomes 125.
     */
    private void uploadPlayRecord(Bundle args) {
        Log.i("NexPlayerFragment", "======= upload play record =========");
        if (args == null) {
            return;
        }
        int playUrlType = args.getInt("play_url_type", 0);
        // Bundle.getLong returns 0 for a missing key, so a bundle without "content_id" uploads
        // nothing.
        if (playUrlType != 1 && args.getLong("content_id") > 0) {
            Log.d("NexPlayerFragment", "played time:" + (mNexPlayer.getCurrentPosition()));
            new UploadPlayRecordTask(mActivity, args).execute((long) mNexPlayer.getCurrentPosition() / 1000);
        }
    }

    /**
     * Removes every stored history row equal to input, so saveUrl can insert it again without a
     * duplicate; with an empty history the loop does not run.
     */
    private void checkOverlabData(String input) {

        mDBOpenHelper = new StreamingDBOpenHelper(mActivity);
        mDBOpenHelper.open();
        mTempStreamingList = mDBOpenHelper.getAllDatas();

        int index = 0;
        for (index = 0; index <= mTempStreamingList.size() - 1; index++) {
            if (mTempStreamingList.get(index).equals(input)) {
                mDBOpenHelper.open();
                mDBOpenHelper.deleteRow(input);
            }
        }
        mDBOpenHelper.close();

    }

    /**
     * Binds every view; the controller views and caption renderers must exist before setPlayer or
     * any engine callback touches them.
     */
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

        // Caption renderers are bound last; setPlayerOutputPosition and the caption callbacks use
        // all four.
        createRenderView();
    }

	private void setCurrentTrack() {
		mTrackView = (TextView) mRootView.findViewById(R.id.track_textview);
	}

	private void setTimeMeta() {
		mTimedMetaTextView = (TextView) mRootView
				.findViewById(R.id.time_meta_textview);
		mLyricTextView = (TextView) mRootView
				.findViewById(R.id.time_lyirc_textview);
		mLyricTextView.setGravity(Gravity.CENTER);
		mLyricTextView.setTextColor(Color.RED);
		mTimedMetaTextView.setText("");
	}

	/**
	 * Jumps to the live edge. With a range of [60000, 360000] both bars get max and progress
	 * 300000 and the engine seeks to 360000.
	 */
	private void setGoToLiveButton() {
		mGoToLiveButton = (Button) mRootView.findViewById(R.id.go_to_live_button);
		mGoToLiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSeekableRange = mNexPlayer.getSeekableRangeInfo();
				if (mSeekableRange != null) {
					mSeekbarMaxLength = (int) mSeekableRange[1]
							- (int) mSeekableRange[0];
					mSeekbarCriterion = (int) mSeekableRange[0];

					// The bars and the seek are updated together on the handler after the range is
					// read here.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mSeekBar.setMax(mSeekbarMaxLength);
							mSeekBar.setProgress(mSeekbarMaxLength);
							mSimpleSeekBar.setMax(mSeekbarMaxLength);
							mSimpleSeekBar.setProgress(mSeekbarMaxLength);
							mNexPlayer.seek((int) mSeekableRange[1]);
						}
					});
				}
			}
		});
	}

	private void setBufferComponent() {
		mProgressLayout = (RelativeLayout) mRootView.findViewById(R.id.progress_layout);
		mProgressTextView = (TextView) mRootView.findViewById(R.id.progress_text);
	}

	/**
	 * Builds the content information text from getContentInfo: codecs with a SW or HW suffix,
	 * resolution, H264 profile, audio sampling and channels, media type, caption type, the current
	 * audio, video and text streams, and every stream with its tracks; then hands it to
	 * updateContentInfo.
	 */
	private void setCurrentInfo() {
		String strContentInfo = "";
		String strTmp = null;
		String strVideoCodec = "unknown";
		String strAudioCodec = "unknown";
		String strCaptionType = "unknown";

		NexContentInformation info = mNexPlayer.getContentInfo();

		strVideoCodec = choiceTheVideoCodec(strVideoCodec, info);

		strAudioCodec = choiceTheAudioCodec(strAudioCodec, info);

		strCaptionType = choiceTheCaptionType(strCaptionType, info);

		// codec class 0 is software, 1 is hardware
		if ((info.mVideoCodec != 0)
				&& info.mVideoCodecClass == 0) {
			// Class 0 is software and 1 hardware; a codec id of 0 gets no suffix.
			strVideoCodec += "(SW)";
		} else if ((info.mVideoCodec != 0)
				&& info.mVideoCodecClass == 1) {
			strVideoCodec += "(HW)";
		}

		strTmp = "  [Video]  Codec:" + strVideoCodec + "   W:"
				+ info.mVideoWidth + "   H:" + info.mVideoHeight + "\n";

		// H264
		if (info.mVideoCodec == 193) {
			strTmp += "    Profile: " + info.mVideoProfile + "  Level: "
					+ info.mVideoLevel + "\n";
		}

		strContentInfo += strTmp;

		// Downmix display: the first report of 6 channels stores 6; a later report of 2 shows
		// "5.1->2(DownMixed)" and stores 5.1, which still exceeds 2 on later calls. A count of 7
		// is shown as 6.1.
		if (mOriginalChannelCount > info.mAudioNumOfChannel) {
			if (mOriginalChannelCount == 6) {
				mOriginalChannelCount = 5.1;
			}

			if (mOriginalChannelCount == 7) {
				mOriginalChannelCount = 6.1;
			}

			strTmp = "  [Audio]  Codec: " + strAudioCodec + "   SR:"
					+ info.mAudioSamplingRate + "\n              CN:"
					+ mOriginalChannelCount + "->" + info.mAudioNumOfChannel
					+ "(DownMixed)\n";
		} else {
			strTmp = "  [Audio]  Codec: " + strAudioCodec + "   SR:"
					+ info.mAudioSamplingRate + "   CN:"
					+ info.mAudioNumOfChannel + "\n";
			// Only counts that are not lower than the stored one are remembered.
			mOriginalChannelCount = info.mAudioNumOfChannel;
		}

		strContentInfo += strTmp;

		strTmp = "    AVType:" + info.mMediaType + "   TotalTime:"
				+ info.mMediaDuration + "\n";
		strContentInfo += strTmp;

		strTmp = "    CaptionType:" + strCaptionType + "\n";
		strContentInfo += strTmp;

		strTmp = "    Pause:" + info.mIsPausable + "   Seek:" + info.mIsSeekable
				+ "\n";
		strContentInfo += strTmp;

		strTmp = "    Stream Num:" + info.mStreamNum + "\n";
		strContentInfo += strTmp;

		strTmp = "";
		// Each loop keeps only the last matching stream line; when no stream id matches, the
		// section adds an empty string.
		for (int i = 0; i < info.mStreamNum; ++i) {
			if (info.mCurrAudioStreamID == info.mArrStreamInformation[i].mID) {
				strTmp = "    Audio current Stream ID:" + info.mCurrAudioStreamID
						+ "   Track  ID:" + info.mArrStreamInformation[i].mCurrTrackID
						+ "   AttrID:" + info.mArrStreamInformation[i].mCurrCustomAttrID
						+ "\n";
			}
		}
		strContentInfo += strTmp;

		String trackID = "";
		strTmp = "";
		for (int i = 0; i < info.mStreamNum; ++i) {
			if (info.mCurrVideoStreamID == info.mArrStreamInformation[i].mID) {
				strTmp = "    Video current Stream ID:" + info.mCurrVideoStreamID
						+ "   Track  ID:" + info.mArrStreamInformation[i].mCurrTrackID
						+ "   AttrID:" + info.mArrStreamInformation[i].mCurrCustomAttrID
						+ "\n";
				trackID = "" + info.mArrStreamInformation[i].mCurrTrackID;
			}
		}
		strContentInfo += strTmp;
		// The video track id of the current stream is shown in mTrackView through the handler.
		final String finalText = trackID;
		// show default track which is selected.
		mHandler.post(new Runnable() {
			public void run() {
				mTrackView.setText("Track : " + finalText);
			}
		});

		strTmp = "";
		for (int i = 0; i < info.mStreamNum; ++i) {
			if (info.mCurrTextStreamID == info.mArrStreamInformation[i].mID) {
				if (info.mArrStreamInformation[i].mName != null) {
					if (info.mArrStreamInformation[i].mName.getTextData() != null) {
						strTmp = "    Text current Stream ID:" + info.mCurrTextStreamID
								+ "   Track  ID:"
								+ info.mArrStreamInformation[i].mCurrTrackID
								+ "   AttrID:"
								+ info.mArrStreamInformation[i].mCurrCustomAttrID + "\n";
						// mSubtitleName becomes an empty string here; onTextRenderRender later
						// fills it with caption text.
						mSubtitleName = new String();
						mSubtitleName = mSubtitleName.toUpperCase();
					}
				}
				Log.d("NexPlayerFragment", "==>SUBTITLE STREAM : " + mSubtitleName);
			}
		}
		strContentInfo += strTmp;

		// Every stream is listed with its tracks; the current track of a stream is prefixed with
		// '*'.
		for (int i = 0; i < info.mStreamNum; ++i) {
			strTmp = "       Stream[id:" + info.mArrStreamInformation[i].mID
					+ "]  type:" + info.mArrStreamInformation[i].mType + "\n";
			strContentInfo += strTmp;
			for (int j = 0; j < info.mArrStreamInformation[i].mTrackCount; ++j) {
				// the current track is marked with '*'
				if (info.mArrStreamInformation[i].mCurrTrackID == info.mArrStreamInformation[i].mArrTrackInformation[j].mTrackID) {
					strTmp = "*";
				} else {
					strTmp = "";
				}
				strTmp += "          Track[id:"
						+ info.mArrStreamInformation[i].mArrTrackInformation[j].mTrackID
						+ "/"
						+ info.mArrStreamInformation[i].mArrTrackInformation[j].mCustomAttribID
						+ "] "
						+ "BW:"
						+ info.mArrStreamInformation[i].mArrTrackInformation[j].mBandWidth
						+ "  Type:"
						+ info.mArrStreamInformation[i].mArrTrackInformation[j].mType
						+ "  Valid:"
						+ info.mArrStreamInformation[i].mArrTrackInformation[j].mValid
						+ "  Rsn:"
						+ info.mArrStreamInformation[i].mArrTrackInformation[j].mReason
						+ "\n";
				strContentInfo += strTmp;
			}
		}

		if (info.mCaptionLanguages != null) {
			for (int i = 0; i < info.mCaptionLanguages.length; i++) {
				Log.d("NexPlayerFragment", "TEST CAPTION(" + i + ") : " + info.mCaptionLanguages[i]);
			}
		}

		// Stored for the info dialog and pushed to it if it is open.
		updateContentInfo(strContentInfo);
	}

	/**
	 * Maps the engine caption type to a label; unknown codes appear as their decimal value. The
	 * incoming string is overwritten in every branch.
	 */
	private String choiceTheCaptionType(String strCaptionType,
			NexContentInformation info) {
		switch (info.mCaptionType) {
		case 2:
			strCaptionType = "SMI";
			break;
		case 3:
			strCaptionType = "SRT";
			break;
		case 1342177282:
			strCaptionType = "TTML";
			break;
		case 1342177280:
			strCaptionType = "3GPP";
			break;
		case 1342177281:
			strCaptionType = "WEBVTT";
			break;
		case 0:
			strCaptionType = "UNKNOWN";
			break;
		default:
			strCaptionType = info.mCaptionType + "";
			break;
		}
		return strCaptionType;
	}

	/**
	 * Maps the audio codec id to a name; unknown ids appear as their decimal value.
	 */
	private String choiceTheAudioCodec(String strAudioCodec,
			NexContentInformation info) {
		switch (info.mAudioCodec) {
		case 64:
			strAudioCodec = "AAC";
			break;
		case 22:
			strAudioCodec = "BSAC";
			break;
		case 218:
			strAudioCodec = "RA";
			break;
		case 224:
			strAudioCodec = "DRA";
			break;
		case 363:
			strAudioCodec = "MP3";
			break;
		case 65:
			strAudioCodec = "AAC Plus";
			break;
		case 107:
			strAudioCodec = "MP3inMP4";
			break;
		case 103:
			strAudioCodec = "MPEG2AAC";
			break;
		case 1599556929:
			strAudioCodec = "WMA";
			break;
		case 8192:
			strAudioCodec = "AC3";
			break;
		case 1073741827:
			strAudioCodec = "DTS";
			break;
		default:
			strAudioCodec = info.mAudioCodec + "";
			break;
		}
		return strAudioCodec;
	}

	/**
	 * Maps the video codec id to a name; ids 1, 2 and 32 all map to "MPEG4V", and unknown ids
	 * appear as their decimal value.
	 */
	private String choiceTheVideoCodec(String strVideoCodec,
			NexContentInformation info) {
		switch (info.mVideoCodec) {
		case 1:
		case 2:
			strVideoCodec = "MPEG4V";
			break;
		case 241:
			strVideoCodec = "DIVX";
			break;
		case 1599556950:
			strVideoCodec = "WMV";
			break;
		case 827739479:
			strVideoCodec = "WMV1";
			break;
		case 844516695:
			strVideoCodec = "WMV2";
			break;
		case 861293911:
			strVideoCodec = "WMV3";
			break;
		case 219:
			strVideoCodec = "RV";
			break;
		case 192:
			strVideoCodec = "H263";
			break;
		case 194:
			strVideoCodec = "S263";
			break;
		case 242:
			strVideoCodec = "MPEG1";
			break;
		case 243:
			strVideoCodec = "MPEG2";
			break;
		case 193:
			strVideoCodec = "H264";
			break;
		case 859066445:
			strVideoCodec = "MP43";
			break;
		case 32:
			strVideoCodec = "MPEG4V";
			break;
		case 826496599:
			strVideoCodec = "WVC1";
			break;
		default:
			strVideoCodec = info.mVideoCodec + "";
			break;
		}
		return strVideoCodec;
	}

	/**
	 * Always stores the text; the open dialog is refreshed on the handler, otherwise the next
	 * showCurrentInfoView uses it.
	 */
	public void updateContentInfo(String strMsg) {
		Log.d("NexPlayerFragment", "updateContentInfo() is called");
		mStrContentInfo = strMsg;
		if (mContentInfoDialog != null) {
			if (mContentInfoDialog.isShowing()) {
				mHandler.post(new Runnable() {
					public void run() {
						TextView text = (TextView) mContentInfoDialog
								.findViewById(R.id.content_info_text);
						text.setText(mStrContentInfo);
					}
				});
			}
		}
	}

	private void setPreference() {
		// The window is kept for the keep-screen-on flag toggled in the lifecycle methods.
		mWindow = mActivity.getWindow();
		mPref = PreferenceManager.getDefaultSharedPreferences(mActivity);

		mUseUDP = mPref.getBoolean("useUDP", false);
		mUseExternalPD = mPref.getBoolean("useExternalPD", false);
		// List preferences are stored as strings; Integer.parseInt throws NumberFormatException on
		// non-numeric values.
		mCaptionMode = Integer.parseInt(mPref.getString("captionMode", "0"));
		mLogLevel = Integer.parseInt(mPref.getString("logLevel", "0"));
		mRenderMode = mPref.getString("renderMode", "Auto");
		mColorSpace = Integer.parseInt(mPref.getString("colorSpace", "1"));
		mUseEyePleaser = mPref.getBoolean("eyePleaser", true);
		mTextEncodingPreset = mPref.getString("TextEncoding Preset", "UTF-8");
		// Seconds, truncated to int; the default 5 makes each rewind or fast forward move 5000 ms.
		mSeekOffset = (int) mPref.getFloat("seekOffset", 5.f);
		// Loaded here with the same key setBufferTime later compares against, so setBufferTime
		// pushes the buffer properties only when the preference changed after this read.
		mBufferTime = mPref.getFloat("bufferTime", 10);
		mAVSyncOffset = mPref.getFloat("AVSyncOffset", 0.0f);
		mVideoDisplayWait = (int) mPref.getFloat("VideoDisplayWait", -50f);
		mVideoDisplaySkip = (int) mPref.getFloat("VideoDisplaySkip", 70f);
		mIsTrackdownEnabled = mPref.getBoolean("trackdownEnable", false);
		// A stored 20.7 becomes 20 here.
		mTrackdownThreshold = (int) mPref.getFloat("trackdownThreshold", 20f);
		mBandWidth = mPref.getInt("bandwidth", 0);
		mCodecMode = Integer.parseInt(mPref.getString("codecMode", "3"));

        mDumpEnable = mPref.getBoolean(
                getResources().getString(R.string.pref_dumpEnable_key),
                false);
        mDumpPath = mPref .getString(getResources().getString(R.string.pref_dumpPath_key), "/sdcard/");

		mStoreCacheData = mPref.getBoolean("storeData", false);
		mRetrieveCacheData = mPref.getBoolean("retrieveData", false);
		mCachFolder = mPref.getString("offlineCacheLocation", mCachFolder);
		// The preference is in thousands: a stored 3000 gives 3000000.
		mStoreTrackBW = (int) (mPref.getFloat("storeTrackBW", mStoreTrackBW) * 1000);
		mEnableWebVTT = mPref.getBoolean("enabledtWebvtt", true);
		mWebVTTWaitOpen = mPref.getBoolean("WebvttWaitOpen", true);
		mPreferLanguage = mPref.getString("prefer_language", " ");


		Log.d("NexPlayerFragment", "preferlanguae : " + mPreferLanguage);

		setVMPreferences();

		Log.d("NexPlayerFragment", " setPreference () mcodec :" + mCodecMode);

		// Starts every session on the default definition, which plays the original URL.
		mCurrentDefinition = getResources().getString(R.string.str_default);
	}

	/**
	 * Loads DRM settings, with ScmsConfigUtil supplying the server and company defaults and
	 * "/sdcard/Android" the log location.
	 */
	private void setVMPreferences() {
		Log.d("NexPlayerFragment", " setvm : " + mInitVMDRM);
		mNxbUse = mPref.getBoolean("choice_nxb", true);

		mVCASAddrAndPort = mPref.getString("vcasAddr", ScmsConfigUtil.getVMServerUrl());
		mDRMCompanyName = mPref.getString("drmCompanyName", ScmsConfigUtil.getCompanyName());
		mDRMLogLocation = mPref.getString("drmLogLocation", "/sdcard/Android");

		mMacAddrForVCAS = "";

		Log.d("NexPlayerFragment", " ========== setVmpreference =========");

		Log.d("NexPlayerFragment", " mVCASAddrAndPort: " + mVCASAddrAndPort
				+ " mDRMCompanyName: " + mDRMCompanyName);

		// The Wi-Fi MAC address is read into a local value; a null result is replaced by the empty
		// mMacAddrForVCAS.
		WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String string_add = wifiInfo.getMacAddress();

		if (string_add == null) {
			string_add = mMacAddrForVCAS;
			Log.d("NexPlayerFragment", "-Reset- Default MAC ADDR : " + string_add);

		}
	}

	/**
	 * Binds the video view, attaches both gesture listeners, sets the pixel format and registers
	 * size listeners that keep the cached video and display sizes current.
	 */
	private void setVideoRendererView() {
		// 1. Get NexVideoRenderer instance from SDK Engine.
		mVideoRendererView = (GestureVideoView) mRootView
				.findViewById(R.id.videoview);

		mVideoRendererView.setOnGestureListener(new GestureListener());
		mVideoRendererView.setOnGestureListener2(new GestureListener2());
		mTipTextView = (TextView) mRootView.findViewById(R.id.tipTextView);

		if (mColorSpace == 1) {
			mVideoRendererView.setScreenPixelFormat(4);
		} else {
			mVideoRendererView.setScreenPixelFormat(1);
		}

		// 2. Set NexVideoRenderer Listener
		mVideoRendererView.setListener(new NexVideoRenderer.IListener() {
			// The video size cached here drives every layout computation in
			// setPlayerOutputPosition.
			public void onVideoSizeChanged() {
				Point sz = new Point();
				mVideoRendererView.getVideoSize(sz);

				mVideoWidth = sz.x;
				mVideoHeight = sz.y;
			}

			// Any view size change recomputes the output rectangle in the current scale mode.
			public void onSizeChanged() {
				setPlayerOutputPosition(mScaleMode);
			}

			// The first video renderer always starts in fit-to-screen mode.
			public void onFirstVideoRenderCreate() {
				mScaleMode = 0;
				setPlayerOutputPosition(mScaleMode);
			}

			// Caches the displayed rectangle reported by the view.
			@Override
			public void onDisplayedRectChanged() {
				Rect displayedRect = mVideoRendererView.getDisplayedRect();
				mDisplayedWidth = displayedRect.width();
				mDisplayedHeight = displayedRect.height();
				mLeftMargin = displayedRect.left;
				mTopMargin = displayedRect.top;
			}
		});
		// The fragment itself receives the IVideoRendererListener callbacks after the view handles
		// them.
		mVideoRendererView.setPostNexPlayerVideoRendererListener(this);
		Log.d("NexPlayerFragment", "Codec Mode: " + mCodecMode);
	}

	private void setSubtitleView() {
		mSubtitleView = (TextView) mRootView
				.findViewById(R.id.subtitle_textview);
	}

	/**
	 * Album art defaults to the audio skin and stays hidden until audio-only content is detected.
	 */
	private void setAlbumImageView() {
		mImageView = (ImageView) mRootView.findViewById(R.id.imageview);
		mImageView.setImageResource(R.drawable.audio_skin2);
		mImageView.setVisibility(View.INVISIBLE);
	}

	private void setLyricScrollView() {
		mLyricScrollView = (ScrollView) mRootView
				.findViewById(R.id.lyric_scrollview);
		// Taps on the lyric area, the lyric text and the black screen toggle the controllers like
		// taps on the video.
		mLyricScrollView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mVisibilityLayout.getVisibility() == View.VISIBLE) {
					setControllerVisibility(false);
				} else {
					setControllerVisibility(true);
				}
			}
		});
	}
    //End of the EIA-708 Support variables

    //Embedded Metadata Audio
    private void setLyricView() {
        // Shows ID3 artist, title, album and lyrics of audio content.
        mLyricView = (TextView) mRootView.findViewById(R.id.lyricview);
        mLyricView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVisibilityLayout.getVisibility() == View.VISIBLE) {
                    setControllerVisibility(false);
                } else {
                    setControllerVisibility(true);
                }
            }
        });
    }

    private void setThumbnailView() {
        mThumbnailView = (ImageView) mRootView.findViewById(R.id.thumnailView);
        mThumbnailView.setVisibility(View.INVISIBLE);
    }

    private void setBlackScreen() {
        mBlackScreen = mRootView.findViewById(R.id.blackscreen);
        mBlackScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVisibilityLayout.getVisibility() == View.VISIBLE) {
                    setControllerVisibility(false);
                } else {
                    setControllerVisibility(true);
                }
            }
        });
    }

    /**
     * All three controller layouts stay invisible until the open completion calls
     * setControllerVisibility().
     */
    private void setVisibilityLayout() {

        mInfoLayout = mRootView.findViewById(R.id.info_layout);
        mFullControllerLayout = mRootView.findViewById(R.id.controller_layout);
        mSimpleControllerLayout = mRootView.findViewById(R.id.simple_controller_layout);
        mInfoLayout.setVisibility(View.INVISIBLE);
        mFullControllerLayout.setVisibility(View.INVISIBLE);
        mSimpleControllerLayout.setVisibility(View.INVISIBLE);

        mVisibilityLayout = (ViewGroup) mRootView.findViewById(R.id.visibility_layout);
        mCloseView = (ImageView) mRootView.findViewById(R.id.video_close);
        mCloseView.setVisibility(View.INVISIBLE);
        // Close pauses playback, then inside MediaDetailFragmentActivity it brings back the poster
        // and otherwise finishes the activity.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                if (mActivity instanceof MediaDetailFragmentActivity) {
                    ((MediaDetailFragmentActivity) mActivity).resetPoster(false);
                } else {
                    mActivity.finish();
                }
            }
        });
        // These bind views inside the info bar, so they run after it is found.
        setTitleTextView();
        setContentInfoButton();
        setSettingView();
    }

    /**
     * Pauses from outside the engine callbacks; clearing mNeedResume keeps onResume and
     * onHiddenChanged from restarting playback the user or host stopped. It also runs in state 4,
     * on an already paused engine.
     */
    public void pause() {
        if (mNexPlayer != null && mNexPlayer.isInitialized()) {
            int State = mNexPlayer.getState();
            // 3: playing, 4: paused
            if (State == 3
                    || State == 4) {
                mNeedResume = false;
                mNexPlayer.pause();
                mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
                mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
            }
        }
    }

    /**
     * Posted so callers on any thread can toggle the controllers; the no-argument overload lays
     * them out for the content instead.
     */
    private void setControllerVisibility(final boolean b) {
        if (b) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVisibilityLayout.setVisibility(View.VISIBLE);
                    mVisibilityLayout.requestLayout();
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVisibilityLayout.setVisibility(View.INVISIBLE);
                    mVisibilityLayout.requestLayout();
                }
            });
        }
    }


    @Override
    public void onProgramChanged(final String newProgramTitle) {
        // Stored so later open completions show this title through getCurrentTitle.
        mTitleName = newProgramTitle;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mTitleView.setText(newProgramTitle);
            }
        });
    }


    private void setTitleTextView() {
        mTitleView = (TextView) mRootView.findViewById(R.id.title_textview);
        mTitleView.setSelected(true);
    }

    private void setSettingView() {
        mSettingView = (ImageView) mRootView.findViewById(R.id.settings);
        mSettingView.setVisibility(View.INVISIBLE);
        mSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMultiTrackDialog();
            }
        });
    }


    private void setContentInfoButton() {
        mContentInfoButton = (Button) mRootView.findViewById(R.id.content_info_button);
        mContentInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentInfoView();
            }
        });
    }

    /**
     * true hides all four caption renderers, false shows them; each is re-laid out.
     */
    private void allClearCaptionView(Boolean bSetGone) {

        if (!bSetGone) {
            mCaptionRendererFor3GPP.setVisibility(View.VISIBLE);
            mCaptionRendererForWebVTT.setVisibility(View.VISIBLE);
            mCEA608Renderer.setVisibility(View.VISIBLE);
            mCEA708Renderer.setVisibility(View.VISIBLE);
            mCaptionRendererFor3GPP.requestLayout();
            mCaptionRendererForWebVTT.requestLayout();
            mCEA608Renderer.requestLayout();
            mCEA708Renderer.requestLayout();
        } else {
            mCaptionRendererFor3GPP.setVisibility(View.INVISIBLE);
            mCaptionRendererForWebVTT.setVisibility(View.INVISIBLE);
            mCEA608Renderer.setVisibility(View.INVISIBLE);
            mCEA708Renderer.setVisibility(View.INVISIBLE);
            mCaptionRendererFor3GPP.requestLayout();
            mCaptionRendererForWebVTT.requestLayout();
            mCEA608Renderer.requestLayout();
            mCEA708Renderer.requestLayout();
        }

    }

    /* for SeekBar */
    private void setSeekLayout() {
        // Time labels of the full controller; the simple controller's labels are bound in
        // setControlButton.
        mCurrentTimeView = (TextView) mRootView.findViewById(R.id.currenttime);
        mDurationView = (TextView) mRootView.findViewById(R.id.duration);
        setSeekBar();
    }

    /* for SeekBar */
    private void setSeekBar() {

        mSeekBar = (SeekBar) mRootView.findViewById(R.id.seekbar);
        // Max 0 until an open completion or onTime supplies the duration; both bars share one
        // listener.
        mSeekBar.setMax(0);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        mSimpleSeekBar = (SeekBar) mRootView.findViewById(R.id.simple_seekbar);
        mSimpleSeekBar.setMax(0);
        mSimpleSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
    }


    /* for play error message */
    private void setErrorView() {
        // Hidden until showErrorStatus fills it.
        mErrorView = (TextView) mRootView.findViewById(R.id.error_textview);
        mErrorView.setVisibility(View.INVISIBLE);
    }


    /* for control button(next, prev, rewind, playpause, fastforward) */
    private void setControlButton() {
        // Binds the transport buttons, the simple controller views, the two full-screen toggles
        // and the definition selector.
        setPreviousButton();
        setRewindButton();
        setPlayPauseButton();
        setFastForwardButton();
        setNextButton();
        mSeekLayout = mRootView.findViewById(R.id.seek_layout);
        mSimpleSeekLayout = mRootView.findViewById(R.id.simple_seek_layout);

        mSimpleCurrentTimeView = (TextView) mRootView.findViewById(R.id.simple_current_time);
        mSimpleDurationView = (TextView) mRootView.findViewById(R.id.simple_duration);

        mSimpleFullScreenButton = mRootView.findViewById(R.id.simple_full_screen);
        mSimpleFullScreenButton.setOnClickListener(mFullScreenListener);
        mFullScreenButton = mRootView.findViewById(R.id.small_screen);
        mFullScreenButton.setOnClickListener(mFullScreenListener);

        // Stays invisible until setControllerVisibility shows it for on-demand content.
        mDefinitionView = mRootView.findViewById(R.id.definition_parent);
        mDefinitionView.setVisibility(View.INVISIBLE);
        mDefinitionView.setOnClickListener(mShowPopupListener);
        mDefinitionName = (TextView) mRootView.findViewById(R.id.definition);
    }

    /**
     * Clears per-content state and views on the handler. Callers follow it with startPlay, whose
     * normal streaming and local-file opens are also posted, so the reset runs before the open.
     */
    private void resetPlayer() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stream indexes, live, seek and buffer flags, audio-ready and CEA-608 flags
                // return to their start values for the next content.
                mCurrentAudioStream = 0;
                mCurrentVideoStream = 0;
                mCurrentTextStream = 0;
                mIsLive = false;
                mIsSeeking = false;
                mIsBuffering = false;
                mAudioInitEnd = false;
                mNoti608Channel = false;
                mVideoRendererView.clearCanvas();
                mErrorView.setVisibility(View.INVISIBLE);
                mErrorView.requestLayout();
                mGoToLiveButton.setVisibility(View.INVISIBLE);
                mGoToLiveButton.requestLayout();
                mTitleView.setText("");
                mSeekBar.setProgress(0);
                mSeekBar.setMax(0);
                mSeekBar.setSecondaryProgress(0);
                mSimpleSeekBar.setProgress(0);
                mSimpleSeekBar.setMax(0);
                mSimpleSeekBar.setSecondaryProgress(0);
                mBlackScreen.setVisibility(View.INVISIBLE);
                mBlackScreen.requestLayout();
                mSubtitleView.setText("");
                //Embedded Metadata Audio
                mImageView.setImageResource(R.drawable.audio_skin2);
                mImageView.setVisibility(View.INVISIBLE);
                mLyricTextView.setText("");
                mTimedMetaTextView.setText("");
                clearCaptionString();
            }
        });
    }

    /**
     * Moves to the previous playlist entry, wrapping from the first to the last. State 1 starts it
     * at once; states 3 and 4 stop, and the stop completion plays the new path.
     */
    private void setPreviousButton() {
        mPreviousButton = (Button) mRootView.findViewById(R.id.prev_button);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NexPlayerFragment", "mPreviousButton mNexPlayer.getState() : " + mNexPlayer.getState() + " mPlayerState : " + mPlayerState);
                if (mPlayerState == PLAYER_FLOW_STATE.END_OF_COMPLETE
                        || mPlayerState == PLAYER_FLOW_STATE.END_OF_ONERROR) {
                    if (mFileList != null || mNxbWholeList != null) {
                        if (mNexPlayer.getState() == 1) {
                            setNextPath(false);
                            resetPlayer();
                            startPlay();
                        } else if (mNexPlayer.getState() == 3
                                || mNexPlayer.getState() == 4) {
                            setNextPath(false);
                            mNexPlayer.stop();
                        }

                    }

                    // In the END_ states, with or without a playlist, this flips mIsVMContent
                    // between 1 and 0 and calls deinitVMDRM or initVMDRM to match the new value.
                    if (mIsVMContent == 1) {
                        Log.d("NexPlayerFragment", "Call deinitVMDRM after stop state, Content type = " + mIsVMContent);
                        mIsVMContent = 0;
                        Log.d("NexPlayerFragment", "Call deinitVMDRM!, Content type = " + mIsVMContent);
                        mNexPlayer.deinitVMDRM();
                    } else {
                        Log.d("NexPlayerFragment", "Call initVMDRM after stop state, Content type = " + mIsVMContent);
                        mIsVMContent = 1;
                        Log.d("NexPlayerFragment", "Call initVMDRM!, Content type = " + mIsVMContent);
                        mNexPlayer.initVMDRM(mActivity.getApplicationContext(), mVCASAddrAndPort, mDRMCompanyName, mDRMLogLocation);
                    }
                }
            }
        });
    }

    /**
     * Both time labels are written on the handler, so callers need not be on the main thread.
     */
    private void setTimeText(final int time) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCurrentTimeView.setText(getTimeToString(time));
                mSimpleCurrentTimeView.setText(getTimeToString(time));
            }
        });
    }

    /**
     * Moves back mSeekOffset seconds while playing or paused.
     */
    private void setRewindButton() {
        mRewindButton = (Button) mRootView.findViewById(R.id.rewind_button);
        mRewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNexPlayer != null && mNexPlayer.isInitialized()) {
                    if (mNexPlayer.getState() == 3
                            || mNexPlayer.getState() == 4) {
                        // While busy the target is queued and repeated presses accumulate: from
                        // progress 60000 with offset 5, two presses queue 55000 and then 50000.
                        if (mIsBuffering || mIsSeeking) {
                            // remember the target while a seek or buffering is in progress
                            if (mSeekPoint < 0) {
                                mSeekPoint = mSeekBar.getProgress() - mSeekOffset * 1000;
                            } else {
                                mSeekPoint = mSeekPoint - mSeekOffset * 1000;
                            }
                        } else {
                            mIsSeeking = true;
                            // If the engine rejects the target, for example a negative one near
                            // the start, it seeks to 0.
                            if (mNexPlayer.seek(mSeekBar.getProgress() - mSeekOffset * 1000) != 0) {
                                mNexPlayer.seek(0);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Moves to the next playlist entry, wrapping from last to first, after stopping any external
     * download.
     */
    private void setNextButton() {
        mNextButton = (Button) mRootView.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NexPlayerFragment", "mNextButton mNexPlayer.getState() : " + mNexPlayer.getState() + " mPlayerState : " + mPlayerState);
                if (mPlayerState == PLAYER_FLOW_STATE.END_OF_COMPLETE
                        || mPlayerState == PLAYER_FLOW_STATE.END_OF_ONERROR) {
                    if (mFileList != null || mNxbWholeList != null) {
                        if (mUseExternalPD == true) {
                            stopDownload();
                        }
                        if (mNexPlayer.getState() == 1) {
                            setNextPath(true);
                            resetPlayer();
                            startPlay();
                        } else if (mNexPlayer.getState() == 3
                                || mNexPlayer.getState() == 4) {
                            setNextPath(true);
                            mNexPlayer.stop();
                        }
                    }

                    // Unlike the previous button, this keeps mIsVMContent unchanged and only calls
                    // deinitVMDRM or initVMDRM for its current value.
                    if (mIsVMContent == 1) {
                        Log.d("NexPlayerFragment", "Call deinitVMDRM after stop state, Content type = " + mIsVMContent);
                        Log.d("NexPlayerFragment", "Call deinitVMDRM!, Content type = " + mIsVMContent);
                        mNexPlayer.deinitVMDRM();
                    } else {
                        Log.d("NexPlayerFragment", "Call initVMDRM after stop state, Content type = " + mIsVMContent);
                        Log.d("NexPlayerFragment", "Call initVMDRM!, Content type = " + mIsVMContent);
                        mNexPlayer.initVMDRM(mActivity.getApplicationContext(), mVCASAddrAndPort, mDRMCompanyName, mDRMLogLocation);
                    }
                }
            }
        });
    }

    /**
     * Steps mCurrentPosition and sets mCurrentPath, preferring mFileList over mNxbWholeList. With
     * 3 entries, next from 2 gives 0 and previous from 0 gives 2.
     */
    private void setNextPath(boolean next) {
        if (next) {
            if (mFileList != null) {
                if ((mFileList.size() - 1) > mCurrentPosition) {
                    mCurrentPosition++;
                } else {
                    mCurrentPosition = 0;
                }
                mCurrentPath = mFileList.get(mCurrentPosition).get("file").getAbsolutePath();
            } else {
                if ((mNxbWholeList.size() - 1) > mCurrentPosition) {
                    mCurrentPosition++;
                } else {
                    mCurrentPosition = 0;
                }
                mCurrentPath = mNxbWholeList.get(mCurrentPosition).getUrl();
                Log.d("NexPlayerFragment", " what: " + mCurrentPath);
            }
        } else {
            if (mFileList != null) {
                if (mCurrentPosition == 0) {
                    mCurrentPosition = mFileList.size() - 1;
                } else {
                    mCurrentPosition--;
                }
                mCurrentPath = mFileList.get(mCurrentPosition).get("file").getAbsolutePath();
            } else {
                if (mCurrentPosition == 0) {
                    mCurrentPosition = mNxbWholeList.size() - 1;
                } else {
                    mCurrentPosition--;
                }
                mCurrentPath = mNxbWholeList.get(mCurrentPosition).getUrl();
            }
        }
    }

	/**
	 * Moves forward mSeekOffset seconds while playing or paused, with the same live,
	 * external-download and busy rules as the seek bar.
	 */
	private void setFastForwardButton() {
		mFastForwardButton = (Button) mRootView.findViewById(R.id.fastforward_button);
		mFastForwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if ((NexPlayerFragment.this.mNexPlayer != null) && mNexPlayer.isInitialized()) {
					int state = NexPlayerFragment.this.mNexPlayer.getState();
	        	        if ( (state == 3) || (state == 4) ) {

						// Content duration in ms; used as the clamp for on-demand content.
						int duration = NexPlayerFragment.this.mNexPlayer.getContentInfoInt(1);
						int state_position = 0;

						// A queued target is advanced further, so repeated presses accumulate.
						if(mSeekPoint > -1)
							state_position = mSeekPoint + (NexPlayerFragment.this.mSeekOffset * 1000);
						else
							state_position = NexPlayerFragment.this.mSeekBar.getProgress() + (NexPlayerFragment.this.mSeekOffset * 1000);

						if (mIsLive) {
							/* Live Seeking Implementation */
							mSeekableRange = NexPlayerFragment.this.mNexPlayer.getSeekableRangeInfo();
							if(mSeekableRange != null){
								mSeekbarCriterion = (int)mSeekableRange[0];
								// Live progress is relative; adding the range start gives the
								// absolute target, clamped to the range end.
								state_position += mSeekbarCriterion;
								if(state_position > (int)mSeekableRange[1]){
									state_position = (int)mSeekableRange[1];
								}
								if(mIsBuffering || mIsSeeking)
									mSeekPoint = state_position;
								else {
									mIsSeeking = true;
									NexPlayerFragment.this.mNexPlayer.seek (state_position);
								}
							}
						}
						else if( mCanStartDownload == 1 && mUseExternalPD == true){
							// Targets beyond the downloaded part are ignored and logged.
							if (state_position <= mExternalPDBufferDuration) {
								if(mIsBuffering || mIsSeeking)
									mSeekPoint = state_position;
								else {
									mIsSeeking = true;
									NexPlayerFragment.this.mNexPlayer.seek (state_position);
								}
							} else {
								Log.d("NexPlayerFragment", "External PD, Out of seekable range. position:"+state_position+", mExternalPDBifferDuration :"+mExternalPDBufferDuration);
							}
						}
						else{
							// On-demand targets clamp to the duration: progress 58000, offset 5
							// and duration 60000 give 63000, clamped to 60000.
							if (state_position > duration) 
								state_position = duration;

							if(mIsBuffering || mIsSeeking)
								mSeekPoint = state_position;
							else {
								mIsSeeking = true;
								// If the engine rejects the target it seeks to the duration
								// instead.
								if( 0 != NexPlayerFragment.this.mNexPlayer.seek(state_position))
									NexPlayerFragment.this.mNexPlayer.seek(duration);
							}
						}
					} 
				}
			}
		});
	}

	private void setPlayPauseButton() {
		mPlayPauseButton = (Button) mRootView.findViewById(R.id.play_pause_button);
		mPlayPauseButton.setOnClickListener(mPlayPauseListener);

		mSimplePlayPauseButton = (Button) mRootView.findViewById(R.id.simple_play_pause);
		mSimplePlayPauseButton.setOnClickListener(mPlayPauseListener);
	}
	
	/**
	 * Builds a bit mask from four protocol log switches: debug 1, RTP 2, RTCP 4, frame 8. Debug
	 * and RTCP on gives 5; only the debug switch defaults to on.
	 */
	private int getProtocolLogValue() {
		int nr = 0;

		if (mPref.getBoolean(getString(R.string.pref_debug_protocol_logs_debug_key), true)) {
			nr += 1; 
		} 
		
		if (mPref.getBoolean(getString(R.string.pref_debug_protocol_logs_rtp_key), false)) {
			nr += 2;
		}
		
		if (mPref.getBoolean(getString(R.string.pref_debug_protocol_logs_rtcp_key), false)) {
			nr += 4;
		}
		
		if (mPref.getBoolean(getString(R.string.pref_debug_protocol_logs_frame_key), false)) {
			nr += 8;
		}

		Log.d("NexPlayerFragment", "getProtocolLogValue : "+nr);
		return nr;
	}
	
	/**
	 * Creates and configures the engine. Order matters: the AL factory is initialised and attached
	 * before the engine init, properties are set after it, the listener and the renderer view
	 * follow, then DRM init or deinit, then the optional cache managers. Returns 0 or a negative
	 * code.
	 */
	private int setPlayer() {
		Log.d("NexPlayerFragment", "========== setPlayer =========");
		Utils.printTimeStampLog("NexPlayerFragment", "start setplayer");

		mNexPlayer = new NexPlayer();
		mNexALFactory = new NexALFactory();
		// Requests garbage collection after the two engine objects are allocated.
		System.gc();

		// A negative preference level is replaced by a fixed mask before it is used below.
		if(mLogLevel<0) mLogLevel = (int)0xf0000000;

		// Codec mode goes into bits 4 and up: level 2 with codec mode 3 gives 2 + 48 = 50.
		int debugLogLevel = mLogLevel + (mCodecMode<<4); 							 // for select software codec or hardware codec;

		Log.d("NexPlayerFragment", " setPlayer () is called..  CurrentCodec: "+mCodecMode+" device id: "+mNexPlayer.getUniqueID(mActivity.getApplicationContext()));
		Log.i("NexPlayerFragment", "mNexALFactory.init current time:"+System.currentTimeMillis());
		// Failure leaves the engine uninitialized; the error text is shown and -2 returned, so
		// setFragmentComponent retries later.
		if (mNexALFactory.init(mActivity, Build.MODEL, mRenderMode, debugLogLevel, 1) == false) {
			Log.e("NexPlayerFragment", "init ALFactory fail.");
			showErrorStatus("init ALFactory fail.");
			return -2;
		}

		Log.i("NexPlayerFragment", "mNexALFactory.init current time:"+System.currentTimeMillis());
		mNexPlayer.setNexALFactory(mNexALFactory);
		Log.i("NexPlayerFragment", "current time:"+System.currentTimeMillis());
		mNexALFactory.setAppUniqueCode("YOUR_APP_UNIQUE_CODE");
		Log.i("NexPlayerFragment", "mNexPlayer.init current time:"+System.currentTimeMillis());
		// The engine gets the plain log level, not the one combined with the codec mode.
		if (!mNexPlayer.init(mActivity, mLogLevel)) {
			Log.e("NexPlayerFragment", "init NexPlayer fail.");
			showErrorStatus("init NexPlayer fail.");
			return -3;
		}
		Log.i("NexPlayerFragment", "mNexPlayer.init current time:"+System.currentTimeMillis());

		// Preference-driven properties need an initialized engine, so they come after init.
		setPreferenceValue();
		setEnableWebVTT();
		setWebVTTWaitOpen();
		setPreferLanguate();

		// User agent "Viewstream <versionName>/<Utils.getUserAgent()>"; if the package lookup
		// throws, the version and slash are left out.
		StringBuilder strBuilder = new StringBuilder("Viewstream ");
		try{
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			strBuilder.append(pInfo.versionName).append("/");
		} catch(Exception e){
			// Swallow
		}
		strBuilder.append(Utils.getUserAgent());
		mNexPlayer.setProperty(NexPlayer.NexProperty.USERAGENT_STRING, strBuilder.toString());

		mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_BANDWIDTH, 100);
		mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_AV, 1);

		// Codec and renderer log levels come from string preferences defaulting to "-1"; protocol
		// logging uses the bit mask above.
		mNexPlayer.setDebugLogs(Integer.parseInt(mPref.getString(getString(R.string.pref_debug_codec_key), "-1")),
			    Integer.parseInt(mPref.getString(getString(R.string.pref_debug_renderer_key), "-1")),getProtocolLogValue());

		// Network packet dump setting
		if(mDumpEnable) {
			// The dump folder is created with mkdir, so its parent must already exist.
			File dump = new File(mDumpPath);
			if(!dump.exists()){
				Log.d("NexPlayerFragment","mkdir!");
				dump.mkdir();
			}
			mNexPlayer.setProperties(36, 18);
			mNexPlayer.setProperties(37, mDumpPath);
		}

		mNexPlayer.setCEA608CaptionChannel(mCEA608CaptionChannel);
		// Caption mode 0 disables CEA708 handling and anything else enables it.
		if(mCaptionMode == 0)
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_CEA708, 0);
		else
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_CEA708, 1);

		if (mUseEyePleaser) {
			mNexPlayer.setProperty(NexPlayer.NexProperty.SUPPORT_EYE_PLEASER, 1);
		} else {
			mNexPlayer.setProperty(NexPlayer.NexProperty.SUPPORT_EYE_PLEASER, 0);
		}

		mNexPlayer.setProperty(NexPlayer.NexProperty.TIMED_ID3_META_KEY, "TSRC");

		// The listener is set before the renderer view is initialised with the engine.
		mNexPlayer.setListener(this);
		mVideoRendererView.init(mNexPlayer);
		mVideoRendererView.setVisibility(View.VISIBLE);
		
		Log.d("NexPlayerFragment", "========== mInitVMDRM ==========");
		Log.d("NexPlayerFragment", "Check mInitVMDRM: "+mInitVMDRM);
		// The DRM step runs only when the "initVMDRM" argument was true; otherwise
		// mInitVmDrmResult stays at its previous value.
		if(Boolean.valueOf(mInitVMDRM)) {
			if( 1 == mIsVMContent) {
				Log.d("NexPlayerFragment", "========  mIsVMContent is 1 =========");
				Log.e("NexPlayerFragment", " mVCASAddrAndPort: "+mVCASAddrAndPort+" mDRMCompanyName: "+mDRMCompanyName);
				Log.e("NexPlayerFragment", "Content type = "+mIsVMContent);

				Utils.printTimeStampLog("NexPlayerFragment", "start initVMDRM");
				long initVmDrmStartTime = System.currentTimeMillis();
				// The result is kept in mInitVmDrmResult, which startPlay checks before opening
				// anything.
				int result = mNexPlayer.initVMDRM(mActivity.getApplicationContext(), mVCASAddrAndPort, mDRMCompanyName, mDRMLogLocation);
				Utils.printTimeLength("NexPlayerFragment", "end initVMDRM", initVmDrmStartTime);

				mInitVmDrmResult = result;
				Log.i("NexPlayerFragment", "=========== mInitVmDrmResult ============");
				Log.i("NexPlayerFragment", "mInitVmDrmResult: "+mInitVmDrmResult);
				
				// cancel task
				if(mSendInitDRMLogTask != null 
						&& (mSendInitDRMLogTask.getStatus() == AsyncTask.Status.RUNNING 
						    || mSendInitDRMLogTask.getStatus() == AsyncTask.Status.PENDING)){
					mSendInitDRMLogTask.cancel(true);
				}

				// create message
				String status = null;
				// The report text is the engine's error description or a success string.
				if (mInitVmDrmResult != 0) {
					status = "initVMDRM Fail("+NexPlayer.NexErrorCode.fromIntegerValue(mInitVmDrmResult).getDesc()+")";						
				} else {
					status = mActivity.getResources().getString(R.string.init_vm_drm_successful);
				}

				// exec send log task
				mSendInitDRMLogTask = new SendInitDRMLogTask(mActivity, mNexPlayer.getUniqueID(mActivity), mInitVmDrmResult, status) {
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
					}
				};
				
				// Runs on the thread pool so it does not queue behind other AsyncTasks on the
				// serial executor.
				mSendInitDRMLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
				mNexPlayer.setVMLogging(mActivity, 1);

				// A DRM failure shows the error and returns -1, leaving mPlayerSetted false.
				if (result != 0) {
					Log.e("NexPlayerFragment", "initVMDRM Fail(" + result + ")");
					showErrorStatus("initVMDRM Fail(" + NexPlayer.NexErrorCode.fromIntegerValue(result).getDesc() + ")");
					return -1;
				}
			}
			else{
				Log.e("NexPlayerFragment", "Content type = "+mIsVMContent);
				Log.d("NexPlayerFragment", "deinitVMDRM() start.");
				Utils.printTimeStampLog("NexPlayerFragment", "start deinitVMDRM");

				long deinitVmDrmStartTime = System.currentTimeMillis();
				// Non-DRM content deinitialises DRM; a failure is reported the same way as an init
				// failure.
				int result = mNexPlayer.deinitVMDRM();
				Utils.printTimeLength("NexPlayerFragment", "end deinitVMDRM", deinitVmDrmStartTime);
				if (result != 0) {
					Log.e("NexPlayerFragment", "initVMDRM Fail(" + result + ")");
					showErrorStatus("initVMDRM Fail(" + NexPlayer.NexErrorCode.fromIntegerValue(result).getDesc() + ")");
					return -1;
				}

			}
		}


		// Store and retrieve caching share mCachFolder; the store manager gets the engine library
		// path "/data/data/<package>/lib/libnexplayerengine.so".
		if(mStoreCacheData) 
		{		
			File cachDir = new File(mCachFolder);
			if( !cachDir.isDirectory())
			{
				cachDir.mkdirs();
			}

			new HTTPStoreDataManager();

			StringBuilder strEnginePath = new StringBuilder("/data/data/");
			strEnginePath.append(getActivity().getPackageName()).append("/lib/libnexplayerengine.so");
			HTTPStoreDataManager.initManager(strEnginePath.toString(), mCachFolder);
	
		}		
		if(mRetrieveCacheData) 
		{
			new HTTPRetrieveDataManager();
			StringBuilder strEnginePath = new StringBuilder("/data/data/");
			strEnginePath.append(getActivity().getPackageName()).append("/lib/libnexplayerengine.so");
			HTTPRetrieveDataManager.initManager(strEnginePath.toString(), mCachFolder);
		}	
		
		return 0;
	}

	/**
	 * Sends mPreferLanguage as PREFER_LANGUAGE.
	 */
	private void setPreferLanguate() {
		Log.d("NexPlayerFragment", " language : "+mPreferLanguage);
		mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_LANGUAGE, mPreferLanguage);
	}

	/**
	 * Sends mEnableWebVTT as 1 or 0.
	 */
	private void setEnableWebVTT() {
		if(mEnableWebVTT)
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_WEBVTT, 1);
		else
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_WEBVTT, 0);
	}
	
	private void setWebVTTWaitOpen() {
		if(mWebVTTWaitOpen)
			mNexPlayer.setProperty(NexPlayer.NexProperty.WEBVTT_WAITOPEN, 1);
		else
			mNexPlayer.setProperty(NexPlayer.NexProperty.WEBVTT_WAITOPEN, 0);
		
		Log.d("NexPlayerFragment", " mNexPlayer.setProperty(NexProperty.WEBVTT_WAITOPEN("+mWebVTTWaitOpen+") is called.");
	}

	/**
	 * Binds the CEA-608, CEA-708, timed-text and WebVTT renderers; the 608 renderer gets a 10 px
	 * border on both axes.
	 */
	private void createRenderView() {
		mCEA608Renderer = (NexCaptionRenderer)mRootView.findViewById(R.id.basic_renderview);
		mCEA608Renderer.setM_border_X(10);
		mCEA608Renderer.setM_border_Y(10);

		mCEA708Renderer = (NexEIA708CaptionView)mRootView.findViewById(R.id.basic_renderview_seven);

		// One EIA-708 parser state is kept for the fragment's lifetime and fed every 708 sample.
		mEIA708CC = new NexEIA708Struct();

		mCaptionRendererFor3GPP = (NexCaptionRendererForTimedText)mRootView.findViewById(R.id.renderview_timed);
		mCaptionRendererForWebVTT = (NexCaptionRendererForWebVTT)mRootView.findViewById(R.id.renderview_webtt);
	}

	/**
	 * Applies trackdown, MAX_BW 0, display skip/wait, AV sync offset and buffer time.
	 */
	private void setPreferenceValue() {
		setTrackDown();
		mNexPlayer.setProperty(NexPlayer.NexProperty.MAX_BW, 0);
		setVideoDisplaySkipOrWait();
		setAvcSyncOffSet();
		setBufferTime();
	}

	/**
	 * Pushes the buffer time to properties 9 and 10 only when the stored value differs from
	 * mBufferTime; 12.5 seconds becomes 12500.
	 */
	private void setBufferTime() {
		double currentValue = mPref.getFloat("bufferTime", 10.0f);
		if(currentValue != mBufferTime) {
			Log.d("NexPlayerFragment", "Preference change (bufferTime): " + mBufferTime + " --> " + currentValue);
			mBufferTime = currentValue;
			mNexPlayer.setProperties(9, (int)(mBufferTime*1000));
			mNexPlayer.setProperties(10, (int)(mBufferTime*1000));
		}
	}

	/**
	 * Seconds to ms: an offset of 0.25 becomes 250.
	 */
	private void setAvcSyncOffSet() {
		Log.d("NexPlayerFragment", " setAvcSyncOffSet () is called...  wait : mAvSyncOffset : "+mAVSyncOffset);
		mNexPlayer.setProperty(NexPlayer.NexProperty.AV_SYNC_OFFSET, (int) (mAVSyncOffset * 1000));
	}

	private void setVideoDisplaySkipOrWait() {
		Log.d("NexPlayerFragment", " setVideoDisplaySkipOrWait () is called...  wait :"+mVideoDisplayWait+" skip "+mVideoDisplaySkip);
		mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_WAIT, mVideoDisplayWait);
		mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_SKIP, mVideoDisplaySkip);
	}

	/**
	 * Called from the open completion, so the cap applies to each opened content.
	 */
	private void setBandWidth() {
		Log.d("NexPlayerFragment", " setBandWidth () currentValue : "+mBandWidth );
		mNexPlayer.changeMaxBandWidth(mBandWidth);

	}

	/**
	 * mVolume 10 maps to engine volume 1.0.
	 */
	private void setVolume() {
		Log.d("NexPlayerFragment", " setVolume () currentValue : "+mVolume );
		mNexPlayer.setVolume(mVolume / 10f);
	}

	/**
	 * Trackdown is turned on with the threshold as an integer ratio, or off.
	 */
	private void setTrackDown() {
		if (mIsTrackdownEnabled) {
			Log.e("NexPlayerFragment", " value : " + mTrackdownThreshold);
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN, 1);
			mNexPlayer.setProperty(NexPlayer.NexProperty.TRACKDOWN_VIDEO_RATIO, (int)mTrackdownThreshold);
		}
		else {
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN, 0);
		}
	}

	/**
	 * Opens mCurrentPath; the matching open completion then starts playback. It does nothing when
	 * DRM init failed or the engine is already playing or paused.
	 */
	private void startPlay() {
		Utils.printTimeStampLog("NexPlayerFragment", "start play...");
		Log.i("NexPlayerFragment", "============= start play =================");
		// A failed or unrun initVMDRM blocks every open while mInitVMDRM is true.
		if (mInitVmDrmResult != 0 && mInitVMDRM) {
			Log.e("NexPlayerFragment", "initVMDRM failed");
			return;
		}

		// A stopped engine must be closed before a new open; off the handler thread the close is
		// posted.
		if (mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_STOP) {
			if (Looper.myLooper() == mHandler.getLooper()) {
				mNexPlayer.close();
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mNexPlayer.close();
					}
				});
			}
		} else if (mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PLAY
				|| mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PAUSE) {
			return;
		}

		// Marks a new cycle so the button handlers stay inert until the start completion.
		mPlayerState = PLAYER_FLOW_STATE.START_PLAY;

		if (mIsStreaming) {
			// The external download path is used only for http or https URLs ending in "ismv" when
			// the preference is on.
			boolean end = mCurrentPath.endsWith("ismv");
			boolean start = mCurrentPath.startsWith("http") || mCurrentPath.startsWith("https");

			if (mUseExternalPD && end && start) {
				Log.e("NexPlayerFragment", " use the externalPD ");
				canceledPlaybackUsingExternalPD = false;
				// Download target "/sdcard/ExternalPD" followed by year, month, day, hour, minute
				// and second concatenated without padding, then ".nxt".
				Calendar calendar = Calendar.getInstance();
				String strExternalPDFile = "/sdcard/ExternalPD" + calendar.get(Calendar.YEAR)
						+ (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DAY_OF_MONTH)
						+ calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE)
						+ calendar.get(Calendar.SECOND) + ".nxt";
				mNexPlayer.DownloaderOpen(mCurrentPath, strExternalPDFile, null, 0, 0);

				// wait until the downloader reports a start result or an error
				try {
					// Blocks the calling thread, polling every 500 ms, until a downloader callback
					// sets mCanStartDownload to 1, 2 or 3 or onDownloaderError sets the error
					// flag; those callbacks must therefore arrive on another thread.
					do {
						if (mCanStartDownload == 1 || mCanStartDownload == 2 || mCanStartDownload == 3) {
							break;
						}
						Log.d("NexPlayerFragment", "WAIT Downloader Start!");
						Thread.sleep(500L);
					} while (!mDownloaderErrorSet);
				} catch (InterruptedException e) {
					Log.d("NexPlayerFragment", "ERROR THREAD! Downloader Start Error");
				}

				// wait until the player is closed
				try {
					// Then waits, again in 500 ms steps, until the engine reports the closed
					// state.
					while (mNexPlayer.getState() != NexPlayer.NEXPLAYER_STATE_CLOSED) {
						Thread.sleep(500L);
						Log.d("NexPlayerFragment", " roof out " + mNexPlayer.getState());
					}
				} catch (InterruptedException e) {
					Log.d("NexPlayerFragment", "ERROR THREAD! Downloader Start Error");
				}

				if (mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_CLOSED) {
					// 1 opens the URL with the local file as its download store, 3 plays the
					// completed local file, anything else closes the downloader and reports
					// HTTPDOWNLOADER_ERROR_FAIL through onError.
					if (mCanStartDownload == 1) {
						mNexPlayer.open(mCurrentPath, null, strExternalPDFile, 1, 0, (int) (mBufferTime * 1000.0));
					} else if (mCanStartDownload == 3) {
						mNexPlayer.open(strExternalPDFile, null, null, 0, 0, (int) (mBufferTime * 1000.0));
					} else {
						Log.d("NexPlayerFragment", "onAsyncCommandComplete: Downloader Fail : ");
						mNexPlayer.DownloaderClose();
						onError(mNexPlayer, NexPlayer.NexErrorCode.HTTPDOWNLOADER_ERROR_FAIL);
						return;
					}
				}
			} else {
				Log.d("NexPlayerFragment", " normal Streaming start ! ");
				// Posted so it runs after any reset posted just before; when caching is on, only
				// mStoreTrackBW is offered as video bitrate.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mStoreCacheData) {
							int[] bitrate = { mStoreTrackBW };
							mNexPlayer.setVideoBitrates(bitrate, 1);
						}
						Log.d("NexPlayerFragment", " path : " + mCurrentPath);
						// An empty path skips the open, leaving the buffer indicator up.
						if (!TextUtils.isEmpty(mCurrentPath)) {
							mNexPlayer.open(mCurrentPath, null, null, 1, mUseUDP ? 1 : 0,
									(int) (mBufferTime * 1000.0));
						}
					}
				});
			}
		} else {
			String subTitleFileName = null;
			// For local files a subtitle beside the content is looked up by extension order; for
			// "/x/movie.mp4" it tries "/x/movie.smi", then ".SMI", ".srt", ".SRT", ".sub", ".SUB",
			// ".dfxp", ".DFXP" and uses the first that exists. A path without '.' gets none.
			int nIndex = mCurrentPath.lastIndexOf('.');
			if (nIndex != -1) {
				String fileName = mCurrentPath.substring(0, nIndex);
				// look for a subtitle file next to the content, by extension
				String[] extensions = { ".smi", ".SMI", ".srt", ".SRT", ".sub", ".SUB", ".dfxp", ".DFXP" };
				for (String extension : extensions) {
					if (new File(fileName + extension).exists()) {
						subTitleFileName = fileName + extension;
						break;
					}
				}
			}
			final String subTitleName = subTitleFileName;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mNexPlayer.open(mCurrentPath, subTitleName, null, 0, mUseUDP ? 1 : 0,
							(int) (mBufferTime * 1000.0));
				}
			});
		}

		// Shows the opening message; the start completion or an error clears it.
		showBufferStatus(getResources().getString(R.string.buffer_open));
	}

	@Override
	public void onGLChangeSurfaceSize(int w, int h) {
	}

	/**
	 * Uploads the final position, then clears the path so any later stop completion releases the
	 * engine instead of replaying it.
	 */
	@Override
	public void onEndOfContent(NexPlayer player) {
		uploadPlayRecord(mPlayArgs);
		mCurrentPath = null;
		// On the handler the poster comes back or the activity finishes, and the engine is paused
		// with the play icon restored.
		mHandler.post(new Runnable() {
			public void run() {
				if (mActivity instanceof MediaDetailFragmentActivity) {
					((MediaDetailFragmentActivity) mActivity).resetPoster(false);
				} else {
					mActivity.finish();
				}
				mNexPlayer.pause();
				mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
				mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
			}
		});
	}

	@Override
	public void onStartVideoTask(NexPlayer nexplayer) {
	}

	@Override
	public void onStartAudioTask(NexPlayer nexplayer) {
	}

	/**
	 * Periodic position callback; moves both seek bars, the time labels and the buffer marks, and
	 * forwards the time to the WebVTT renderer.
	 */
	@Override
	public void onTime(NexPlayer player, int time) {
		if (mIsLive) {
			Log.e("NexPlayerFragment", " this is live mode ");
			mSeekableRange = mNexPlayer.getSeekableRangeInfo();
		
			if (mSeekableRange != null) {
				// Uses the range start from the previous call, before it is refreshed below. With
				// time 200000 and a range of [60000, 360000], the bars get max 300000 and progress
				// 140000 once the start is current.
				int time_test = time - mSeekbarCriterion;

				setTimeText(time);

				mSeekbarMaxLength = (int) mSeekableRange[1] - (int) mSeekableRange[0];
				mSeekbarCriterion = (int) mSeekableRange[0];

				mSeekBar.setMax(mSeekbarMaxLength);
				mSeekBar.setProgress(time_test);
				mSeekBar.setSecondaryProgress(mNexPlayer.getBufferStatus());
				
				mSimpleSeekBar.setMax(mSeekbarMaxLength);
				mSimpleSeekBar.setProgress(time_test);
				mSimpleSeekBar.setSecondaryProgress(mNexPlayer.getBufferStatus());
				
				// In live mode the duration label shows the width of the seekable window.
				setCurrentTime();
			}
		} else {
			// A duration shorter than the reported time is raised to that time for the bar
			// maximum.
			int duration = mNexPlayer.getContentInfoInt(1);

			if (mSeekPoint < 0) {
				if (duration < time)
					duration = time;

				mSeekBar.setProgress(time);
				mSimpleSeekBar.setProgress(time);
				setTimeText(time);
			} else {
				// While a seek is queued the bars show the queued target, not the engine time.
				mSeekBar.setProgress(mSeekPoint);
				mSimpleSeekBar.setProgress(mSeekPoint);
				setTimeText(mSeekPoint);
			}

			mSeekBar.setMax(duration);
			mSimpleSeekBar.setMax(duration);
			
			// During an external download the secondary progress marks the end of the seekable
			// range, which also bounds user seeks.
			if (mCanStartDownload == 1) {
				try {
					long[] rangeTime = mNexPlayer.getSeekableRangeInfo();
					if (rangeTime != null) {
						mExternalPDBufferDuration = (int) rangeTime[1];
						mSeekBar.setSecondaryProgress(mExternalPDBufferDuration);
						mSimpleSeekBar.setSecondaryProgress(mExternalPDBufferDuration);
						Log.d("NexPlayerFragment", "update buffer duration: " + mExternalPDBufferDuration);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			
			} else {
				mSeekBar.setSecondaryProgress(mNexPlayer.getBufferStatus());
				mSimpleSeekBar.setSecondaryProgress(mNexPlayer.getBufferStatus());
			}
		}

		// The runnable is initialised with this call's time so the posted update uses it even if
		// onTime fires again before it runs.
		mHandler.post(new Runnable() {
			int msec = 0;

			public Runnable init(int msec) {
				this.msec = msec;
				return this;
			}

			@Override
			public void run() {
				if (isUseWebVTT) {
					mCaptionRendererForWebVTT.setVideoTimeInfo(msec);
				}
			}
		}.init(time));

		/* ====> processing program time ======= */
		NexPlayer.PROGRAM_TIME pTime = new NexPlayer.PROGRAM_TIME();
		// The program time is only logged.
		mNexPlayer.getProgramTime(pTime);
		Log.d("NexPlayerFragment", "programTime TAG : " + pTime.getTAG() + ", Offset : "
				+ pTime.getOffset());
	}

	/**
	 * Shows the live window width on both duration labels.
	 */
	private void setCurrentTime() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDurationView.setText(getTimeToString(mSeekbarMaxLength));
				mSimpleDurationView.setText("/" + getTimeToString(mSeekbarMaxLength));
			}
		});
	}

	@Override
	public void onProgramTime(NexPlayer player, String programTime, int offset) {
		Log.d("NexPlayerFragment", "onProgramTime ; " + programTime + ", offset : " + offset);
	}

	/**
	 * Reports an engine error once per cycle: shows a message chosen by error category, then stops
	 * or closes the engine and resets the controls on the handler.
	 */
	@Override
	public void onError(NexPlayer player, NexPlayer.NexErrorCode errorCode) {
		Log.e("NexPlayerFragment", "onError errorcode : " + errorCode);
		// A second error while the first is still being handled is ignored.
		if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_ONERROR) {
			return;
		}
		mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_ONERROR;

		// With a null code only the message is shown; nothing is stopped and the flow state stays
		// BEGINNING_OF_ONERROR.
		if (errorCode == null) {
			Log.d("NexPlayerFragment", "onError: Unknown");
			showErrorStatus("onError : Unknown Error!");
		} else {
			Log.d("NexPlayerFragment", "onError: 0x" + Integer.toHexString(errorCode.getIntegerCode()) + " (" + errorCode.getCategory() + "/" + errorCode.name() + ")");
			// the error category selects the message
			switch (errorCode.getCategory()) {
			// Categories outside this switch show no message but still stop or close below.
			case API:
			case BAD_STATE:
			case INTERNAL:
			case GENERAL:
				showErrorStatus("An internal error occurred while attempting to open the media: "
							+ errorCode.name());
				break;
			case NOT_SUPPORTED:
				showErrorStatus("The content cannot be played back because it uses a feature which is not supported by NexPlayer.\n\n("
							+ errorCode.getDesc() + ")");
				break;
			case MEDIA_SOURCE:
				showErrorStatus("The content cannot be played back for the following reason:\n\n"
							+ errorCode.getDesc());
				break;
			case SYSTEM:
				showErrorStatus("SYSTEM has the problem\n\n(" + errorCode.name() + ")");
				break;
			case CONTENT_FORMAT:
				showErrorStatus("The content cannot be played back, probably because of an error in"
							+ " the format of the content"
							+ " (0x"
							+ Integer.toHexString(errorCode.getIntegerCode())
							+ ": " + errorCode.name() + ").");
				break;
			case PROTOCOL:
				showErrorStatus("The content cannot be played back because of a protocol error.  "
							+ "This may be due to a problem with the network or a problem with "
							+ "the server you are trying to access.  Trying again later "
							+ "may resolve the problem.\n\n("
							+ errorCode.name() + ")");
				break;
			case NETWORK:
				showErrorStatus("The content cannot be played back because of a problem with"
							+ " the network.  This may be temporary, and trying again later may"
							+ " resolve the problem.\n\n("
							+ errorCode.getDesc() + ")");
				break;
			case AUTH:
				showErrorStatus("You are not authorized to view this content, or it was not"
						+ " possible to verify your authorization, for the following reason:\n\n"
						+ errorCode.getDesc());
				break;
			case DOWNLOADER:
				showErrorStatus("Download has the problem\n\n(" + errorCode.name() + ")");
				break;
			case VMDRM:
				showErrorStatus("VMDRM has the problem\n\n(" + errorCode.name() + ")");
				break;
			default:
				break;
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Playing or paused engines are stopped, and the stop completion closes them
					// and sets END_OF_ONERROR; other states close here directly.
					int state = mNexPlayer.getState();
					if (state == NexPlayer.NEXPLAYER_STATE_PLAY
							|| state == NexPlayer.NEXPLAYER_STATE_PAUSE) {
						mNexPlayer.stop();
					} else {
						mNexPlayer.close();
						mPlayerState = PLAYER_FLOW_STATE.END_OF_ONERROR;
					}
					mVideoRendererView.clearCanvas();

					mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
					mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
					mSeekBar.setProgress(0);
					mSimpleSeekBar.setProgress(0);
					setTimeText(0);

					// Clears both busy flags so later seeks are sent instead of queued.
					mIsSeeking = false;
					mIsBuffering = false;
				}
			});
		}
	}

	/**
	 * Posts the message and also hides the buffer indicator.
	 */
	private void showErrorStatus(final String error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mErrorView.setText(error);
				mErrorView.setVisibility(View.VISIBLE);
				clearBufferStatus();

				Log.e("NexPlayerFragment", "showErrorStatus end");
			}
		});
	}

	@Override
	public void onSignalStatusChanged(NexPlayer nexplayer, int changed, int strength) { }

	@Override
	public void onStateChanged(NexPlayer mp, int state, int substate) { }

	@Override
	public void onRecordingErr(NexPlayer nexplayer, int errCode) { }

	@Override
	public void onRecordingEnd(NexPlayer nexplayer, int recordingID) { }

	@Override
	public void onRecording(NexPlayer nexplayer, int recordingID, int recTime) { }

	@Override
	public void onTimeshiftErr(NexPlayer nexplayer, int errCode) { }

	@Override
	public void onTimeshift(NexPlayer nexplayer, int recordingID, int recTime) { }

	/**
	 * Completion of asynchronous engine commands; open, start, stop and seek each drive the next
	 * step of the playback cycle.
	 */
	@Override
	public void onAsyncCmdComplete(NexPlayer mp, final int command,
								   final int result, final int param1, final int param2
	) {
		Log.e("NexPlayerFragment", "onAsyncCmdComplete : command : " + command + ", result : " + result);
		switch (command) {

			// open
			case 1:
			// Open completion. On success it reads duration and content info, lays out the
			// controls, and starts playback; on failure it shows the title and routes the code to
			// onError.
			case 2:

				mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;
				Log.d("NexPlayerFragment", "onAsyncCmdComplete called mp: " + mp + " cmd: " + command + " result: " + result);

				mIsEnginOpen = true;

				if (result == 0) {

					// A negative duration marks live content.
					final int duration = mNexPlayer
							.getContentInfoInt(1);

					mContentInfo = mNexPlayer.getContentInfo();

					// a negative duration means a live stream
					if (duration < 0)
						mIsLive = true;


					// Lays out controls only after mIsLive is known, since live content hides seek
					// controls.
					setControllerVisibility();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// The bandwidth cap, title, bar maximum, labels and info text are
								// set on the handler; any throwable there is printed so the start
								// below still happens.
								setBandWidth();

								mTitleView.setText(getCurrentTitle());

								mSeekBar.setMax(duration);
								mSimpleSeekBar.setMax(duration);

								mDurationView.setText(getTimeToString(duration));
								mSimpleDurationView.setText("/"
										+ getTimeToString(duration));

								setCurrentInfo();

								// Media type 1 is audio only: album art and ID3 lyrics are shown
								// instead of video.
								if (mContentInfo.mMediaType == 1) {
									setAlbumImage();
									setLyric();
								} else {
									mImageView.setVisibility(View.INVISIBLE);
									mLyricView.setText("");
								}

							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					});

					// When the fragment has no focus the start is deferred; onResume or
					// onHiddenChanged later starts from the seek bar position.
					if (mIsFocus) {
						// A saved position wins over the seek bar, so a definition switch or a
						// resumed program continues where it was.
						if(mLastPlayedTime > 0) {
							mNexPlayer.start(mLastPlayedTime);
						} else {
							mNexPlayer.start(mSeekBar.getProgress());
						}
					} else
						mNeedResume = true;

				} else {

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mTitleView.setText(getCurrentTitle());
						}
					});

					onError(mp, NexPlayer.NexErrorCode.fromIntegerValue(result));
				}

				break;


			// start
			case 5:
			// Start completion: clears the buffer indicator and resets engine properties 2000,
			// 2001 and 2002; 2001 and 2002 are the ones the DORBY spinners set, so their choices
			// do not carry over to new content.
			case 6:

				mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;
				clearBufferStatus();
				mNexPlayer.setProperties(2000, 20);
				mNexPlayer.setProperties(2001, 0);
				mNexPlayer.setProperties(2002, 0);

				// Successful streams are moved to the end of the URL history and the pause icon is
				// shown.
				if (result == 0) {
					if (mIsStreaming) {
						checkOverlabData(mCurrentPath);
						saveUrl(mCurrentPath);
					}

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
							mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
						}
					});
				} else {
					onError(mp, NexPlayer.NexErrorCode.fromIntegerValue(result));
				}

				// An error handled just above has changed the state, so only a clean start reaches
				// END_OF_COMPLETE.
				if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE) {
					mPlayerState = PLAYER_FLOW_STATE.END_OF_COMPLETE;
				}
				break;


			// stop
			case 8:

				// Stop completion: after an error the engine is closed; with a path set playback
				// restarts with it; with no path the engine and AL factory are closed and
				// released.
				if(mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_ONERROR) {

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mTimedMetaTextView.setText("");

							mNexPlayer.close();

							mPlayerState = PLAYER_FLOW_STATE.END_OF_ONERROR;
						}
					});

				} else if (mCurrentPath != null) {

					// This is the restart path used by definition switches, updateArguments and
					// the previous/next buttons, which set mCurrentPath and then stop.
					resetPlayer();

					System.gc();

					startPlay();

				} else {

					// Reached after releasePlayer or onEndOfContent cleared the path.
					mPlayerState = PLAYER_FLOW_STATE.FINISH_ACTIVITY;

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mNexPlayer.close();
							mNexPlayer.release();

							mNexALFactory.release();
						}
					});
				}
				break;

			// seek
			case 11:

				Log.e("NexPlayerFragment", "onAsyncCmdComplete mSeekPoint : "
					+ mSeekPoint
					+ " mIsSeeking : "
					+ mIsSeeking
					+ " mIsBuffering : "
					+ mIsBuffering
					+ " , mNexPlayer.getState() : "
					+ mNexPlayer.getState());

				// Seek completion. A target queued meanwhile is sent now; a playing engine is
				// paused first with mNeedResume set, so the next completion resumes it. Example: a
				// drag to 30000 during a seek to 10000 pauses, seeks to 30000, and resumes when
				// that completes.
				if (mSeekPoint > -1) {
					if (mNexPlayer
							.getState() == 3) {
						mNexPlayer.pause();
						mNeedResume = true;
					}
					Log.e("final", " final Value: " + mSeekPoint);
					mNexPlayer.seek(mSeekPoint);
					mSeekPoint = -1;

				} else {

					// When paused, the bars and labels are synced to the actual position before
					// resume.
					if (mNexPlayer
							.getState() == 4) {
						mSeekBar.setProgress(mNexPlayer.getCurrentPosition());
						mSimpleSeekBar.setProgress(mNexPlayer.getCurrentPosition());
						setTimeText(mNexPlayer.getCurrentPosition());

						if (mNeedResume) {
							if (mIsFocus)
								mNexPlayer.resume();
							mNeedResume = false;
						}
						// Clearing this lets the next seek go straight to the engine.
						mIsSeeking = false;
					} else if (mIsHeadsetRemoved) {

						// A headset unplug during the seek pauses playback now.
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								mNexPlayer.pause();
								mPlayPauseButton
										.setBackgroundResource(R.drawable.ic_media_play);
								mSimplePlayPauseButton
										.setBackgroundResource(R.drawable.ic_media_play);

								mIsHeadsetRemoved = false;
							}
						});

					} else {
						if (mNeedResume) {
							if (mIsFocus)
								mNexPlayer.resume();
							mNeedResume = false;
						}
						mIsSeeking = false;
					}
				}

				break;

			// Refreshes content info and resumes if a resume was deferred and the fragment has
			// focus.
			case 49:

				mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;
				mContentInfo = mNexPlayer.getContentInfo();
				if (mNeedResume && mIsFocus)
					mNexPlayer.resume();
				mNeedResume = false;

				if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE) {
					mPlayerState = PLAYER_FLOW_STATE.END_OF_COMPLETE;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Title priority: program title from onProgramChanged, then the "content_name" argument, else
	 * empty.
	 */
	private String getCurrentTitle() {
		String title = "";
		if (!TextUtils.isEmpty(mTitleName)) {
			title = mTitleName;
		} else if (mPlayArgs != null) {
			title = mPlayArgs.getString("content_name");
			if (!TextUtils.isEmpty(title)) {
				return title;
			} else {
				title = "";
			}
		}

		return title;
	}

	private String getCurrentPathTitle() {
		String title = "";

		int index = mCurrentPath.lastIndexOf("/");

		if (index > 0) {
			title = mCurrentPath.substring(index + 1, mCurrentPath.length());
		} else {
			title = mCurrentPath;
		}

		return title;
	}

	/**
	 * Formats ms as m:ss padded to two digits, with hours only when present. 65000 gives "01:05";
	 * 3725000 gives 62 minutes and 5 seconds, then 1 hour 2 minutes, "1:02:05". Negative input is
	 * not guarded.
	 */
	public static String getTimeToString(int nTime) {

		int hour = 0;

		int minute = (nTime / 1000 / 60);
		int second = (nTime / 1000 % 60);

		if (minute >= 60) {
			hour = (minute / 60);
			minute -= (hour * 60);
		}

		String strPaddingmM = "";
		String strPaddingsS = "";

		if (minute < 10)
			strPaddingmM = "0";
		if (second < 10)
			strPaddingsS = "0";

		String strTime;

		if (hour >= 1)
			strTime = hour + ":" + strPaddingmM + minute + ":" + strPaddingsS
					+ second;
		else
			strTime = strPaddingmM + minute + ":" + strPaddingsS + second;

		return strTime;
	}

	private void setAlbumImage() {
		Log.d("NexPlayerFragment", " setAlbum");

		// Falls back to the audio skin when there is no ID3 tag, no picture or undecodable picture
		// data; in every case the image becomes visible.
		if (mContentInfo.mID3Tag != null) {
			NexID3TagPicture picture = mContentInfo.mID3Tag.getPicture();
			if (picture != null) {
				Bitmap bm = BitmapFactory.decodeByteArray(
						picture.getPictureData(), 0,
						picture.getPictureData().length);

				if (bm != null)
					mImageView.setImageBitmap(bm);
				else
					mImageView
							.setImageResource(R.drawable.audio_skin2);

				Log.d("NexPlayerFragment", " check  image ");

				mImageView.setVisibility(View.VISIBLE);
			}

			else {
				mImageView
						.setImageResource(R.drawable.audio_skin2);
				mImageView.setVisibility(View.VISIBLE);
			}
		} else {
			mImageView
					.setImageResource(R.drawable.audio_skin2);
			mImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Changes the image only when the timed metadata has picture bytes; if decoding fails,
	 * setImageBitmap(null) clears the image.
	 */
	private void setTimeMetaImage() {
		NexID3TagPicture picture = mTimedMeta.getPicture();
		if (picture != null && picture.getPictureData() != null) {
			Log.d("NexPlayerFragment",
					"onTimedMetaRenderRender() TEST PICTURE Size :"
							+ picture.getPictureData().length);
			Bitmap bm = BitmapFactory.decodeByteArray(picture.getPictureData(), 0,
					picture.getPictureData().length);
			mImageView.setImageBitmap(bm);
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setBackgroundColor(Color.TRANSPARENT);
			mImageView.requestLayout();
		}
	}

	/**
	 * Shows artist, title, album and lyrics from the ID3 tag; if any of these four frames is
	 * absent the exception handler leaves the lyric view blank.
	 */
	private void setLyric( ) {
		try {
			if(mContentInfo.mID3Tag != null){
				String strInfo = "";
				NexID3TagText text;

				text = mContentInfo.mID3Tag.getArtist();
				// Each frame is decoded with the charset chosen from its encoding type.
				String str = new String(text.getTextData(), 0, text.getTextData().length, getTextEncodingType(text.getEncodingType()));
				strInfo += str + "\n";

				text = mContentInfo.mID3Tag.getTitle();
				str = new String(text.getTextData(), 0, text.getTextData().length, getTextEncodingType(text.getEncodingType()));
				strInfo += str + "\n";

				text = mContentInfo.mID3Tag.getAlbum();
				str = new String(text.getTextData(), 0, text.getTextData().length, getTextEncodingType(text.getEncodingType()));
				strInfo += str + "\n\n";

				text = mContentInfo.mID3Tag.getLyric();
				str = new String(text.getTextData(), 0, text.getTextData().length, getTextEncodingType(text.getEncodingType()));
				strInfo += str;

				mLyricView.setText(strInfo);

				// The lyric area is sized to a square of the album image width and scrolled back
				// to the top.
				if(text != null){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							mImageView.getWidth(), mImageView.getWidth() );
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					mLyricScrollView.setLayoutParams(params);
					mLyricScrollView.scrollTo(0, 0);
					mLyricScrollView.requestLayout();
					mLyricView.setWidth(mImageView.getWidth());
				}
			}
			else
				mLyricView.setText("");

		} catch(Exception e) {
			mLyricView.setText("");
		}
	}

	/**
	 * Encoding type 1 is decoded as UTF-16, 32 as UTF-16LE, anything else as UTF-8.
	 */
	public String getTextEncodingType(int eType){
		if(eType == 1)
			return new String("UTF-16");
		else if(eType == 32)
			return new String("UTF-16LE");
		return new String("UTF-8");
	}

	/**
	 * Lays out the controls for the opened content. Posted runnables run in order, so the live
	 * settings in the later block override the button visibilities set earlier.
	 */
	private void setControllerVisibility() {

		mHandler.post(new Runnable() {
			@Override
			public void run() {

				// Portrait shows only the simple controller, landscape the info bar and full
				// controller.
				switch (mActivity.getResources().getConfiguration().orientation) {
					case Configuration.ORIENTATION_PORTRAIT:

						mInfoLayout.setVisibility(View.INVISIBLE);
						mFullControllerLayout.setVisibility(View.INVISIBLE);
						mSimpleControllerLayout.setVisibility(View.VISIBLE);
						break;
					case Configuration.ORIENTATION_LANDSCAPE:

						mInfoLayout.setVisibility(View.VISIBLE);
						mFullControllerLayout.setVisibility(View.VISIBLE);
						mSimpleControllerLayout.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
				}

				if (mActivity instanceof MediaDetailFragmentActivity) {
					((MediaDetailFragmentActivity) mActivity).showPoster(false);
				}

				// Live content hides both seek layouts, close, settings, rewind and fast forward;
				// on-demand content shows close, settings and the definition selector.
				if (mIsLive) {

					mSeekLayout.setVisibility(View.GONE);
					mSimpleSeekLayout.setVisibility(View.INVISIBLE);

					mCloseView.setVisibility(View.INVISIBLE);
					mSettingView.setVisibility(View.INVISIBLE);
					mFastForwardButton.setVisibility(View.INVISIBLE);
					mRewindButton.setVisibility(View.INVISIBLE);
				} else {
					mCloseView.setVisibility(View.VISIBLE);
					mSettingView.setVisibility(View.VISIBLE);
					mDefinitionView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Local files show all four transport buttons.
		if (!mIsStreaming) {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPreviousButton.setVisibility(View.VISIBLE);
					mRewindButton.setVisibility(View.VISIBLE);
					mFastForwardButton.setVisibility(View.VISIBLE);
					mNextButton.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// Streams with a playlist and no external download show previous and next; live
			// streams also get the go-to-live button and lose rewind and fast forward.
			if (mNxbWholeList != null && !mUseExternalPD) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPreviousButton.setVisibility(View.VISIBLE);
						mRewindButton.setVisibility(View.VISIBLE);
						mFastForwardButton.setVisibility(View.VISIBLE);
						mNextButton.setVisibility(View.VISIBLE);

						if (mIsLive) {
							mGoToLiveButton.setVisibility(View.VISIBLE);
							mRewindButton.setVisibility(View.INVISIBLE);
							mFastForwardButton.setVisibility(View.INVISIBLE);
						}
					}
				});
			} else {
				// Single streams hide previous and next.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPreviousButton.setVisibility(View.INVISIBLE);
						mRewindButton.setVisibility(View.VISIBLE);
						mFastForwardButton.setVisibility(View.VISIBLE);
						mNextButton.setVisibility(View.INVISIBLE);

						if (mIsLive) {
							mGoToLiveButton.setVisibility(View.VISIBLE);
							mRewindButton.setVisibility(View.INVISIBLE);
							mFastForwardButton.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		}

	}

	/**
	 * Posted, so engine callbacks may call it; the text is replaced on every call.
	 */
	private void showBufferStatus(final String data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				mProgressLayout.setVisibility(View.VISIBLE);
				mProgressLayout.requestLayout();

				mProgressTextView.setText(data);
			}
		});
	}

	/**
	 * Uses GONE, so the indicator takes no layout space.
	 */
	private void clearBufferStatus() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressLayout.setVisibility(View.GONE);
				mProgressLayout.requestLayout();
			}
		});
	}

	@Override
	public void onRTSPCommandTimeOut(NexPlayer mp) {}

	@Override
	public void onPauseSupervisionTimeOut(NexPlayer mp) {}

	@Override
	public void onDataInactivityTimeOut(NexPlayer mp) {}

	@Override
	public void onBufferingBegin(NexPlayer mp) {

		Log.e("NexPlayerFragment", "onBufferingBegin");

		// While this flag is set, seeks are queued in mSeekPoint.
		mIsBuffering = true;
		showBufferStatus(getResources().getString(R.string.buffer_start));

	}

	/**
	 * Clears the buffering state, replays a queued seek, then restarts or stops the engine when
	 * the URL it played before differs from mCurrentPath.
	 */
	@Override
	public void onBufferingEnd(NexPlayer mp) {

		mIsBuffering = false;
		clearBufferStatus();
		Log.e("NexPlayerFragment", "onBufferingEnd");

		if (mSeekPoint > -1) {

			// As in the seek completion: pause first and resume when that seek completes.
			if (mNexPlayer.getState() == 3) {
				mNexPlayer.pause();
				mNeedResume = true;
			}
			Log.e("final", " final Value: " + mSeekPoint);
			mNexPlayer.seek(mSeekPoint);
			mSeekPoint = -1;

		}

		// restart or stop only when the url differs from the one played before
		if (mPreviousPlayArgs == null
				|| TextUtils.isEmpty(mPreviousPlayArgs.getString("theSimpleUrl"))
				|| !mPreviousPlayArgs.getString("theSimpleUrl").equals(
				mCurrentPath)) {
			ArrayList<HLSDefinitionInfo> hlsInfoList = mPlayArgs.getParcelableArrayList("hls_profile_list");

			// On the default definition a different URL means new content: states 0, 1 and 2 reset
			// and start, states 3 and 4 stop and the stop completion restarts.
			if (mCurrentDefinition.equalsIgnoreCase(getResources().getString(R.string.str_default))) {
				if (mNexPlayer.getState() == 1 || mNexPlayer.getState() == 0 || mNexPlayer.getState() == 2) {

					resetPlayer();
					startPlay();

				} else if (mNexPlayer.getState() == 3 || mNexPlayer.getState() == 4) {
					mNexPlayer.stop();
				}
			} else {

				// On another definition a path that is one of the bundle's HLS profile paths is
				// the user's own switch and is left alone. After switching to a profile,
				// theSimpleUrl differs from mCurrentPath but the path is found here, so nothing
				// restarts.
				if (hlsInfoList != null && hlsInfoList.size() > 0) {
					boolean findCurrentPath = false;
					for (HLSDefinitionInfo entry : hlsInfoList) {
						if (mCurrentPath.equalsIgnoreCase(entry.getHLSPath())) {
							findCurrentPath = true;
							break;
						}
					}
					if (!findCurrentPath) {
						if (mNexPlayer.getState() == 1 || mNexPlayer.getState() == 0 || mNexPlayer.getState() == 2) {
							resetPlayer();
							startPlay();
						} else if (mNexPlayer.getState() == 3 || mNexPlayer.getState() == 4) {
							mNexPlayer.stop();
						}
					}
				}
				else if (mNexPlayer.getState() == 1 || mNexPlayer.getState() == 0 || mNexPlayer.getState() == 2) {

					resetPlayer();
					startPlay();

				} else if (mNexPlayer.getState() == 3 || mNexPlayer.getState() == 4) {
					mNexPlayer.stop();
				}
			}
			// The bundle itself, not a copy, is recorded as handled.
			mPreviousPlayArgs = mPlayArgs;
		}
	}

	@Override
	public void onBuffering(NexPlayer player, int progress_in_percent) {
		// Progress text is shown only between onBufferingBegin and onBufferingEnd.
		if ( mIsBuffering ) {
			showBufferStatus(getResources().getString(R.string.buffer_ing) + progress_in_percent + getResources().getString(R.string.buffer_percent));
		}
	}

	@Override
	public void onAudioRenderPrepared(NexPlayer nexplayer) {

	}

	@Override
	public void onAudioRenderCreate(NexPlayer nexplayer, int samples, int channels) {
		Log.e("NexPlayerFragment", "onAudioRenderCreate");
		// onStatusReport waits for this before switching the audio-only or AV layout.
		mAudioInitEnd = true;
	}

	@Override
	public void onAudioRenderDelete(NexPlayer nexplayer) {

	}

	@Override
	public void onVideoRenderPrepared(NexPlayer nexplayer) {

	}

	@Override
	public void onVideoRenderCreate(NexPlayer player, int width, int height,
			Object buffer) {

	}

	@Override
	public void onVideoRenderDelete(NexPlayer player) {

	}

	@Override
	public void onVideoRenderRender(NexPlayer player) {

	}

	/**
	 * Turns a captured frame into a 100x75 thumbnail shown for five seconds.
	 */
	@Override
	public void onVideoRenderCapture(NexPlayer player, int width, int height, int pixelbyte, Object rgbBuffer) {
		// 2 bytes per pixel means RGB_565, anything else ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap( width, height,  ( pixelbyte==2 ) ?Bitmap.Config.RGB_565 :Bitmap.Config.ARGB_8888 );
		ByteBuffer RGBBuffer = (ByteBuffer)rgbBuffer;
		
		// An empty buffer only shows whatever the thumbnail view already holds.
		if ( RGBBuffer.capacity() > 0 ) {
			RGBBuffer.asIntBuffer();
			bitmap.copyPixelsFromBuffer( RGBBuffer );

			if ( bitmap != null ) {
				// The full-size bitmap is recycled once the thumbnail is made.
				final Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(bitmap, 100, 75, true);
				bitmap.recycle();
				mHandler.post( new Runnable() {
					@Override
					public void run() {
						mThumbnailView = (ImageView)mRootView.findViewById(R.id.thumnailView);
						mThumbnailView.setImageBitmap(thumbnailBitmap);
						mThumbnailView.setEnabled(true);
						mThumbnailView.setVisibility(View.VISIBLE);
						mThumbnailView.requestLayout();
					} 
				});
				// hide the thumbnail again after five seconds
				final Timer timer = new Timer();
				// A one-shot Timer hides the thumbnail after 5000 ms and cancels itself.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						mHandler.post( new Runnable() {
							@Override
							public void run() {
								mThumbnailView.setVisibility(View.INVISIBLE);
							} 
						} );
					}
				}, 5000);
			}
		} else {
			mHandler.post( new Runnable() {
				@Override
				public void run() {
					mThumbnailView.setVisibility(View.VISIBLE);
					mThumbnailView.requestLayout();
				} 
			});
		}
	}

	@Override
	public void onTextRenderInit(NexPlayer player, int numTracks) {

	}

	/**
	 * Routes each caption sample to its renderer by text type; rendering always happens on the
	 * handler, and the values it needs are captured in finals first.
	 */
	@Override
	public void onTextRenderRender(NexPlayer nexplayer, int trackIndex, final NexClosedCaption textInfo) {
		int textType = textInfo.getTextType();

		// Kept so other code can see the kind of the latest sample.
		m_currentCaptionType = textType;

		// Types 20 and 21 go to the CEA-608 renderer only in caption mode 0; rendering also marks
		// the CEA-608 channel as present for the subtitle chooser.
		if ( textType == 20 || textType == 21 ) {
			Runnable runnable = new Runnable() {
				public void run() {
					if ( mCaptionMode == 0 ) {
						mCEA608Renderer.SetData(textInfo);
						mCEA608Renderer.invalidate();
						mNoti608Channel = true;
					}	
				}
			};
			mHandler.post(runnable);
		} else if ( textType == 17 ) {
			// Type 17 carries CEA-708 bytes; they feed the shared EIA-708 parser, and the view
			// redraws only in caption mode 1 when parsing succeeds.
			final byte[] byteData = textInfo.mCEA708Data;
			final int ServiceNO = textInfo.mCEA708ServiceNO;
			final int DataLen = textInfo.mCEA708Len;

			Runnable runnable = new Runnable() {
				public void run() {
					mCEA708Renderer.setEIA708CC(mEIA708CC);
					if ( mEIA708CC.SetSourceByteStream(ServiceNO, byteData, DataLen) == true ) {
						if ( mCaptionMode == 1 ) {
							Log.d("NexPlayerFragment", "CEA708:JAVA invalidate()" );
							mCEA708Renderer.invalidate();
							mCEA708Renderer.setValidateUpdate(true);
						}
					}
				}
			};
			mHandler.post(runnable);
		} else if ( textType == 32 ) {
			// Type 32 is handled as 3GPP timed text; its text box is stored and the output layout
			// recomputed so the box is scaled onto the screen.
			final NexClosedCaption data3GPPTT = textInfo;
			Runnable runnable = new Runnable() {
				public void run() {
					mCaptionRendererFor3GPP.setData(data3GPPTT);
					mCaptionRendererFor3GPP.invalidate();
				}
			};
			mHandler.post(runnable);
			
			timedtextRegion = textInfo.getTextboxCoordinatesFor3GPPTT();
			if ( isUse3GPPTT != true )
				isUse3GPPTT = true;
			setPlayerOutputPosition(mScaleMode);
		} else if ( textType == 37 || textType == 5 ) {
			// Types 37 and 5 use the timed-text renderer as TTML; the layout is recomputed only
			// while its scale ratio is still -1.
			final NexClosedCaption dataTTML = textInfo;
			Runnable runnable = new Runnable() {
				public void run() {
					mCaptionRendererFor3GPP.setData(dataTTML);
					mCaptionRendererFor3GPP.invalidate();		        
				}
			};
			mHandler.post(runnable);
			if ( isUseTTML != true )
				isUseTTML = true;
			if ( mCaptionRendererFor3GPP.getScaleRatio() == -1.0f)
					setPlayerOutputPosition(mScaleMode);
		} else if ( textType == 48 ) {
			// Type 48 goes to the WebVTT renderer, which also receives the playback time from
			// onTime.
			final NexClosedCaption dataWebVTT = textInfo;
			Runnable runnable = new Runnable() {
				public void run() {
					mCaptionRendererForWebVTT.setData(dataWebVTT);
					mCaptionRendererForWebVTT.invalidate();
				}
			};
			mHandler.post(runnable);
			if ( isUseWebVTT != true ) 
				isUseWebVTT = true;
		} else {
			// Other types are plain text decoded with the preset encoding; null data shows an
			// empty line, and a bad charset name leaves the text null.
			String strText = null;
			if ( textInfo.getTextData() == null ) {
				strText = "";
			} else {
				try {
					if ( textInfo.getEncodingType() == 0 ) {
						strText = new String(textInfo.getTextData(), 0, textInfo.getTextData().length, mTextEncodingPreset);
						Log.d("NexPlayerFragment", "SMI : encoding :" + textInfo.getEncodingType() + "cap:" + strText);
					} else {
						strText = new String(textInfo.getTextData(), 0, textInfo.getTextData().length, mTextEncodingPreset );		        	        
						Log.d("NexPlayerFragment", "SMI : encoding :" + textInfo.getEncodingType() + "cap:" + strText );
					}            		        	

				} catch (UnsupportedEncodingException e1) {
					Log.d("NexPlayerFragment", "SMI : UnsupportedEncodingException" );
					e1.printStackTrace();        	
				}
			}
			mSubtitleName = strText;

			Runnable runnable = new Runnable() {
				public void run() {
					mSubtitleView.setText(mSubtitleName);
				}
			};

			mHandler.post(runnable);		
		}		
	}

	/**
	 * Merges a timed ID3 sample into mTimedMeta and shows its lyrics, picture, text frame and
	 * extra data on the handler.
	 */
	@Override
	public void onTimedMetaRenderRender(NexPlayer player, NexID3TagInformation TimedMeta) {
		Log.d("NexPlayerFragment", " onTimedMetaRenderRender is called...  "); 
		NexID3TagText title = null;
		NexID3TagPicture picture = null;

		// The first sample is kept itself; later samples only add non-null frames through
		// setTimeData.
		if(mTimedMeta == null)
			mTimedMeta = TimedMeta;

		setTimeData(title, TimedMeta, picture);

		// Artist, title and album are joined with newlines and shown with the lyric; any throwable
		// is printed.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					String strInfo = "";
					NexID3TagText text = mTimedMeta.getArtist();
					String str = "";
					if(text!= null && text.getTextData()!=null){
						str = new String(text.getTextData(), 0, text.getTextData().length, getTextEncodingType(text.getEncodingType()));
						strInfo = strInfo + str + "\n";
					}
					
					text = mTimedMeta.getTitle();
					if(text!= null && text.getTextData()!= null){
						str = new String(text.getTextData(), 0, text.getTextData().length, getTextEncodingType(text.getEncodingType()));		
						strInfo = strInfo + str + "\n";	        	
					}
					
					text = mTimedMeta.getAlbum();
					if(text!= null && text.getTextData()!=null){
						str = new String(text.getTextData(), 0, text.getTextData().length, getTextEncodingType(text.getEncodingType()));
						strInfo = strInfo + str;
					}

					text = mTimedMeta.getLyric();	    		
					if(text != null){
						str = new String(text.getTextData(), 0, text.getTextData().length, getTextEncodingType(text.getEncodingType()));
						strInfo = strInfo + str;
						mLyricTextView.setText(strInfo);
					}
					else{
						mLyricTextView.setText(strInfo);
					}    

					setTimeMetaImage();

					text = mTimedMeta.getPrivateFrame();

					if(text != null ){
						String strPrivateFrame = new String(text.getTextData(), 0, text.getTextData().length, getTextEncodingType(text.getEncodingType()));
						Log.d("NexPlayerFragment","PRIVATE FRAME:" + strPrivateFrame );							
					}

					text = mTimedMeta.getText();

					if(text != null ){
						String strTextFrame = new String(text.getTextData(), 0, text.getTextData().length, getTextEncodingType(text.getEncodingType()));
						Log.d("NexPlayerFragment","TEXT FRAME:" + strTextFrame );
						mTimedMetaTextView.setText(strTextFrame);
					}

					// Each extra entry overwrites the text view, so the last entry stays visible.
					ArrayList<NexID3TagText> arrExtraData = mTimedMeta.getArrExtraData();
					if(arrExtraData != null){
						for(int i=0; i<arrExtraData.size(); i++){
							NexID3TagText ID3ExtraData;
							ID3ExtraData = arrExtraData.get(i);
							Log.d("NexPlayerFragment", "onTimedMetaRenderRender() arrExtraData : " + i);

							String getExtraData = new String(ID3ExtraData.getTextData(), 0, ID3ExtraData.getTextData().length, getTextEncodingType(ID3ExtraData.getEncodingType()));
							String getExtraDataID = new String(ID3ExtraData.getExtraDataID(), 0, ID3ExtraData.getExtraDataID().length, getTextEncodingType(ID3ExtraData.getEncodingType()));
							if(getExtraData != null && getExtraDataID != null){
								strInfo = String.format("getExtraDataID : " + getExtraDataID + " getExtraData : " + getExtraData);
								if(mTimedMetaTextView != null){
									mTimedMetaTextView.setText(strInfo);
									Log.d("NexPlayerFragment", "onTimedMetaRenderRender() getExtraDataID : " + getExtraDataID + " getExtraData : " + getExtraData + " encodingType : " + ID3ExtraData.getEncodingType());
								}else{
									Log.d("NexPlayerFragment", "onTimedMetaRenderRender() mTimedMetaTextView is null");
								}
							}
						}	
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		};
		mHandler.post(runnable);

		Log.d("NexPlayerFragment", "---->> onTimedMetaRenderRender() END!");
	}

	/**
	 * Copies every non-null frame of TimedMeta into mTimedMeta, so frames missing from a sample
	 * keep their earlier values; the title and picture parameters are overwritten before use.
	 */
	private void setTimeData(NexID3TagText title, NexID3TagInformation TimedMeta,NexID3TagPicture picture ){
		NexID3TagText text = null;
		title = TimedMeta.getTitle();
		if(title != null)
			mTimedMeta.setTitle(title);

		text = TimedMeta.getAlbum();
		if(text != null)
			mTimedMeta.setAlbum(text);

		text = TimedMeta.getArtist();
		if(text != null)
			mTimedMeta.setArtist(text);	  

		text = TimedMeta.getDate();
		if(text != null)
			mTimedMeta.setDate(text);

		text = TimedMeta.getSessionInfo();
		if(text != null)
			mTimedMeta.setSessionInfo(text);

		text = TimedMeta.getTrackNumber();
		if(text != null)
			mTimedMeta.setTrackNumber(text);

		text = TimedMeta.getYear();
		if(text != null)
			mTimedMeta.setYear(text);

		text = TimedMeta.getLyric();	
		if(text != null)
			mTimedMeta.setLyric(text);

		text = TimedMeta.getComment();
		if(text != null)
			mTimedMeta.setComment(text);

		text = TimedMeta.getText();
		if(text != null)
			mTimedMeta.setText(text);

		picture = TimedMeta.getPicture();
		if(picture != null)
			mTimedMeta.setPicture(picture);

		text = TimedMeta.getPrivateFrame();
		if(text != null)
			mTimedMeta.setPrivateFrame(text);

		ArrayList<NexID3TagText> arrExtraData = TimedMeta.getArrExtraData();
		if(arrExtraData != null)
			mTimedMeta.setArrExtraData(arrExtraData);
	}

	/**
	 * Handles status message 9: refreshes content info and duration, the info text and the layout
	 * for the media type; other messages are only logged.
	 */
	@Override
	public void onStatusReport(NexPlayer player, final int msg, final int param1) {

		Log.d("NexPlayerFragment", "onStatusReport msg : " + msg + " , param1 : " + param1 );

		if(msg == 9) {
			mContentInfo = mNexPlayer.getContentInfo();

			// Live content keeps its range-based seek bars from onTime.
			if ( mIsLive == false ) {
				mHandler.post( new Runnable() {
					public void run() {
						mSeekBar.setMax(mContentInfo.mMediaDuration);
						mSimpleSeekBar.setMax(mContentInfo.mMediaDuration);

						mDurationView.setText(getTimeToString(mContentInfo.mMediaDuration));
						mSimpleDurationView.setText("/" + getTimeToString(mContentInfo.mMediaDuration));
					}
				});
			}


			setCurrentInfo();

			if ( mIsVideoVisible )
			{
				// Original size depends on the video size, so it is recomputed here.
				if ( mScaleMode == 1 )
					setPlayerOutputPosition(mScaleMode);
				// Audio only: the video surface is cleared, the black screen and album art shown,
				// and active caption renderers brought in front of them.
				if ( mContentInfo.mMediaType == 1 && mAudioInitEnd) {	//	audio only
					Log.d("NexPlayerFragment", "---> onStatusReport: mMediaType=" + mContentInfo.mMediaType + ". AUDIO ONLY.");
					mHandler.post( new Runnable() {
						@Override
						public void run() {
							mVideoRendererView.clearCanvas();
							mBlackScreen.setVisibility(View.VISIBLE);
							mBlackScreen.requestLayout();
							mImageView.setVisibility(View.VISIBLE);
							mImageView.requestLayout();

							if ( mCaptionMode == 0 )
								mCEA608Renderer.bringToFront();
							if ( mCaptionMode == 1 )
								mCEA708Renderer.bringToFront();
							if ( isUse3GPPTT == true )
								mCaptionRendererFor3GPP.bringToFront();
							if ( isUseTTML == true )
								mCaptionRendererFor3GPP.bringToFront();
							if ( isUseWebVTT == true )
								mCaptionRendererForWebVTT.bringToFront();
						}
					});
				} else if ( mContentInfo.mMediaType == 3 && mAudioInitEnd) {	//	audio & video
					// Audio with video hides the black screen only once both renderers are ready.
					boolean bVideoInitEnd = false;
					if ( mVideoRendererView != null )
						bVideoInitEnd = mVideoRendererView.isInitialized();

					if ( mAudioInitEnd == true && bVideoInitEnd == true ) {
						Log.d("NexPlayerFragment", "---> onStatusReport: mMediaType=" + mContentInfo.mMediaType + ". AV.");
						mHandler.post( new Runnable() {
							@Override
							public void run() {
								mBlackScreen.setVisibility(View.INVISIBLE);
								mBlackScreen.requestLayout();
								mImageView.setVisibility(View.INVISIBLE);
								mImageView.requestLayout();
							}
						});
					}
				} else if(mContentInfo.mMediaType == 2) {	//	video only
					// Video only needs just the video renderer.
					boolean bVideoInitEnd = false;
					if ( mVideoRendererView != null )
						bVideoInitEnd = mVideoRendererView.isInitialized();

					if ( bVideoInitEnd == true ) {
						Log.d("NexPlayerFragment", "---> onStatusReport: mMediaType=" + mContentInfo.mMediaType + ". Video Only.");
						mHandler.post( new Runnable() {
							@Override
							public void run() {
								mBlackScreen.setVisibility(View.INVISIBLE);
								mBlackScreen.requestLayout();
								mImageView.setVisibility(View.INVISIBLE);
								mImageView.requestLayout();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Reports the error, closes the downloader, resets progress, and sets the flag that ends the
	 * wait loop in startPlay.
	 */
	@Override
	public void onDownloaderError(NexPlayer mp, final int msg, final int param1) {
		Log.d("NexPlayerFragment", "onDownloaderError MSG : " + msg + " param1 : " + param1 );

		onError(mp, NexPlayer.NexErrorCode.fromIntegerValue(msg));
		mNexPlayer.DownloaderClose();
		
		mCanStartDownload = 0;
		mReceivedSize = 0;
		mTotalSize= 0;
		mDownloaderErrorSet = true;
	}

    @Override
    public void onPictureTimingInfo(NexPlayer nexPlayer, NexPictureTimingInfo[] info) {
    }

    @Override
    public String onModifyHttpRequest(NexPlayer nexPlayer, int request, Object input) {
        return null;
    }

    /**
     * Posted; clears the plain subtitle and only the caption renderers that are in use.
     */
    private void clearCaptionString() {
        mHandler.post(new Runnable() {
            public void run() {
                mSubtitleView.setText("");

                if (mCaptionMode == 0) {
                    mCEA608Renderer.makeBlankData();
                    mCEA608Renderer.invalidate();
                }
                if (isUse3GPPTT) {
                    mCaptionRendererFor3GPP.clear();
                }
                if (isUseTTML) {
                    mCaptionRendererFor3GPP.clear();
                    mCaptionRendererFor3GPP.invalidate();
                }
                if (isUseWebVTT) {
                    mCaptionRendererForWebVTT.clear();
                    mCaptionRendererForWebVTT.invalidate();
                }
                if (mCaptionMode == 1) {
                    mCEA708Renderer.clearCaptionString();
                    mCEA708Renderer.setValidateUpdate(true);
                    mCEA708Renderer.invalidate();
                }
            }
        });
    }

    /**
     * Opens the content info dialog when content info exists and no dialog is showing; tapping the
     * text dismisses it.
     */
    private void showCurrentInfoView() {
        if (mContentInfo != null) {
            if(mContentInfoDialog == null || false == mContentInfoDialog.isShowing()) {
                // The text is rebuilt first so the dialog shows current values.
                setCurrentInfo();
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            mContentInfoDialog = new Dialog(mActivity);
                            mContentInfoDialog.setContentView(R.layout.content_info_dialog);
                            mContentInfoDialog.setTitle("Content Info");
                            mContentInfoDialog.getWindow().setGravity(Gravity.CENTER);

                            TextView text = (TextView) mContentInfoDialog.findViewById(R.id.content_info_text);
                            text.setText(mStrContentInfo);
                            text.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    mContentInfoDialog.dismiss();
                                }
                            });
                            mContentInfoDialog.show();
                        } catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }


    /**
     * Binds the size, colour, opacity and edge spinners of the caption dialog.
     */
    private void setCaptionFont(Dialog dialog) {
        setCaptionFontSize(dialog);
        setCaptionFontColor(dialog);
        setCaptionFontOpacity(dialog);
        setCaptionFontEdgeAttributes(dialog);
    }

    /**
     * Applies edge style by CAPTION_TEXT_EDGE index; the spinner calls resetEdgeStyle first, so
     * the CEA renderers only need the chosen effect set, while the timed-text renderers set all
     * three flags explicitly.
     */
    private void changeEdgeStyle(int position) {
        switch (position) {
            case 0: // no edge style
                resetEdgeStyle();
                break;
            case 1: // shadow
                if (mCaptionMode == 0)
                    mCEA608Renderer.setShadow(true);
                else if (mCaptionMode == 1)
                    mCEA708Renderer.setShadow(true);

                if (isUseTTML || isUse3GPPTT) {
                    mCaptionRendererFor3GPP.setShadow(true);
                    mCaptionRendererFor3GPP.setRaise(false);
                    mCaptionRendererFor3GPP.setDepressed(false);
                }
                if (isUseWebVTT) {
                    mCaptionRendererForWebVTT.setShadow(true);
                    mCaptionRendererForWebVTT.setRaised(false);
                    mCaptionRendererForWebVTT.setDepressed(false);
                }
                break;
            case 2: // raise
                if (mCaptionMode == 0)
                    mCEA608Renderer.setRaise(true);
                else if (mCaptionMode == 1)
                    mCEA708Renderer.setRaise(true);
                if (isUseTTML || isUse3GPPTT) {
                    mCaptionRendererFor3GPP.setShadow(false);
                    mCaptionRendererFor3GPP.setRaise(true);
                    mCaptionRendererFor3GPP.setDepressed(false);
                }
                if (isUseWebVTT) {
                    mCaptionRendererForWebVTT.setShadow(false);
                    mCaptionRendererForWebVTT.setRaised(true);
                    mCaptionRendererForWebVTT.setDepressed(false);
                }
                break;
            case 3: // depressed
                if (mCaptionMode == 0)
                    mCEA608Renderer.setDepressed(true);
                else if (mCaptionMode == 1)
                    mCEA708Renderer.setDepressed(true);
                if (isUseTTML || isUse3GPPTT) {
                    mCaptionRendererFor3GPP.setShadow(false);
                    mCaptionRendererFor3GPP.setRaise(false);
                    mCaptionRendererFor3GPP.setDepressed(true);
                }
                if (isUseWebVTT) {
                    mCaptionRendererForWebVTT.setShadow(false);
                    mCaptionRendererForWebVTT.setRaised(false);
                    mCaptionRendererForWebVTT.setDepressed(true);
                }
                break;
            case 4: // uniform
                // Uniform draws a black stroke of width 1.0 on the CEA renderers.
                if (mCaptionMode == 0)
                    mCEA608Renderer.setCaptionStroke(NexClosedCaption.CaptionColor.BLACK, 1.0f);
                else if (mCaptionMode == 1)
                    mCEA708Renderer.setCaptionStroke(NexClosedCaption.CaptionColor.BLACK, 1.0f);

                if (isUseTTML || isUse3GPPTT) {
                    mCaptionRendererFor3GPP.setUniform(true);
                }
                if (isUseWebVTT) {
                    mCaptionRendererForWebVTT.setUniform(true);
                }
                break;
        }
    }

    /**
     * Turns off every edge effect on the renderers that are in use.
     */
    private void resetEdgeStyle() {
        if (mCaptionMode == 0) {
            mCEA608Renderer.setRaise(false);
            mCEA608Renderer.setDepressed(false);
            mCEA608Renderer.setShadow(false);
            mCEA608Renderer.setCaptionStroke(null, 0.0f);
        } else if (1 == mCaptionMode) {
            mCEA708Renderer.resetEdgeEffect();
        }

        if (isUseTTML || isUse3GPPTT) {
            mCaptionRendererFor3GPP.setShadow(false);
            mCaptionRendererFor3GPP.setRaise(false);
            mCaptionRendererFor3GPP.setDepressed(false);
            mCaptionRendererFor3GPP.setUniform(false);
        }

        if (isUseWebVTT) {
            mCaptionRendererForWebVTT.setShadow(false);
            mCaptionRendererForWebVTT.setRaised(false);
            mCaptionRendererForWebVTT.setDepressed(false);
            mCaptionRendererForWebVTT.setUniform(false);
        }
    }


    /**
     * Computes where the video goes in the view for the scale mode, then gives that rectangle to
     * the video view and all four caption renderers.
     */
    private void setPlayerOutputPosition(int scaleMode) {
        new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        int rectLeft = 0, rectTop = 0, outputWidth = 0, outputHeight = 0;
        // View size in px; the scale branches may reduce it and then re-read it from the view.
        int screenWidth = mVideoRendererView.getWidth();
        int screenHeight = mVideoRendererView.getHeight();

        int timedtextBoxLeft = 0;
        int timedtextBoxTop = 0;
        int timedtextBoxWidth = 0;
        int timedtextBoxHeight = 0;
        boolean isExistTextbox = false;

        // A text box larger than the video is clamped to the video size.
        if (timedtextRegion != null) {
            timedtextBoxLeft = timedtextRegion[0];
            timedtextBoxTop = timedtextRegion[1];
            timedtextBoxWidth = timedtextRegion[2];
            timedtextBoxHeight = timedtextRegion[3];

            if (timedtextBoxWidth > mVideoWidth) {
                timedtextBoxWidth = mVideoWidth;
            }
            if (timedtextBoxHeight > mVideoHeight) {
                timedtextBoxHeight = mVideoHeight;
            }
        }

        // Only a box with non-zero width and height takes part in the timed-text placement.
        if ((timedtextBoxWidth != 0) && (timedtextBoxHeight != 0)) {
            isExistTextbox = true;
        }
        Log.d("NexPlayerFragment", "setPlayerOutputPosition mScaleMode : " + scaleMode);
        switch (scaleMode) {
            case 0: // fit to screen
                // Fit: the smaller axis ratio scales the video. 640x480 in a 1920x1080 view gives
                // min(3.0, 2.25) = 2.25.
                float scale = Math.min((float) screenWidth / (float) mVideoWidth, (float) screenHeight / (float) mVideoHeight);

                float fTimedTextScale = scale;
                if (isUse3GPPTT) {
                    if (isExistTextbox) {
                        // When a 3GPP text box exists the timed-text scale is computed against the
                        // union of the video and the box, so a box sticking out of the video still
                        // fits on screen.
                        float scaleX = (float) screenWidth / (float) Math.max(timedtextBoxLeft + timedtextBoxWidth, mVideoWidth);
                        float scaleY = (float) screenHeight / (float) Math.max(timedtextBoxTop + timedtextBoxHeight, mVideoHeight);
                        fTimedTextScale = Math.min(scaleX, scaleY);

                        if (timedtextBoxLeft + timedtextBoxWidth > mVideoWidth) {
                            int adjust = (int) ((timedtextBoxLeft + timedtextBoxWidth - mVideoWidth) * fTimedTextScale);
                            screenWidth -= adjust;
                        }
                        if (timedtextBoxTop + timedtextBoxHeight > mVideoHeight) {
                            int adjust = (int) ((timedtextBoxTop + timedtextBoxHeight - mVideoHeight) * fTimedTextScale);
                            screenHeight -= adjust;
                        }
                    }
                    /* TimedText is not same with video's resolution, */
                    if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                        mCaptionRendererFor3GPP.setScaleRatio(fTimedTextScale);
                    }
                }
                screenWidth = mVideoRendererView.getWidth();
                screenHeight = mVideoRendererView.getHeight();

                // The 640x480 example becomes 1440x1080.
                outputWidth = (int) ((float) mVideoWidth * scale);
                outputHeight = (int) ((float) mVideoHeight * scale);
                rectTop = (screenHeight - outputHeight) / 2;
                // Slack is split evenly on both axes. In the 1440x1080 example: rectTop = 0 and
                // rectLeft = (1920 - 1440) / 2 = 240.
                rectLeft = (screenWidth - outputWidth) / 2;

                Log.d("NexPlayerFragment", "FIT_TO_SCREEN : " + rectLeft + " " + rectTop + " " + outputWidth + " " + outputHeight + " ");
                Log.d("NexPlayerFragment", "mWidth : " + mVideoWidth + "mHeight : " + mVideoHeight);
                Log.d("NexPlayerFragment", "screenWidth : " + screenWidth + "screenHeight : " + screenHeight);
                Log.d("NexPlayerFragment", "Scale : " + scale);

                if (isUseTTML) {
                    /* TTML is not same with video's resolution, there is ScaleRatio */
                    if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                        mCaptionRendererFor3GPP.setScaleRatio(scale);
                    }
                }

                if (isUseWebVTT) {
                    if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                        mCaptionRendererForWebVTT.setVideoSizeInformation(
                                outputWidth, outputHeight, screenWidth, screenHeight, rectLeft, rectTop);
                    }
                }
                if (isUse3GPPTT) {
                    if (isExistTextbox) {
                        Rect textbox = new Rect();
                        // The scaled box is placed at its scaled offset inside the video rectangle
                        // and shifted by half the difference between the video width and the box
                        // width.
                        textbox.left = (int) (timedtextBoxLeft * fTimedTextScale) + rectLeft;
                        int leftmargine = (outputWidth - (int) (timedtextBoxWidth * fTimedTextScale)) / 2;
                        textbox.left = textbox.left + leftmargine;
                        textbox.top = (int) (timedtextBoxTop * fTimedTextScale) + rectTop;
                        textbox.right = textbox.left + (int) (timedtextBoxWidth * fTimedTextScale);
                        textbox.bottom = textbox.top + (int) (timedtextBoxHeight * fTimedTextScale);
                        Log.d("NexPlayerFragment", "textbox : " + textbox);
                        mCaptionRendererFor3GPP.setTextBoxOnLayout(textbox);
                    }
                }
                break;
            // Original size: the video keeps its pixel size and timed text is unscaled.
            case 1: // original size
                if (isUse3GPPTT) {
                    if (isExistTextbox) {
                        if (timedtextBoxLeft + timedtextBoxWidth > mVideoWidth) {
                            int adjust = timedtextBoxLeft + timedtextBoxWidth - mVideoWidth;
                            screenWidth -= adjust;
                        }
                        if (timedtextBoxTop + timedtextBoxHeight > mVideoHeight) {
                            int adjust = timedtextBoxTop + timedtextBoxHeight - mVideoHeight;
                            screenHeight -= adjust;
                        }
                    }
                    /* TimedText is not same with video's resolution, */
                    if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                        mCaptionRendererFor3GPP.setScaleRatio(1.0f);
                    }
                }
                screenWidth = mVideoRendererView.getWidth();
                screenHeight = mVideoRendererView.getHeight();
                outputWidth = mVideoWidth;
                outputHeight = mVideoHeight;
                // Original size uses half of the vertical and horizontal slack. For example,
                // 640x480 video in 1920x1080 gives rectTop 300 and rectLeft 640. Both go negative
                // when the video is larger than the view.
                rectTop = (screenHeight - mVideoHeight) / 2;
                rectLeft = (screenWidth - mVideoWidth) / 2;

                Log.d("NexPlayerFragment", "ORIGINAL_SIZE : " + rectLeft + " " + rectTop + " " + mVideoWidth + " " + mVideoHeight + " ");

                if (isUseTTML) {
                    /* TTML is not same with video's resolution, there is ScaleRatio */
                    if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                        mCaptionRendererFor3GPP.setScaleRatio(1.0f);
                    }
                }

                if (isUseWebVTT) {
                    if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                        mCaptionRendererForWebVTT.setVideoSizeInformation(
                                outputWidth, outputHeight, screenWidth, screenHeight, rectLeft, rectTop);
                    }
                }

                if (isUse3GPPTT) {
                    if (isExistTextbox) {
                        Rect textbox = new Rect();
                        // The text box keeps its video-pixel offsets from the rectangle corner.
                        textbox.left = rectLeft + timedtextBoxLeft;
                        textbox.top = rectTop + timedtextBoxTop;
                        textbox.right = textbox.left + timedtextBoxWidth;
                        textbox.bottom = textbox.top + timedtextBoxHeight;
                        mCaptionRendererFor3GPP.setTextBoxOnLayout(textbox);
                    }
                }

                break;
            // Stretch: the video fills the view, captions use the smaller axis ratio, and the 3GPP
            // box is scaled per axis.
            case 2: // stretch to screen
                float scaleX = 0, scaleY = 0;

                if (isUse3GPPTT) {
                    if (isExistTextbox) {
                        scaleX = (float) screenWidth / (float) Math.max(timedtextBoxLeft + timedtextBoxWidth, mVideoWidth);
                        scaleY = (float) screenHeight / (float) Math.max(timedtextBoxTop + timedtextBoxHeight, mVideoHeight);

                        if (timedtextBoxLeft + timedtextBoxWidth > mVideoWidth) {
                            int adjust = (int) ((timedtextBoxLeft + timedtextBoxWidth - mVideoWidth) * scaleX);
                            screenWidth -= adjust;
                        }

                        if (timedtextBoxTop + timedtextBoxHeight > mVideoHeight) {
                            int adjust = (int) ((timedtextBoxTop + timedtextBoxHeight - mVideoHeight) * scaleY);
                            screenHeight -= adjust;
                        }
                    } else {
                        scaleX = (float) screenWidth / (float) mVideoWidth;
                        scaleY = (float) screenHeight / (float) mVideoHeight;
                    }


                    /* TimedText is not same with video's resolution, */
                    if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                        mCaptionRendererFor3GPP.setScaleRatio(Math.min(scaleX, scaleY));
                    }
                }

                screenWidth = mVideoRendererView.getWidth();
                screenHeight = mVideoRendererView.getHeight();
                // Output equals the view size, so the corner and padding are 0.
                outputWidth = screenWidth;
                outputHeight = screenHeight;
                rectTop = 0;
                rectLeft = 0;
                Log.d("NexPlayerFragment", "STRETCH_TO_SCREEN : " + rectLeft + " " + rectTop + " " + outputWidth + " " + outputHeight + " ");

                if (isUseTTML) {
                    /* TTML is not same with video's resolution, there is ScaleRatio */
                    scaleX = (float) screenWidth / (float) mVideoWidth;
                    scaleY = (float) screenHeight / (float) mVideoHeight;

                    if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                        mCaptionRendererFor3GPP.setScaleRatio(Math.min(scaleX, scaleY));
                    }
                }

                if (isUseWebVTT) {
                    scaleX = (float) screenWidth / (float) mVideoWidth;
                    scaleY = (float) screenHeight / (float) mVideoHeight;
                    if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                        mCaptionRendererForWebVTT.setVideoSizeInformation(
                                outputWidth, outputHeight, screenWidth, screenHeight, rectLeft, rectTop);
                    }
                }

                if (isUse3GPPTT) {
                    if (isExistTextbox) {
                        Rect textbox = new Rect();
                        // A box left of 100 with scaleX 1.5 lands at 150.
                        textbox.left = rectLeft + (int) ((float) timedtextBoxLeft * scaleX);
                        textbox.top = rectTop + (int) ((float)timedtextBoxTop * scaleY);
                        textbox.right = textbox.left + (int) ((float) timedtextBoxWidth * scaleX);
                        textbox.bottom = textbox.top + (int) ((float) timedtextBoxHeight * scaleY);
                        mCaptionRendererFor3GPP.setTextBoxOnLayout(textbox);
                    }
                }
                break;
            default:
                break;
        }

        // The CEA-708 area is set only for a non-empty output.
        if ((outputWidth > 0) && (outputHeight > 0)) {
            mCEA708Renderer.setDisplayArea(rectLeft, rectTop, outputWidth, outputHeight);
        }

        // The other renderers always receive the rectangle, even when it is empty.
        mCEA608Renderer.setRenderArea(rectLeft, rectTop, outputWidth, outputHeight);
        int _3gppCaptionWidth = screenWidth;
        int _3gppCaptionHeight = screenHeight;
        mCaptionRendererFor3GPP.setVideoSizeInformation(
                outputWidth, outputHeight, _3gppCaptionWidth, _3gppCaptionHeight, rectLeft, rectTop);
        mCaptionRendererForWebVTT.setVideoSizeInformation(
                outputWidth, outputHeight, screenWidth, screenHeight, rectLeft, rectTop);

        // Redraws CEA-608 captions in the new area.
        mHandler.post(new Runnable() {
            public void run() {
                mCEA608Renderer.invalidate();
            }
        });

        if (mVideoRendererView != null) {
            // The video itself is centred from the final view size using half the slack on each
            // axis, as the caption areas are.
            int paddingTop = (screenHeight - outputHeight) / 2;
            int paddingLeft = (screenWidth - outputWidth) / 2;
            // In fit and original modes this padding equals the rectangle corner computed above.
            mVideoRendererView.setOutputPos(paddingLeft, paddingTop, outputWidth, outputHeight);
        }
    }

    /**
     * Downloader command completions; open, close, start and stop are handled as the case comments
     * say, other commands only logged.
     */
    @Override
    public void onDownloaderAsyncCmdComplete(NexPlayer mp, int cmd, int errcode, int msg) {
        Log.d("NexPlayerFragment", "onDownlaoderAsyncCmdComplete");

        switch (cmd) {
            case 2097153: // open
                Log.d("NexPlayerFragment", "onDownlaoderAsyncCmdComplete NEXDOWNLOADER_ASYNC_CMD_OPEN");

                NexPlayer.NexErrorCode errorCode = NexPlayer.NexErrorCode.fromIntegerValue(errcode);
                // Success starts the download; "already downloaded" sets 3 so startPlay opens the
                // local file; any other error sets 2 so startPlay fails.
                if (errcode == 0) {
                    Log.e("NexPlayerFragment", " use the externalPD Dowload start ! ");
                    mNexPlayer.DownloaderStart();
                } else if (NexPlayer.NexErrorCode.HTTPDOWNLOADER_ERROR_ALREADY_DOWNLOADED == errorCode) {
                    Log.d("NexPlayerFragment", "Already Download. complete.");
                    mCanStartDownload = 3;
                } else {
                    mCanStartDownload = 2;
                    Log.d("NexPlayerFragment", "DownlaoderOpen Fail!");
                }
                break;
            case 2097154: // close
                Log.d("NexPlayerFragment", "onDownlaoderAsyncCmdComplete NEXDOWNLOADER_ASYNC_CMD_CLOSE");
                break;
            case 2097155: // start
                Log.d("NexPlayerFragment", "onDownlaoderAsyncCmdComplete NEXDOWNLOADER_ASYNC_CMD_START");
                // A failed start sets 2, which ends the startPlay wait with an error.
                if (errcode != 0) {
                    mCanStartDownload = 2;
                    Log.d("NexPlayerFragment", "DownlaoderStart Fail!");
                }
                break;
            case 2097156: // stop
                Log.d("NexPlayerFragment", "onDownlaoderAsyncCmdComplete NEXDOWNLOADER_ASYNC_CMD_STOP");
                // A finished stop closes the downloader and resets the progress counters.
                mNexPlayer.DownloaderClose();
                mReceivedSize = 0;
                mTotalSize = 0;
                break;
            default:
                Log.d("NexPlayerFragment", "onDownlaoderAsyncCmdComplete unknown command");
                break;
        }
    }

    @Override
    public void onDownloaderEventBegin(NexPlayer mp, int Data1, int Data2) {
        /* Data2 has the total file size */
        Log.d("NexPlayerFragment", "onDownloaderEventComplete  size : + " + Data2);
        // Download has begun: the total size is stored and 1 lets startPlay open the URL with the
        // download file.
        mTotalSize = Data2;
        mCanStartDownload = 1;
    }

    @Override
    public void onDownloaderEventProgress(NexPlayer mp, int Now, int ElapsedTime, long ReceivedSize, long TotalSize) {
        Log.d("NexPlayerFragment", "onDownloaderEventProgress  now : " + Now + " Elapsed Time : " + ElapsedTime + " ReceivedSize : " + ReceivedSize + " TotalSize : " + TotalSize);
        // Forwards sizes to the engine so it knows how much of the file is playable.
        mReceivedSize = ReceivedSize;
        mTotalSize = TotalSize;
        mNexPlayer.SetExternalPDFileDownloadSize(mReceivedSize, mTotalSize);
    }

    @Override
    public void onDownloaderEventComplete(NexPlayer mp, int Data1) {
        Log.d("NexPlayerFragment", "onDownloaderEventComplete ");
        // On completion the downloader is closed and the whole file is reported as received.
        mNexPlayer.DownloaderClose();
        mReceivedSize = mTotalSize;
        mNexPlayer.SetExternalPDFileDownloadSize(mReceivedSize, mTotalSize);
    }

    @Override
    public void onDownloaderEventState(NexPlayer mp, int Data1, int State) {
        Log.d("NexPlayerFragment", "onDownloaderEventState  [p1 : " + Data1 + "]  [State : " + State + "]");
        // Polled by stopDownload.
        mDownloaderState = State;
    }

	/**
	 * Binds the edge spinner at the saved index; each selection clears the old effect before
	 * applying the new one.
	 */
	private void setCaptionFontEdgeAttributes(Dialog dialog) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, R.id.textview, CAPTION_TEXT_EDGE);
		
		Spinner spinner = (Spinner) dialog.findViewById(R.id.text_font_spinner_edge);
		spinner.setAdapter(adapter);
		spinner.setSelection(mCaptionFontedge);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				resetEdgeStyle();
				changeEdgeStyle(position);
				mCaptionFontedge = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Applies mFontColor and mCaptionTextOpacity to the CEA renderer of the current mode and to
	 * the timed-text renderers in use.
	 */
	private void changeFontColorOrOpacity() {
		Log.d("NexPlayerFragment", " chagngeCaptionColorOrOpaCity is called.. color " + mFontColor + " opacity " + mCaptionTextOpacity);
		// caption mode 0 is CEA-608, 1 is CEA-708
		if (mCaptionMode == 0)
			mCEA608Renderer.setFGCaptionColor(mFontColor, mCaptionTextOpacity);
		else if (mCaptionMode == 1)
			mCEA708Renderer.setFGCaptionColor(mFontColor, mCaptionTextOpacity);
		if (isUseTTML || isUse3GPPTT)
			mCaptionRendererFor3GPP.setFGCaptionColor(mFontColor, mCaptionTextOpacity);
		if (isUseWebVTT)
			mCaptionRendererForWebVTT.setFGCaptionColor(mFontColor, mCaptionTextOpacity);
	}
	

	/**
	 * Same as the font colour update, for the caption window.
	 */
	private void changeWindowColorOrOpacity() {
		Log.d("NexPlayerFragment", " chagngeCaptionColorOrOpaCity is called.. color " + mWindowColor + " opacity " + mWindowOpacity);
		if (mCaptionMode == 0)
			mCEA608Renderer.setWindowColor(mWindowColor, mWindowOpacity);
		else if (mCaptionMode == 1)
			mCEA708Renderer.setCaptionWindowColor(mWindowColor, mWindowOpacity);

		if (isUseTTML || isUse3GPPTT)
			mCaptionRendererFor3GPP.setCaptionWindowColor(mWindowColor, mWindowOpacity);
		if (isUseWebVTT)
			mCaptionRendererForWebVTT.setCaptionWindowColor(mWindowColor, mWindowOpacity);
	}

	/**
	 * position is the index from whichever spinner called it; 8 only comes from the background
	 * colour spinner, where it is "TRANSEPARENT", and then the CEA renderers get alpha 0.
	 */
	private void changeBackGroundColorOrOpacity(int position) {
		Log.d("NexPlayerFragment", " changeBackGroundColorOrOpacity is called.. color " + mBackGroundColor + " opacity " + mCaptionBackGroundOpacity);
		if (mCaptionMode == 0) {
			if (position == 8)
				mCEA608Renderer.setBGCaptionColor(mBackGroundColor, 0);
			else
				mCEA608Renderer.setBGCaptionColor(mBackGroundColor, mCaptionBackGroundOpacity);
		} else if (mCaptionMode == 1){
			if (position == 8)
				mCEA708Renderer.setBGCaptionColor(mBackGroundColor, 0);
			else
				mCEA708Renderer.setBGCaptionColor(mBackGroundColor, mCaptionBackGroundOpacity);
		}
		if (isUseTTML || isUse3GPPTT)
			mCaptionRendererFor3GPP.setBGCaptionColor(mBackGroundColor, mCaptionBackGroundOpacity);
		if (isUseWebVTT)
			mCaptionRendererForWebVTT.setBGCaptionColor(mBackGroundColor, mCaptionBackGroundOpacity);

	}

	/**
	 * Index maps through captionColor to the colour set in CAPTION_TEXT_FONT_COLOR order.
	 */
	private void setCaptionFontColor(Dialog dialog) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, R.id.textview, CAPTION_TEXT_FONT_COLOR);
		Spinner spinner = (Spinner) dialog.findViewById(R.id.text_font_spinner_color);
		spinner.setAdapter(adapter);
		spinner.setSelection(mCaptionFontcolor);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mFontColor = captionColor(position);
				changeFontColorOrOpacity();
				mCaptionFontcolor = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	private void setCaptionFontSize(Dialog dialog) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, R.id.textview, CAPTION_TEXT_FONT_SIZE);
		
		Spinner spinner = (Spinner) dialog.findViewById(R.id.text_font_spinner_size);
		spinner.setAdapter(adapter);
		spinner.setSelection(mCaptionFontsize);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Index 0..3 maps to 50, 100, 150, 200.
				int value = captionChoice(position);

				// The saved index changes only in CEA-708 mode; CEA-608 ignores size.
				if (mCaptionMode == 1) {

					mCEA708Renderer.changeFontSize(value);
					mCaptionFontsize =  position;

				}if (isUseTTML || isUse3GPPTT)
					mCaptionRendererFor3GPP.setFontSize(value);
				if (isUseWebVTT)
					mCaptionRendererForWebVTT.setTextSize(value);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	private void setCaptionFontOpacity(Dialog dialog) {
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, R.id.textview, CAPTION_TEXT_OPACITY);
		
		Spinner spinner = (Spinner) dialog.findViewById(R.id.text_font_spinner_opacity);
		spinner.setAdapter(adapter);
		spinner.setSelection(mCaptionFontopacity);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// "opaque" sets alpha 255 and "semi_transparent" 128.
				switch (position) {
				case 0:
					mCaptionTextOpacity = 255;
					changeFontColorOrOpacity();
					break;
				case 1:
					mCaptionTextOpacity = 128;
					changeFontColorOrOpacity();
					break;
				default:
					break;
				}
				mCaptionFontopacity = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Forwards the output mode index unchanged to property 2001, which the start completion resets
	 * to 0.
	 */
	private void changeDolbyOutputValue(int position) {
		// property 2001: Dolby output mode
		switch (position) {
		case 0:
			mNexPlayer.setProperties(2001, 0);
			break;
		case 1:
			mNexPlayer.setProperties(2001, 1);
			break;

		case 2:
			mNexPlayer.setProperties(2001, 2);
			break;
		case 3:
			mNexPlayer.setProperties(2001, 3);
			break;
		case 4:
			mNexPlayer.setProperties(2001, 4);
			break;
		default:
			break;
		}
		Log.d("NexPlayerFragment", " position : " + position);
	}

	/**
	 * Forwards the post-processing index unchanged to property 2002.
	 */
	private void changeDolbyPostProcessingValue(int position) {
		// property 2002: Dolby post processing
		switch (position) {
		case 0:
			mNexPlayer.setProperties(2002, 0);
			break;
		case 1:
			mNexPlayer.setProperties(2002, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets both indexes to 0 and rebinds the two spinners at that selection.
	 */
	private void dolbyResetButton(final Dialog dialog) {
		Button resetBtn = (Button) dialog.findViewById(R.id.dorby_reset_button);
		resetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDolbyOutput = 0;
				mDolbyPostProcessing = 0;
				setUpDolbyOutputMode(dialog);
				setUpDolbyPostProcessing(dialog);
			}
		});
	}

	/**
	 * Selections are applied as they are made, so saving only closes the dialog.
	 */
	private void dolbySaveButton(final Dialog dialog) {
		Button saveBtn = (Button) dialog.findViewById(R.id.dorby_save_button);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("NexPlayerFragment", " dolby save");
				dialog.dismiss();
			}
		});
	}

	private void setUpDolbyOutputMode(Dialog dialog) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, R.id.textview, DORBY_OUTPUT_MODE);
		
		Spinner spinner = (Spinner) dialog.findViewById(R.id.doolby_output_spinner);
		spinner.setAdapter(adapter);
		spinner.setSelection(mDolbyOutput);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				changeDolbyOutputValue(position);
				mDolbyOutput = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	private void setUpDolbyPostProcessing(Dialog dialog) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, R.id.textview, DORBY_POST_PROCESSING);
		
		Spinner spinner = (Spinner) dialog.findViewById(R.id.doolby_post_processing_spinner);
		spinner.setAdapter(adapter);
		spinner.setSelection(mDolbyPostProcessing);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				changeDolbyPostProcessingValue(position);
				mDolbyPostProcessing = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}
	
	/**
	 * Shows the ignore option and mirrors the checkbox into IGNORE_CEA608_TEXTMODE_COMMAND.
	 */
	private void setCaptionIgnoreTextMode(final Dialog dialog) {
		final LinearLayout ignoreLayout = (LinearLayout) dialog.findViewById(R.id.ignore_contain_view);
		final CheckBox ignoreCheckbox = (CheckBox) dialog.findViewById(R.id.ignore_checkbox);
		ignoreLayout.setVisibility(View.VISIBLE);
		ignoreCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (ignoreCheckbox.isChecked()) {
					mIgnoreMode = true;
					mNexPlayer.setProperty(NexPlayer.NexProperty.IGNORE_CEA608_TEXTMODE_COMMAND, 1);
				} else {
					mIgnoreMode = false;
					mNexPlayer.setProperty(NexPlayer.NexProperty.IGNORE_CEA608_TEXTMODE_COMMAND, 0);
				}
			}
		});
		// Restores the saved state; setChecked does not call the click listener.
		ignoreCheckbox.setChecked(mIgnoreMode);

	}

	/**
	 * Restores only the spinner indexes to their field defaults; the colour and alpha fields
	 * change when the rebound spinners report selections.
	 */
	private void resetAllValue() {
		mCaptionFontsize = 1;
		mCaptionFontcolor = 0;
		mCaptionFontopacity = 0;
		mCaptionFontedge = 0;
		mCaptionBackGroundcolor = 7;
		mSCaptionBackGroundOpacity = 1;
		mCaptionWindowColor = 7;
		mCaptionWindowOpacity = 1;

	}

	/**
	 * Resets the indexes, then rebinds font, background and window spinners so they show the
	 * defaults.
	 */
	private void resetButton(final Dialog dialog) {
		Button restBtn = (Button) dialog.findViewById(R.id.reset_button);
		restBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetAllValue();
				setCaptionFont(dialog);
				setCaptionBackGround(dialog);
				setCaptionWindow(dialog);
			}
		});
	}

	/**
	 * Opens the settings dialog with subtitle, audio and brightness tabs; it needs content info,
	 * so it does nothing before the first open completes.
	 */
	private void showMultiTrackDialog() {
		if (mContentInfo != null) {
			Resources res = getResources();
			ArrayList<Pair<String, String>> tabs = new ArrayList<Pair<String, String>>();

			tabs.add(new Pair<String, String>(res.getString(R.string.player_subtitle),
					SettingDialogFragment.TabContentFragment.class.getName()));
			tabs.add(new Pair<String, String>(res.getString(R.string.player_audio),
					SettingDialogFragment.TabContentFragment.class.getName()));
			tabs.add(new Pair<String, String>(res.getString(R.string.player_brightness),
					SettingDialogFragment.TabContentFragment.class.getName()));

			// Tab views are built now, in the same order as the tab titles.
			ArrayList<View> tabViews = new ArrayList<View>();
			tabViews.add(showTextMultiStream());
			tabViews.add(showAudioMultiStream());
			tabViews.add(createBrightnessView());
			
			SettingDialogFragment fragment = new SettingDialogFragment();
			fragment.setStyle(2, 0);
			fragment.setTabList(tabs);
			fragment.setTabContent(tabViews);
			fragment.show(this.getFragmentManager(), "settingDialog");
		}
	}

	// stream type 0 is audio
	private boolean checkAudioStream() {
		// True only when more than one audio stream exists; any throwable gives false.
		try {
			if (mContentInfo.mStreamNum > 0) {
				int audio_count = 0;
				for (int i = 0; i < mContentInfo.mStreamNum; i++) {
					if (mContentInfo.mArrStreamInformation[i].mType == 0) {
						audio_count++;
					}
				}
				Log.d("NexPlayerFragment", "audioCount : " + audio_count);
				if (audio_count > 1)
					return true;
				else
					return false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	// stream type 1 is video; each custom attribute counts as a separate track
	private boolean checkVideoStream() {
		// Counts one entry per custom attribute of each video stream, or one for a stream without
		// attributes; one stream with 3 attributes gives true.
		try {
			if (mContentInfo.mStreamNum > 0) {

				int video_count = 0;
				for (int i = 0; i < mContentInfo.mStreamNum; i++) {
					if (mContentInfo.mArrStreamInformation[i].mType == 1) {

						if (mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation.length > 0) {
							for (int j = 0; j < mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation.length; j++) {
								video_count++;
							}
						} else {
							video_count++;
						}
					}
				}
				Log.d("NexPlayerFragment", "videoCount : " + video_count);
				if (video_count > 1)
					return true;
				else
					return false;

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	// stream type 2 is timed text
	private boolean checkTextStream() {
		// True only when more than one text stream exists.
		try {
			Log.d("NexPlayerFragment", "contentInfo : " + mContentInfo.mStreamNum);
			if (mContentInfo.mStreamNum > 0) {
				int text_count = 0;
				for (int i = 0; i < mContentInfo.mStreamNum; i++) {
					if (mContentInfo.mArrStreamInformation[i].mType == 2) {
						text_count++;
					}
				}
				Log.d("NexPlayerFragment", "textCount : " + text_count);
				if (text_count > 1)
					return true;
				else
					return false;

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds the audio stream chooser panel; its items follow stream order filtered to audio.
	 */
	private View showAudioMultiStream() {

		DialogContentPanel panel = new DialogContentPanel(mActivity);

		Log.d("NexPlayerFragment", "TEST AUDIO STREAM ID:" + mContentInfo.mCurrAudioStreamID);
	
		// Finds the position of the current audio stream among audio streams for the checked item.
		int audio_count = 0;
		for (int i = 0; i < mContentInfo.mStreamNum; i++) {
			if (mContentInfo.mArrStreamInformation[i].mType == 0) {
				if (mContentInfo.mCurrAudioStreamID == mContentInfo.mArrStreamInformation[i].mID) {
					mCurrentAudioStream = audio_count;
				}
				audio_count++;
			}
		}

		panel.setEmptyHint(R.string.no_audio_selection);
		if (audio_count > 0) {
			String[] arrStrMediaStream = new String[audio_count];
			int audio_pick_count = 0;
			for (int i = 0; i < mContentInfo.mStreamNum; i++) {
				if (mContentInfo.mArrStreamInformation[i].mType == 0) {
					NexID3TagText name = mContentInfo.mArrStreamInformation[i].mName;
					NexID3TagText lang = mContentInfo.mArrStreamInformation[i].mLanguage;
					// Label is the UTF-8 name with "[ LANG : x ]" when a language exists; unnamed
					// streams get a fixed label, and a decoding failure leaves the entry null.
					if (name != null && name.getTextData() != null) {
						try {
							if (lang != null) {
								arrStrMediaStream[audio_pick_count] = new String(name.getTextData(), 0, name.getTextData().length, "UTF-8") + "[ LANG : "
										+ new String(lang.getTextData(), 0, lang.getTextData().length, "UTF-8") + "]";
							} else {
								arrStrMediaStream[audio_pick_count] = new String(name.getTextData(), 0, name.getTextData().length, "UTF-8");
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					} else {
						arrStrMediaStream[audio_pick_count] = "unnamed Audio";
					}
					audio_pick_count++;
				}
			}
		
			panel.setSingleChoiceItems(arrStrMediaStream, mCurrentAudioStream, new DialogContentPanel.OnItemClickListener() {
				@Override
				public void onClicked(int which) {

					Log.d("NexPlayerFragment", "audioStream Choice Items :" + which);
					// The clicked position is mapped back to a stream by counting audio streams
					// again.
					int audio_count = 0;
					for (int i = 0; i < mContentInfo.mStreamNum; i++) {
						
						if (mContentInfo.mArrStreamInformation[i].mType == 0) {
							if ((which == audio_count)) {

								// Reselecting the current stream does nothing.
								if (mCurrentAudioStream == which) {
									Log.e("NexPlayerFragment", "don't call SetMediaStream because you select same stream");
									return;
								}
								// state 4 is paused
								if (mNexPlayer.getState() != 4) {
									// A non-paused engine is paused and marked for resume before
									// the stream switch.
									mNexPlayer.pause();
									mNeedResume = true;
								}
								mCurrentAudioStream = which;
								mNexPlayer.setMediaStream(mContentInfo.mArrStreamInformation[i].mID, -1, -1, -1);
								return;
							}
							audio_count++;

						}
					}
				}
			});
			return panel.createView();
		}
		return panel.createView();
	}

    /**
     * Shows an alert dialog to pick a video track, one entry per custom attribute or per stream
     * without attributes.
     */
    private void showVideoMultiStream() {
        AlertDialog.Builder dialog_sub = new AlertDialog.Builder(mActivity);
        dialog_sub.setTitle("VideoStream");

        Log.d("NexPlayerFragment", "TEST Video DIALOG for multi");
        Log.d("NexPlayerFragment", "TEST Video STREAM ID:" + mContentInfo.mCurrVideoStreamID);
        int nVTrackCnt = 0;
        int i;
        // Current index is the number of entries before the current stream plus the position of
        // its current attribute. With stream A (2 attributes) and current stream B (no attributes)
        // it is 2.
        for (i = 0; i < mContentInfo.mStreamNum; i++) {
            if (mContentInfo.mArrStreamInformation[i].mType == 1) {
                if (mContentInfo.mCurrVideoStreamID == mContentInfo.mArrStreamInformation[i].mID) {
                    int j;
                    for (j = 0; j < mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation.length; j++) {
                        if (mContentInfo.mArrStreamInformation[i].mCurrCustomAttrID == mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation[j].mID)
                            break;
                    }
                    mCurrentVideoStream = nVTrackCnt + j;
                }
                if (mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation.length > 0) {
                    nVTrackCnt = nVTrackCnt
                            + mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation.length;
                } else {
                    nVTrackCnt = nVTrackCnt + 1;
                }
            }
        }
        Log.d("NexPlayerFragment", "Video Stream Count : " + nVTrackCnt);

        String[] arrStrVideoStream = new String[nVTrackCnt];
        String tmpName;
        String tmpValue;

        int k = 0;
        for (i = 0; i < mContentInfo.mStreamNum; i++) {
            if (mContentInfo.mArrStreamInformation[i].mType == 1) {
                // Entries are the stream name followed by "(name : value)" of each attribute, or
                // "(attr : none)".
                if (mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation.length > 0) {
                    int j;
                    for (j = 0; j < mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation.length; j++) {
                        String stringID = "";
                        NexID3TagText name = mContentInfo.mArrStreamInformation[i].mName;
                        if ((name != null) && (name.getTextData() != null)) {
                            try {
                                stringID = new String(name.getTextData(), 0,
                                        name.getTextData().length, "UTF-8");
                                arrStrVideoStream[k] = stringID;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            arrStrVideoStream[k] = "unnamed ";
                        }
                        if (mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation[j].mName != null) {
                            NexID3TagText attrName = mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation[j].mName;
                            NexID3TagText attrValue = mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation[j].mValue;
                            try {
                                tmpName = new String(attrName.getTextData(), 0,
                                        attrName.getTextData().length, "UTF-8");
                                tmpValue = new String(attrValue.getTextData(), 0,
                                        attrValue.getTextData().length, "UTF-8");
                                arrStrVideoStream[k] += "(" + tmpName + " : " + tmpValue + ")";
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            arrStrVideoStream[k] += "(attr : none)";
                        }
                        Log.d("NexPlayerFragment", "Name:" + arrStrVideoStream[k]);

                        k++;
                    }
                } else {
                    String stringID = "";
                    NexID3TagText name = mContentInfo.mArrStreamInformation[i].mName;
                    if ((name != null)
                            && (name.getTextData() != null)) {
                        try {
                            stringID = new String(name.getTextData(), 0, name.getTextData().length,
                                    "UTF-8");

                            arrStrVideoStream[k] = stringID;

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        arrStrVideoStream[k] = "unnamed Video";
                    }
                    Log.d("NexPlayerFragment", "Name:" + arrStrVideoStream[k]);

                    k++;
                }
            }
        }
        dialog_sub.setSingleChoiceItems(arrStrVideoStream, mCurrentVideoStream,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("NexPlayerFragment", "VideoStream Choice Items :" + whichButton);
                        // The clicked index is mapped back by the same counting; attribute entries
                        // pass the attribute id, plain streams pass -1.
                        int nVTrackCnt = 0;
                        for (int i = 0; i < mContentInfo.mStreamNum; i++) {
                            if (mContentInfo.mArrStreamInformation[i].mType == 1) {
                                if (mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation.length > 0) {
                                    int j;
                                    for (j = 0; j < mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation.length; j++) {
                                        if (whichButton == nVTrackCnt) {
                                            if (mCurrentVideoStream == whichButton) {
                                                Log.d("NexPlayerFragment",
                                                        "don't call SetMediaStream because you select same stream");
                                                break;
                                            }

                                            if (mNexPlayer.getState() != 4) {
                                                mNexPlayer.pause();
                                                mNeedResume = true;
                                            }

                                            mCurrentVideoStream = whichButton;
                                            mNexPlayer
                                                    .setMediaStream(
                                                            -1,
                                                            -1,
                                                            mContentInfo.mArrStreamInformation[i].mID,
                                                            mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation[j].mID);

                                            break;
                                        }
                                        nVTrackCnt = nVTrackCnt + 1;
                                    }
                                } else {
                                    if (whichButton == nVTrackCnt) {
                                        if (mNexPlayer.getState() != 4) {
                                            mNexPlayer.pause();
                                            mNeedResume = true;
                                        }

                                        mCurrentVideoStream = whichButton;
                                        mNexPlayer.setMediaStream(-1, -1,
                                                mContentInfo.mArrStreamInformation[i].mID, -1);

                                        break;
                                    }
                                    nVTrackCnt = nVTrackCnt + 1;
                                }
                            }
                        }
                        // The dialog closes after any choice.
                        dialog.dismiss();
                    }
                });
        dialog_sub.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog_sub.show();
    }

    // Builds the subtitle stream chooser, or the CEA608 channel chooser
    private View showTextMultiStream() {
        // Builds the subtitle tab: a stream list with a trailing close entry, or, once CEA-608
        // data has appeared, the CEA-608 channel list.
        DialogContentPanel dialogContentPanel = new DialogContentPanel(mActivity);
        if (false == mNoti608Channel) {
            int nTrackCnt = 0;

            // get subtitle stream count
            for (int i = 0; i < mContentInfo.mStreamNum; i++) {
                if (mContentInfo.mArrStreamInformation[i].mType == 2) {
                    if (mContentInfo.mCurrTextStreamID == mContentInfo.mArrStreamInformation[i].mID) {
                        mCurrentTextStream = nTrackCnt;
                    }
                    nTrackCnt = nTrackCnt + 1;
                }
            }
            // With no text stream the panel shows only the empty hint.
            dialogContentPanel.setEmptyHint(R.string.no_subtitle_selection);
            if (nTrackCnt > 0) {
                // there is at least one subtitle stream
                final String[] arrStrTextStream = new String[nTrackCnt + 1 /* for close */];
                Log.d("NexPlayerFragment", "Text Stream Num : " + mContentInfo.mStreamNum + "   TextCount: "
                        + nTrackCnt);
                // Counter is reused to fill labels; after the loop it equals the stream count,
                // which is the index of the close entry.
                nTrackCnt = 0;
                for (int i = 0; i < mContentInfo.mStreamNum; i++) {
                    if (mContentInfo.mArrStreamInformation[i].mType == 2) {
                        NexID3TagText name = mContentInfo.mArrStreamInformation[i].mName;
                        NexID3TagText lang = mContentInfo.mArrStreamInformation[i].mLanguage;

                        // A label needs a non-empty name and a language; anything else is shown as
                        // "unnamed Text".
                        if ((name != null) &&
                                (name.getTextData() != null) && (name.getTextData().length > 0)
                                && (lang != null))
                        {
                            try {
                                arrStrTextStream[nTrackCnt] = new String(name.getTextData(),
                                        0, name.getTextData().length, "UTF-8")
                                        + "[ LANG : "
                                        + new String(lang.getTextData(), 0, lang.getTextData().length,
                                                "UTF-8") + "]";
                            } catch (UnsupportedEncodingException e) {
                                Log.d("NexPlayerFragment", "TEST TEST! ErrorException:");
                                e.printStackTrace();
                            }
                        } else {
                            arrStrTextStream[nTrackCnt] = "unnamed Text";
                        }
                        nTrackCnt = nTrackCnt + 1;
                    }
                }

                final String strClose = getResources().getString(R.string.close_subtitle);
                arrStrTextStream[nTrackCnt /* = maximum array index was = (length-1) */] = strClose;

                // While subtitles are hidden the close entry is the checked item.
                if (!mShowSubtitle) {
                    mCurrentTextStream = nTrackCnt;
                }

                dialogContentPanel.setSingleChoiceItems(arrStrTextStream, mCurrentTextStream,
                        new DialogContentPanel.OnItemClickListener() {
                            @Override
                            public void onClicked(int whichButton) {

                                // Maps the click back by counting text streams. With two streams
                                // the items are [A, B, Close]; a click on 2 runs the loop out to
                                // 2, so the check below finds the close entry and hides captions.
                                int nTextTrackCnt = 0;
                                int i;
                                for (i = 0; i < mContentInfo.mStreamNum; i++) {
                                    if (mContentInfo.mArrStreamInformation[i].mType == 2) {
                                        if (whichButton == nTextTrackCnt) {
                                            mShowSubtitle = true;

                                            if (isUseWebVTT) {
                                                mCaptionRendererForWebVTT.setVisibility(View.VISIBLE);
                                            }
                                            // Picking a stream always shows captions again, even
                                            // when it is the current stream.
                                            if (mCurrentTextStream == whichButton) {
                                                Log.d("NexPlayerFragment",
                                                        "don't call SetMediaStream because you select same stream");
                                                break;
                                            }

                                            mCurrentTextStream = whichButton;
                                            mNexPlayer.setMediaStream(-1, mContentInfo.mArrStreamInformation[i].mID,
                                                    -1, -1);

                                            break;
                                        }
                                        nTextTrackCnt = nTextTrackCnt + 1; /* next open trackCnt */
                                    }
                                }

                                if (strClose.equalsIgnoreCase(arrStrTextStream[nTextTrackCnt /* position */])) {
                                    mCaptionRendererForWebVTT.setVisibility(View.INVISIBLE);
                                    mShowSubtitle = false;
                                }

                            }
                        });
            }

        } else {
            // caption
            String[] list = {"Do not Render", "CH1", "CH2", "CH3", "CH4", "Text1", "Text2", "Text3", "Text4"};
            // The chosen index goes straight to setCEA608CaptionChannel; 0 ("Do not Render") and
            // any change of channel clear the text on screen.
            dialogContentPanel.setSingleChoiceItems(list, mCEA608CaptionChannel,
                    new DialogContentPanel.OnItemClickListener() {
                        @Override
                        public void onClicked(final int which) {
                            mNexPlayer.setCEA608CaptionChannel(which);
                            if (which == 0) {
                                clearCaptionString();
                            } else {
                                if (mCEA608CaptionChannel != which) {
                                    clearCaptionString();
                                }
                            }
                            mCEA608CaptionChannel = which;
                        }

                    });
        }
        return dialogContentPanel.createView();
    }

    /**
     * Brightness tab: a 0..255 bar starting at the saved or system brightness that sets the window
     * brightness, not the system setting.
     */
    private View createBrightnessView() {
        View vContentView = LayoutInflater.from(mActivity).inflate(R.layout.player_brightness,
                null);
        SeekBar sb_brightness = (SeekBar) vContentView.findViewById(R.id.brightness_seekbar);
        sb_brightness.setMax(255);
        try {
            // The system value is read only once; later openings reuse the last chosen value.
            if (mCurrentBrightness <= 0) {
                mCurrentBrightness = Settings.System.getInt(mActivity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
            }
            sb_brightness.setProgress(mCurrentBrightness);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }

        sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 128 gives 0.502; progress 5 gives 0.0196, at or below 0.02, so it is
                // ignored along with anything lower.
                float valueBRT = progress / 255.0f;
                if (valueBRT <= 0.02) {
                    // brightness values this low are ignored
                    return;
                }

                mCurrentBrightness = progress;
                WindowManager.LayoutParams layoutBRT = mActivity.getWindow().getAttributes();
                layoutBRT.screenBrightness = valueBRT;
                mActivity.getWindow().setAttributes(layoutBRT);
            }
        });
        return vContentView;
    }

    private void setCaptionWindow(Dialog dlg) {
        setCaptionWindowColor(dlg);
        setCaptionWindowOpacity(dlg);
    }

    /**
     * Window opacity spinner shares the background opacity labels "50", "100", "75", "25", "0".
     */
    private void setCaptionWindowOpacity(Dialog dlg) {
        ArrayAdapter<String> windowOpacityAdapter = new ArrayAdapter<String>(mActivity,
                R.layout.simple_spinner_item, R.id.textview, CAPTION_BACKGROUND_OPACITY);
        Spinner windowopacitySpinner = (Spinner) dlg.findViewById(R.id.windowr_opacity_spinner);
        windowopacitySpinner.setAdapter(windowOpacityAdapter);
        windowopacitySpinner.setSelection(mCaptionWindowOpacity);
        windowopacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setWindowOpacity(position);
                mCaptionWindowOpacity = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Window colour uses the eight-colour list, without the transparent entry.
     */
    private void setCaptionWindowColor(Dialog dlg) {
        ArrayAdapter<String> windowColorAdapter = new ArrayAdapter<String>(mActivity,
                R.layout.simple_spinner_item, R.id.textview, CAPTION_TEXT_FONT_COLOR);
        Spinner WIndowColorSpinner = (Spinner) dlg.findViewById(R.id.window_color_spinner);
        WIndowColorSpinner.setAdapter(windowColorAdapter);
        WIndowColorSpinner.setSelection(mCaptionWindowColor);
        WIndowColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mWindowColor = captionColor(position);
                changeWindowColorOrOpacity();
                mCaptionWindowColor = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void setCaptionBackGround(Dialog dlg) {
        setCaptionBackGroundColor(dlg);
        setCaptionBackGroundOpacity(dlg);
    }

    /**
     * Maps the opacity label order "50", "100", "75", "25", "0" to alpha 128, 255, 192, 64, 0.
     */
    private void setOpacity(int position) {
        switch (position) {
        case 0:
            mCaptionBackGroundOpacity = 128;
            changeBackGroundColorOrOpacity(position);
            break;
        case 1:
            mCaptionBackGroundOpacity = 255;
            changeBackGroundColorOrOpacity(position);
            break;
        case 2:
            mCaptionBackGroundOpacity = 192;
            changeBackGroundColorOrOpacity(position);
            break;
        case 3:
            mCaptionBackGroundOpacity = 64;
            changeBackGroundColorOrOpacity(position);
            break;
        case 4:
            mCaptionBackGroundOpacity = 0;
            changeBackGroundColorOrOpacity(position);
            break;
        }
    }

    /**
     * Same mapping as setOpacity, applied to the caption window.
     */
    private void setWindowOpacity(int position) {
        switch (position) {
        case 0:
            mWindowOpacity = 128;
            changeWindowColorOrOpacity();
            break;
        case 1:
            mWindowOpacity = 255;
            changeWindowColorOrOpacity();
            break;
        case 2:
            mWindowOpacity = 192;
            changeWindowColorOrOpacity();
            break;
        case 3:
            mWindowOpacity = 64;
            changeWindowColorOrOpacity();
            break;
        case 4:
            mWindowOpacity = 0;
            changeWindowColorOrOpacity();
            break;
        }
    }

    private void setCaptionBackGroundOpacity(Dialog dlg) {

        ArrayAdapter<String> opacityAdapter = new ArrayAdapter<String>(mActivity,
                R.layout.simple_spinner_item, R.id.textview, CAPTION_BACKGROUND_OPACITY);
        Spinner opacitySpinner = (Spinner) dlg.findViewById(R.id.text_backgr_opacity_spinner);
        opacitySpinner.setAdapter(opacityAdapter);
        // The saved value is the spinner index; setOpacity turns it into the alpha
        // mCaptionBackGroundOpacity.
        opacitySpinner.setSelection(mSCaptionBackGroundOpacity);
        opacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setOpacity(position);
                mSCaptionBackGroundOpacity = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setCaptionBackGroundColor(Dialog dlg) {

        // Background colour adds "TRANSEPARENT" as index 8.
        ArrayAdapter<String> backgroundColorAdapter = new ArrayAdapter<String>(mActivity,
                R.layout.simple_spinner_item, R.id.textview, CAPTION_TEXT_FONT_COLOR_TranseParent);
        Spinner backgroundColorSpinner = (Spinner) dlg.findViewById(R.id.background_color_spinner);
        backgroundColorSpinner.setAdapter(backgroundColorAdapter);
        backgroundColorSpinner.setSelection(mCaptionBackGroundcolor);
        backgroundColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mBackGroundColor = captionColor(position);
                changeBackGroundColorOrOpacity(position);
                mCaptionBackGroundcolor = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * The save button only dismisses; selections already took effect.
     */
    private void closeButton(final Dialog dlg) {
        Button saveButton = (Button) dlg.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("NexPlayerFragment", " first : " + String.valueOf(dlg));
                dlg.dismiss();
            }
        });

    }

    /**
     * Binds the size spinner to a resource array and applies sizes only in CEA-708 mode.
     */
    private void setCaptionFontStyle(Dialog dlg) {
        ArrayAdapter<String> fontStyleAdapter = new ArrayAdapter<String>(mActivity,
                R.layout.simple_spinner_item, R.id.textview,
                super.getResources().getStringArray(R.array.caption_608_text_font_array));
        Spinner fontStyleSpinner = (Spinner) dlg.findViewById(R.id.text_font_spinner_size);
        fontStyleSpinner.setAdapter(fontStyleAdapter);
        fontStyleSpinner.setSelection(0);
        fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int size = captionChoice(position);
                if (mCaptionMode == 1) {
                    mCEA708Renderer.changeFontSize(size);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Replaces any pending or running error log task, then runs the new one on the default
     * executor.
     */
    private void sendClientLog(String action, int errorCode, String message) {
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
     * Logs the DRM error and stops a playing or paused engine, or closes it otherwise; no message
     * is shown.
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
    
    /**
     * Converts sp to px with the cached metrics; 16 sp at a scaled density of 2.0 gives 32 px.
     */
    private int spToPx(float sp){
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, m_displayMetrics);
    }
    
    /**
     * Unknown positions fall back to 100.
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
     * Index order matches the colour label arrays; 8 and anything outside 0..7 give TRANSPARENT.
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

    /**
     * Logs each header line of an HTTP response, masking cookie values: "Set-Cookie: a=b" is
     * logged as "Set-Cookie: a=<hidden>".
     */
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

        // The collected cookies are logged again with the same masking.
        for (int i = 0; i < strCookie.size(); i++) {
            String cookie = strCookie.get(i);
            int end = cookie.indexOf('=');
            Log.d("NexPlayerFragment", "COOKIE: " + (end >= 0 ? cookie.substring(0, end) + "=<hidden>" : cookie));
        }
    }

    /**
     * Logs each header line of an HTTP request.
     */
    @Override
    public void onHTTPRequest(NexPlayer mp, String strRequest) {
        StringTokenizer tk = new StringTokenizer(strRequest, "\n");

        while (tk.hasMoreTokens()) {
            String tmp = tk.nextToken();
            // credentials in request headers are kept out of the log
            if (tmp.startsWith("Cookie") || tmp.startsWith("Authorization")) {
                // Everything after the first ':' is masked: "Authorization: Bearer x" becomes
                // "Authorization: <hidden>"; a line without ':' becomes " <hidden>".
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
        // The engine is released while its views still exist.
        releasePlayer();
        super.onDestroyView();
    }

    /**
     * Opens the definition popup with a down arrow, spanning the screen width minus one dp on each
     * side; views without popup items do nothing.
     */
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
        // No HLS profiles means no items and no popup.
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
                PopupArrowWindow arrowWindow = new PopupArrowWindow(mActivity, popupPane, v, PopupArrowWindow.DOWN_ARROW, (int) padding,
                        (int) padding, (int) (dm.widthPixels - padding), 0);
                mPopupWindow = arrowWindow.show();
                break;
            }
            case R.id.sub_category: {
                PopupArrowWindow arrowWindow = new PopupArrowWindow(mActivity, popupPane, v, PopupArrowWindow.UP_ARROW, (int) padding,
                        (int) padding, (int) (dm.widthPixels - padding), 0);
                mPopupWindow = arrowWindow.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds one item per HLS profile plus a final default item that plays mOriginalPath; the item
     * matching mCurrentDefinition is marked selected. Returns null when the bundle lists no
     * profiles.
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
            if (mCurrentDefinition.equalsIgnoreCase(info.getHLSProfileName())) {
                popupItems.add(new PopupItem(tagGroupName, info.getHLSProfileName(), info.getHLSPath(), 0, true));
            } else {
                popupItems.add(new PopupItem(tagGroupName, info.getHLSProfileName(), info.getHLSPath(), 0));
            }
        }
        // the automatic definition plays the original path
        String autoDefinition = getResources().getString(R.string.str_default);
        // The default entry always comes last.
        if (mCurrentDefinition.equalsIgnoreCase(autoDefinition)) {
            popupItems.add(new PopupItem(tagGroupName, autoDefinition, mOriginalPath, 0, true));
        } else {
            popupItems.add(new PopupItem(tagGroupName, autoDefinition, mOriginalPath, 0));
        }
        return popupItems;
    }

    public void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Inflates the popup list with separators only between items; 3 items give item0, separator,
     * item1, separator, item2.
     */
    public LinearLayout generateListPane(List<PopupItem> popupItems) {
        if (popupItems == null || popupItems.size() <= 0) {
            return null;
        }
        // Inflated without a parent and filled in order below.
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

    /**
     * Inflates one row; the PopupItem is stored as the row tag, which popupClick reads to get the
     * path.
     */
    public View generatePopupItem(PopupItem popupItem) {
        View item = mLayoutInflater.inflate(R.layout.popup_list_item, null);
        TextView nameView = (TextView) item.findViewById(R.id.path_name);
        nameView.setText(popupItem.mTagName);
        if (popupItem.mSelected) {
            nameView.setSelected(true);
        }
        item.setTag(popupItem);
        // Icon is set only for a positive resource id.
        if (popupItem.mIconRes > 0) {
            ((ImageView) item.findViewById(R.id.item_icon)).setImageResource(popupItem.mIconRes);
        }
        item.setOnClickListener(popupClick);
        return item;
    }

    /**
     * Gesture handling on the video: horizontal drags preview a seek target, vertical drags change
     * music volume, taps toggle the controllers.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {

        /**
         * Each touch starts a new gesture with no axis chosen and the current volume as the base.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            mIsDraggedX = false;
            mIsDraggedY = false;
            mDistanceX = 0;
            mDistanceY = 0;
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

        /**
         * The first scroll chooses the axis; later scrolls on the other axis are ignored until the
         * finger lifts.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mIsDraggedX) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    mDistanceX += distanceX;
                    Log.i("NexPlayerFragment", "distance x:" + mDistanceX);
                    // The target moves from the drag start: 60000 ms after 10 px to the left
                    // becomes 51000.
                    mPendingProgress = (int) (mCurrentProgress - mDistanceX * SEEK_RATIO);

                    if (mPendingProgress < 0) {
                        mPendingProgress = 0;
                    } else if (mPendingProgress > mContentDuration) {
                        mPendingProgress = mContentDuration;
                    }

                    mTipTextView.setText(NexPlayerFragment.getTimeToString(mPendingProgress));
                    mTipTextView.setVisibility(View.VISIBLE);
                    // The tip shows a backward icon when the target is not ahead of the start.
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

                    // Dragging up by half the screen height adds a full volume range. With current
                    // 5, max 15, height 1080 and 300 px up, vol = 5 + 0.278 * 2 * 15 = 13.
                    float scaleRatio = mDistanceY / mScreenHeight;
                    int vol = (int) (mCurrentStreamVolume + scaleRatio * 2 * mStreamMaxVolume);
                    if (vol < 0) {
                        vol = 0;
                    } else if (vol > mStreamMaxVolume) {
                        vol = mStreamMaxVolume;
                    }
                    // Nothing is shown or set when the volume would not change.
                    if (vol == mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                        return true;
                    // Percent of max: 13 of 15 shows "86%".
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
                // Horizontal drags engage only when the engine is idle and playing or paused;
                // otherwise no axis is set and the next scroll decides again.
                if (Math.abs(distanceX) < Math.abs(distanceY)) {
                    mIsDraggedY = true;
                } else {
                    if (!mIsBuffering && !mIsSeeking && mNexPlayer != null
                            && (mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PLAY || mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PAUSE)) {
                        mIsDraggedX = true;
                        // Position and duration captured here are the base and bound for the whole
                        // drag.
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

        /**
         * Each tap toggles controller visibility.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (mVisibilityLayout.getVisibility() == View.VISIBLE) {
                setControllerVisibility(false);
            } else {
                setControllerVisibility(true);
            }
            return true;
        }

    }
    
    /**
     * Commits a horizontal drag when the finger lifts.
     */
    private class GestureListener2 implements GestureVideoView.OnGestureListener2 {

        @Override
        public boolean onUp(MotionEvent e) {
            // Replaces any earlier hide request so the tip disappears 500 ms after the last lift.
            mHandler.removeCallbacks(mHideTipRunnable);
            mHandler.postDelayed(mHideTipRunnable, 500);
            // The seek is sent only when the engine is still idle and playing or paused.
            if (!mIsBuffering && !mIsSeeking && mIsDraggedX && mPendingProgress >= 0 && mNexPlayer != null
                    && (mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PLAY || mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PAUSE)) {
                mNexPlayer.seek(mPendingProgress);
            }
            // Cleared even when no seek was sent, so the next drag starts fresh.
            mPendingProgress = -1;
            return true;
        }
    }

}
