package cn.com.lannotro.swiftmedia.android.player;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;
import cn.com.lannotro.swiftmedia.android.live.SendClientErrorLogTask;
import cn.com.lannotro.swiftmedia.android.live.SendInitDRMLogTask;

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
import com.nexstreaming.nexplayerengine.NexPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing these listener interfaces lets this fragment itself be registered as the receiver
 * of player engine, GL renderer, video renderer and program change callbacks.
 */
public class NexPlayerFragment extends Fragment implements NexPlayer.IListener, GLRenderer.IListener, NexPlayer.IVideoRendererListener, OnProgramChangedListener {

	private static final String LOG_TAG = "NexPlayerFragment";

	// To manage player state. One is when start play, and the other is when close player.
    private enum PLAYER_FLOW_STATE {
        START_PLAY,
        BEGINNING_OF_COMPLETE,
        END_OF_COMPLETE,
        FINISH_ACTIVITY,
        BEGINNING_OF_ONERROR,
        END_OF_ONERROR
    }

    // APPCODE for NexPlayer engine
    private static final String APPCODE = "YOUR_NEXPLAYER_APPCODE";

	private static final int SEEK_RATIO = 900;	
	
	/**
	 * Handler() with no argument binds to the Looper of the thread that first loads this class,
	 * and throws if that thread has none. Being static, it is shared by every instance of the
	 * fragment, so runnables posted to it outlive any one fragment unless they are removed.
	 */
	public static final Handler mHandler = new Handler();

	// UI Displaying major views on video split 
	private TextView mTitleView;
	private GestureVideoView mVideoRendererView;
	private ImageView mImageView;									// Image part of video
	private ImageView mThumbnailView;
	private TextView mErrorView;									// Error view

	// Time, and seek bar indicating where we are on playing
	private TextView mCurrentTimeView;								// Time string left on playbar
	private SeekBar mSeekBar;										// Bar we are controling media playback
	private TextView mDurationView;									// Time string right on playbar
	private boolean mIsDraggedX;
	private boolean mIsDraggedY;
	private float mDistanceX;
	private float mDistanceY;
	
	// Subtitle 
	private TextView mSubtitleView;

	private RelativeLayout mProgressLayout;							// Loading progress
	private TextView mProgressTextView;
	private View mBlackScreen;
	private BroadcastReceiver mBroadcastReceiver;

	private NexALFactory mNexALFactory;								// To support AudioTrack across Android SDK version
	private NexPlayer mNexPlayer;									// NexPlayer engine

	private Menu mMenu;
	private Dialog mContentInfoDialog;

	// Basic information of playing content
	private NexContentInformation mContentInfo;
	private String mStrContentInfo;
	private double mBufferTime;
	private int mContentDuration;
	private int mCurrentPosition;
	private AudioManager mAudioManager;
	private float mVolume;
	private int mStreamMaxVolume;
	private int mCurrentStreamVolume;

	// Preference for NexPlayer engine
	private boolean mDumpEnable;
	private int mLogLevel;
	private String mDumpPath;
	
	private boolean mStoreCacheData;
	private boolean mRetrieveCacheData;
	/**
	 * An absolute path ending in a slash, so file names can be appended to it directly. new String
	 * makes a distinct instance, so compare it with equals(), never ==.
	 */
	private String mCachFolder = new String("/sdcard/SwiftMediaCache/");

	private int mVideoDisplayWait;
	private int mVideoDisplaySkip;
	private int mColorSpace;
	private String mRenderMode;
	private boolean mUseEyePleaser;
	
	private int mCodecMode;
	private SharedPreferences mPref;
	private float mAVSyncOffset;
	private int mStoreTrackBW;
	
	private LayoutInflater mLayoutInflater;

	// Seek offset maximum value
	private int mSeekbarMaxLength;
	int mSeekbarCriterion;

	// Seekable range of the program
	private long[] mSeekableRange;
	
	// Seek offset while tracking
	private int mSeekPoint;

