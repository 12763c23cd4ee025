package cn.com.lannotro.swiftmedia.android.player;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;
import cn.com.lannotro.swiftmedia.sdk.util.ScmsConfigUtil;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexVideoRenderer;

import ph.com.smart.viewstream.R;

/**
 * Fragment hosting the NexPlayer video view and its controls. It takes player, program-change and
 * renderer callbacks itself.
 */
public class NexPlayerFragment extends Fragment implements NexPlayer.IListener,
		OnProgramChangedListener, GLRenderer.IListener,
		NexPlayer.IVideoRendererListener {

	// view
	private GestureVideoView mVideoRendererView;
	private TextView mSubtitleView;
	private TextView mTipTextView;
	private TextView mTrackView;
	private Button mGoToLiveButton;
	private TextView mTimedMetaTextView;
	private TextView mLyricTextView;
	private ScrollView mLyricScrollView;
	private ImageView mImageView;
	private View mRootView;
	private SeekBar mSeekBar;
	private SeekBar mSimpleSeekBar;
	private ViewGroup mVisibilityLayout;

	private FragmentActivity mActivity;

	/**
	 * Created once when the class is initialized and shared by every instance. new Handler() binds
	 * to the Looper of the initializing thread, and the view updates below are posted through it,
	 * which relies on that being the main thread.
	 */
	public static final Handler mHandler = new Handler();
	private int mSeekOffset;

	private String mStrContentInfo;
	private Dialog mContentInfoDialog;
	private Window mWindow;

	private String mTextEncodingPreset;

	private int mCaptionMode;

	private int mLogLevel;

	private String mRenderMode;

	private int mColorSpace;

	private SharedPreferences mPref;

	private boolean mUseUDP;

	private boolean mUseExternalPD;

	private boolean mUseEyePleaser;

	private double mBufferTime;

	private float mAVSyncOffset;

	private int mVideoDisplayWait;

	private int mVideoDisplaySkip;

	private boolean mIsTrackdownEnabled;

	private double mTrackdownThreshold;

	private int mBandWidth;

	private int mCodecMode;

	private boolean mDumpEnable;

	private String mDumpPath;

	private String mCachFolder = new String("/sdcard/SwiftMediaCache/");

	private boolean mStoreCacheData;

	private boolean mRetrieveCacheData;

	private int mStoreTrackBW;

	private String mCurrentDefinition;

	private int mScaleMode;

	private boolean mEnableWebVTT;
	private boolean mWebVTTWaitOpen;

	private Boolean mNxbUse;

	private String mVCASAddrAndPort;
	private String mDRMCompanyName;
	private String mDRMLogLocation;
	private String mMacAddrForVCAS;
	private String mPreferLanguage;

	private Boolean mInitVMDRM;

	private NexPlayer mNexPlayer;

	private int mVideoWidth;
	private int mVideoHeight;

	private int mDisplayedWidth;
	private int mDisplayedHeight;

	private int mLeftMargin;
	private int mTopMargin;

	private int mSeekbarMaxLength;
	/**
	 * Seekable-range start that seekbar progress is measured from. The bar's 0 maps to this
	 * position and its max to the range end.
	 */
	int mSeekbarCriterion;

	/**
	 * Two entries as indexed here: [0] is the range start and [1] is the range end.
	 */
	private long[] mSeekableRange;

	/**
	 * A double so a remembered 6 or 7 channels can be shown as 5.1 or 6.1. It keeps its value
	 * across calls to setCurrentInfo.
	 */
	private double mOriginalChannelCount;

	private String mSubtitleName;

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

	private void setGoToLiveButton() {
		mGoToLiveButton = (Button) mRootView.findViewById(R.id.go_to_live_button);
		mGoToLiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The range is re-read on every click because a live window keeps moving. For
				// example, [120000, 180000] gives a bar max of 60000, a criterion of 120000 and a
				// seek to 180000.
				mSeekableRange = mNexPlayer.getSeekableRangeInfo();
				if (mSeekableRange != null) {
					mSeekbarMaxLength = (int) mSeekableRange[1]
							- (int) mSeekableRange[0];
					mSeekbarCriterion = (int) mSeekableRange[0];

					// The bar and seek updates run later on mHandler's thread. mSeekableRange is
					// read again when this runs, so a newer range stored in between is the one
					// used.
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

	private RelativeLayout mProgressLayout;
	private TextView mProgressTextView;

	private void setBufferComponent() {
		mProgressLayout = (RelativeLayout) mRootView.findViewById(R.id.progress_layout);
		mProgressTextView = (TextView) mRootView.findViewById(R.id.progress_text);
	}

	/**
	 * Builds the multi-line content-info text from the player's current content info and hands it
	 * to updateContentInfo. It also posts the current video track ID to the track label.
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

		// A channel count below the remembered original is reported as a downmix. Rewriting 6 to
		// 5.1 leaves it above any smaller count, so 6 then 2 shows "CN:5.1->2(DownMixed)".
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
			// The original count is only taken when no downmix is seen, so a later smaller count
			// is compared against it.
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
		// The last stream whose ID matches wins. With no match the audio line stays empty.
		for (int i = 0; i < info.mStreamNum; ++i) {
			if (info.mCurrAudioStreamID == info.mArrStreamInformation[i].mID) {
				strTmp = "    Audio current Stream ID:" + info.mCurrAudioStreamID
						+ "   Track  ID:" + info.mArrStreamInformation[i].mCurrTrackID
						+ "   AttrID:" + info.mArrStreamInformation[i].mCurrCustomAttrID
						+ "\n";
			}
		}
		strContentInfo += strTmp;

		// This stays "" when no stream matches the current video stream, and the label then reads
		// "Track : ".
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
		final String finalText = trackID;
		// show default track which is selected.
		mHandler.post(new Runnable() {
			public void run() {
				mTrackView.setText("Track : " + finalText);
			}
		});

		strTmp = "";
		// The text-stream line is only filled in when that stream has a name whose text data is
		// non-null.
		for (int i = 0; i < info.mStreamNum; ++i) {
			if (info.mCurrTextStreamID == info.mArrStreamInformation[i].mID) {
				if (info.mArrStreamInformation[i].mName != null) {
					if (info.mArrStreamInformation[i].mName.getTextData() != null) {
						strTmp = "    Text current Stream ID:" + info.mCurrTextStreamID
								+ "   Track  ID:"
								+ info.mArrStreamInformation[i].mCurrTrackID
								+ "   AttrID:"
								+ info.mArrStreamInformation[i].mCurrCustomAttrID + "\n";
						mSubtitleName = new String();
						mSubtitleName = mSubtitleName.toUpperCase();
					}
				}
				Log.d("NexPlayerFragment", "==>SUBTITLE STREAM : " + mSubtitleName);
			}
		}
		strContentInfo += strTmp;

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

		updateContentInfo(strContentInfo);
	}

	/**
	 * Maps the numeric caption type to a label, with unlisted values shown as their decimal
	 * number. Every branch overwrites the incoming argument.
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
	 * Same pattern as the caption type. An unlisted codec value is printed as its number.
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

	private String choiceTheVideoCodec(String strVideoCodec,
			NexContentInformation info) {
		switch (info.mVideoCodec) {
		// Values 1, 2 and 32 all map to "MPEG4V".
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
	 * The text is always stored, but the dialog is only refreshed while it is showing. The
	 * runnable reads the field when it runs, so the latest string wins if several calls arrive
	 * first.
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

	/**
	 * Must run before setVideoRendererView, which reads mColorSpace. Numeric settings stored as
	 * strings go through Integer.parseInt, which throws NumberFormatException on a non-numeric
	 * stored value.
	 */
	private void setPreference() {
		mWindow = mActivity.getWindow();
		mPref = PreferenceManager.getDefaultSharedPreferences(mActivity);

		mUseUDP = mPref.getBoolean("useUDP", false);
		mUseExternalPD = mPref.getBoolean("useExternalPD", false);
		mCaptionMode = Integer.parseInt(mPref.getString("captionMode", "0"));
		mLogLevel = Integer.parseInt(mPref.getString("logLevel", "0"));
		mRenderMode = mPref.getString("renderMode", "Auto");
		mColorSpace = Integer.parseInt(mPref.getString("colorSpace", "1"));
		mUseEyePleaser = mPref.getBoolean("eyePleaser", true);
		mTextEncodingPreset = mPref.getString("TextEncoding Preset", "UTF-8");
		// The float preference is truncated toward zero, so 5.9 becomes 5.
		mSeekOffset = (int) mPref.getFloat("seekOffset", 5.f);
		mBufferTime = mPref.getFloat("bufferTime", 10);
		mAVSyncOffset = mPref.getFloat("AVSyncOffset", 0.0f);
		mVideoDisplayWait = (int) mPref.getFloat("VideoDisplayWait", -50f);
		mVideoDisplaySkip = (int) mPref.getFloat("VideoDisplaySkip", 70f);
		mIsTrackdownEnabled = mPref.getBoolean("trackdownEnable", false);
		mTrackdownThreshold = (int) mPref.getFloat("trackdownThreshold", 20f);
		mBandWidth = mPref.getInt("bandwidth", 0);
		mCodecMode = Integer.parseInt(mPref.getString("codecMode", "3"));

        mDumpEnable = mPref.getBoolean(
                getResources().getString(R.string.pref_dumpEnable_key),
                false);
        mDumpPath = mPref .getString(getResources().getString(R.string.pref_dumpPath_key), "/sdcard/");

		mStoreCacheData = mPref.getBoolean("storeData", false);
		mRetrieveCacheData = mPref.getBoolean("retrieveData", false);
		// The field's initializer is the default when the key is absent.
		mCachFolder = mPref.getString("offlineCacheLocation", mCachFolder);
		// The stored value is scaled by 1000, so 1.5 becomes 1500. When the key is absent, the
		// field's current value is used before scaling.
		mStoreTrackBW = (int) (mPref.getFloat("storeTrackBW", mStoreTrackBW) * 1000);
		mEnableWebVTT = mPref.getBoolean("enabledtWebvtt", true);
		mWebVTTWaitOpen = mPref.getBoolean("WebvttWaitOpen", true);
		// The default is a single space, not an empty string.
		mPreferLanguage = mPref.getString("prefer_language", " ");


		Log.d("NexPlayerFragment", "preferlanguae : " + mPreferLanguage);

		setVMPreferences();

		Log.d("NexPlayerFragment", " setPreference () mcodec :" + mCodecMode);

		mCurrentDefinition = getResources().getString(R.string.str_default);
	}

	/**
	 * Reads mPref and mActivity, so it must run after setPreference assigns them. Server URL and
	 * company name fall back to ScmsConfigUtil when unset.
	 */
	private void setVMPreferences() {
		Log.d("NexPlayerFragment", " setvm : " + mInitVMDRM);
		mNxbUse = mPref.getBoolean("choice_nxb", true);

		mVCASAddrAndPort = mPref.getString("vcasAddr", ScmsConfigUtil.getVMServerUrl());
		mDRMCompanyName = mPref.getString("drmCompanyName", ScmsConfigUtil.getCompanyName());
		mDRMLogLocation = mPref.getString("drmLogLocation", "/sdcard/Android");

		// Reset on every call. It is the fallback used below when WifiInfo reports no MAC address.
		mMacAddrForVCAS = "";

		Log.d("NexPlayerFragment", " ========== setVmpreference =========");

		Log.d("NexPlayerFragment", " mVCASAddrAndPort: " + mVCASAddrAndPort
				+ " mDRMCompanyName: " + mDRMCompanyName);

		WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String string_add = wifiInfo.getMacAddress();

		if (string_add == null) {
			string_add = mMacAddrForVCAS;
			Log.d("NexPlayerFragment", "-Reset- Default MAC ADDR : " + string_add);

		}
	}

	/**
	 * Reads mColorSpace, so preferences must be loaded before this runs.
	 */
	private void setVideoRendererView() {
		// 1. Get NexVideoRenderer instance from SDK Engine.
		mVideoRendererView = (GestureVideoView) mRootView
				.findViewById(R.id.videoview);

		mVideoRendererView.setOnGestureListener(new GestureListener());
		mVideoRendererView.setOnGestureListener2(new GestureListener2());
		mTipTextView = (TextView) mRootView.findViewById(R.id.tipTextView);

		// A mColorSpace of 1 selects pixel format 4. Any other value selects 1.
		if (mColorSpace == 1) {
			mVideoRendererView.setScreenPixelFormat(4);
		} else {
			mVideoRendererView.setScreenPixelFormat(1);
		}

		// 2. Set NexVideoRenderer Listener
		mVideoRendererView.setListener(new NexVideoRenderer.IListener() {
			public void onVideoSizeChanged() {
				Point sz = new Point();
				mVideoRendererView.getVideoSize(sz);

				mVideoWidth = sz.x;
				mVideoHeight = sz.y;
			}

			// Re-applies whatever scale mode is current whenever the view size changes.
			public void onSizeChanged() {
				setPlayerOutputPosition(mScaleMode);
			}

			// The first render always resets the scale mode to 0 before positioning.
			public void onFirstVideoRenderCreate() {
				mScaleMode = 0;
				setPlayerOutputPosition(mScaleMode);
			}

			@Override
			public void onDisplayedRectChanged() {
				// The shown rectangle's size and offset are kept for later layout work.
				Rect displayedRect = mVideoRendererView.getDisplayedRect();
				mDisplayedWidth = displayedRect.width();
				mDisplayedHeight = displayedRect.height();
				mLeftMargin = displayedRect.left;
				mTopMargin = displayedRect.top;
			}
		});
		mVideoRendererView.setPostNexPlayerVideoRendererListener(this);
		Log.d("NexPlayerFragment", "Codec Mode: " + mCodecMode);
	}

	private void setSubtitleView() {
		mSubtitleView = (TextView) mRootView
				.findViewById(R.id.subtitle_textview);
	}

	private void setAlbumImageView() {
		mImageView = (ImageView) mRootView.findViewById(R.id.imageview);
		mImageView.setImageResource(R.drawable.audio_skin2);
		mImageView.setVisibility(View.INVISIBLE);
	}

	private void setLyricScrollView() {
		mLyricScrollView = (ScrollView) mRootView
				.findViewById(R.id.lyric_scrollview);
		mLyricScrollView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps on the lyric area toggle the controllers. mVisibilityLayout must be
				// assigned before the first tap.
				if (mVisibilityLayout.getVisibility() == View.VISIBLE) {
					setControllerVisibility(false);
				} else {
					setControllerVisibility(true);
				}
			}
		});
	}
}