	// States indicating player, if we already send seek command, ...
	private boolean mIsSeeking;
	private boolean mIsStreaming;
	private boolean mIsLive;
	/**
	 * False by default, since no engine is open when the fragment is created.
	 */
	private boolean mIsEnginOpen;
	private int mIsVMContent;
	/**
	 * Null until the first state is set. A switch on this field while it is still null throws
	 * NullPointerException.
	 */
	private PLAYER_FLOW_STATE mPlayerState;						// Player state 
	
	private boolean mUseUDP;
	private boolean mEnableWebVTT;
	private boolean mWebVTTWaitOpen;

	// Subtitle format and position
	private boolean isUse3GPPTT;
	private boolean isUseTTML;
	private boolean isUseWebVTT;
	private int[] timedtextRegion;
	private NexCaptionRendererForTimedText mCaptionRendererFor3GPP;
	private NexCaptionRendererForWebVTT    mCaptionRendererForWebVTT;
	private NexCaptionRenderer mCEA608Renderer;
	private NexEIA708CaptionView mCEA708Renderer;
	private boolean mNoti608Channel;
	private NexEIA708Struct mEIA708CC;
	private int mCEA608CaptionChannel;
	private int mCaptionMode;

	// Use external PD or not
	private boolean mUseExternalPD;
	private int mDownloaderState;
	private int mCanStartDownload;
	private long mReceivedSize;
	private long mTotalSize;
	private boolean mDownloaderErrorSet;
	private boolean canceledPlaybackUsingExternalPD;
	
	private View mSimpleControllerLayout;
	
	private String mTextEncodingPreset;
	
	private View mDefinitionParentView;
	private PopupWindow mPopupWindow;
	private View mDefinitionView;
	private TextView mDefinitionName;
	private String mCurrentDefinition;
	private TextView mStatisticTextview;
	
	private int mBandWidth;
	private String mPreferLanguage;
	private boolean mNeedResume;
	
	// Security related. --------------------------
	private String mMacAddrForVCAS;
	private String mVCASAddrAndPort;
	private String mDRMCompanyName;
	/**
	 * Boolean, not boolean, so this starts as null rather than false. Unboxing it in a condition
	 * before it is assigned throws NullPointerException.
	 */
	private Boolean mNxbUse;
	/**
	 * Also a boxed Boolean that starts as null. Assign it before it is read in any condition.
	 */
	private Boolean mInitVMDRM;
	private String mCurrentPath;
	private int mScaleMode;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mDisplayedWidth;
	private int mDisplayedHeight;
	private int mLeftMargin;
	private int mTopMargin;
	private boolean mIsVideoVisible;

	private View mFullScreenButton;
	private View mSimpleFullScreenButton;
	private Button mFastForwardButton;
	private Button mRewindButton;
	private ImageButton mContrastBrightnessButton;
	private Button mContentInfoButton;
	private Button mGoToLiveButton;
	private int mOrientation;
	private TextView mTrackView;
	private Button mPreviousButton;
	private Button mPlayPauseButton;
	private Button mNextButton;
	private boolean mIsHeadsetRemoved;
	private int mLastPlayedTime;
	private boolean mAudioInitEnd;
	private int mCaptionFontsize;
	private int mCaptionFontcolor;
	private int mCaptionFontopacity;
	private int mCaptionFontedge;
	private int mCaptionBackGroundcolor;
	private int mSCaptionBackGroundOpacity;
	private int mCaptionWindowColor;
	private int mCaptionWindowOpacity;

	private ImageView mSettingView;
	private LinearLayout mStatisticView;
	
	private ViewGroup mVisibilityLayout;
	/**
	 * Boxed and null until first set. Reading it as a plain boolean before then throws
	 * NullPointerException.
	 */
	private Boolean mIsBuffering;
	
	/**
	 * These option menu ids are blank finals. Every constructor must assign each of them exactly
	 * once, or the class will not compile.
	 */
	private final int OPTION_MENU_ID_SCALEMODE;
	private final int OPTION_MENU_ID_MULTITRACK;
	private final int OPTION_MENU_ID_BANDWIDTH;
	private final int OPTION_MENU_ID_CAPTURE;
	private final int OPTION_MENU_ID_CATPION;
	private final int OPTION_MENU_ID_DOLBY;
	private final int OPTION_MENU_ID_VOLUME;

	private int mSeekOffset;
	private FragmentActivity mActivity;
	private StreamingDBOpenHelper mDBOpenHelper;

	// Multi-track preference
	private ArrayList<NxbInfo> mNxbWholeList;
	private int mCurrentAudioStream;
	private int mCurrentVideoStream;
	private int mCurrentTextStream;

	/**
	 * Boxed and null until first set, like the other Boolean flags.
	 */
	private Boolean mIgnoreMode;
	private int mScreenHeight;
	private int mScreenWidth;
	private int mCurrentBrightness;
	private int mCurrentProgress;
	private int mPendingProgress;
	private TextView mTipTextView;
	Runnable mHideTipRunnable;
	
	private int mCaptionBackGroundOpacity;
	private int mCaptionTextOpacity;
	private int mWindowOpacity;
	private NexClosedCaption.CaptionColor mFontColor;
	private NexClosedCaption.CaptionColor mBackGroundColor;
	private NexClosedCaption.CaptionColor mWindowColor;
	
	/**
	 * Package-private label arrays, readable by other classes in this package. They are null until
	 * assigned.
	 */
	String[] CAPTION_TEXT_FONT_SIZE;
	String[] CAPTION_TEXT_FONT_COLOR;
	String[] CAPTION_TEXT_FONT_COLOR_TranseParent;
	String[] CAPTION_BACKGROUND_OPACITY;
	String[] CAPTION_TEXT_OPACITY;	
	String[] CAPTION_TEXT_EDGE;
	String[] DORBY_OUTPUT_MODE;
	String[] DORBY_POST_PROCESSING;
	
	private int mDolbyOutput;
	private int mDolbyPostProcessing;

	private boolean mHidden;
	private boolean mIsTrackdownEnabled;
	private double mTrackdownThreshold;
	private int m_currentCaptionType;
	
	private DisplayMetrics m_displayMetrics;
	private boolean mShowSubtitle;
	private TextView mLyricView;
	private TextView mLyricTextView;
	private TextView mTimedMetaTextView;
	private NexID3TagInformation mTimedMeta;
	private View mFullControllerLayout;
	private ScrollView mLyricScrollView;
	
	private boolean mIsFocus;
	
	/**
	 * The remaining int, boolean and reference fields take Java defaults (0, false, null) until
	 * set.
	 */
	private ImageView mCloseView;
	
	private Window mWindow;

	private View mInfoLayout;
	private boolean mPlayerSetted;
	private SeekBar mSimpleSeekBar;
	private TextView mSimpleCurrentTimeView;
	private TextView mSimpleDurationView;
	private Button mSimplePlayPauseButton;

	private String mOriginalPath;
	private String mTitleName;
	
	private Bundle mPlayArgs;
	private Bundle mPreviousPlayArgs;
	private boolean mSetPlayer;
	private View mRootView;

	private int mExternalPDBufferDuration;
	private View mSeekLayout;
	private View mSimpleSeekLayout;

	private double mOriginalChannelCount;
	private String mSubtitleName;

	// Listeners
	private View.OnClickListener mFullScreenListener;
	SeekBar.OnSeekBarChangeListener mSeekBarChangeListener;
	private View.OnClickListener mPlayPauseListener;
	private View.OnClickListener mShowPopupListener;
	private View.OnClickListener popupClick;

	private int mInitVmDrmResult;
	private SendClientErrorLogTask mSendClientErrorLogTask;
	private SendInitDRMLogTask mSendInitDRMLogTask;
	private String mDRMLogLocation;

	private List<String> mTempStreamingList;
	private ArrayList<HashMap<String, File>> mFileList;

}
