package cn.com.lannotro.swiftmedia.android.player;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;
import cn.com.lannotro.swiftmedia.android.live.SendInitDRMLogTask;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexALFactory;
import com.nexstreaming.nexplayerengine.NexCaptionRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForTimedText;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT;
import com.nexstreaming.nexplayerengine.NexEIA708CaptionView;
import com.nexstreaming.nexplayerengine.NexEIA708Struct;
import com.nexstreaming.nexplayerengine.NexPlayer;

import java.io.File;

import ph.com.smart.viewstream.R;

public class NexPlayerFragment extends Fragment implements NexPlayer.IListener, GLRenderer.IListener,
		NexPlayer.IVideoRendererListener, OnProgramChangedListener {

	private FragmentActivity mActivity;

	private NexALFactory mNexALFactory;
	private NexPlayer mNexPlayer;

	private GestureVideoView mVideoRendererView;

	private SeekBar mSeekBar;
	private Button mPlayPauseButton;

	private SharedPreferences mPref;
	private Button mFastForwardButton;

	private View mRootView;

	private Button mSimplePlayPauseButton;

	private boolean mUseExternalPD;
	private int mSeekOffset;
	/**
	 * Cache folder shared by the store and retrieve data managers.
	 */
	private String mCachFolder = new String("/sdcard/SwiftMediaCache/");

	private int mLogLevel;
	private boolean mUseEyePleaser;

	private String mPreferLanguage;
	private String mVCASAddrAndPort;
	private String mDRMLogLocation;
	private String mDRMCompanyName;
	private int mExternalPDBufferDuration;

	private float mAVSyncOffset;
	private int mVideoDisplayWait;
	private int mVideoDisplaySkip;
	private double mBufferTime;
	private int mBandWidth;
	private int mCodecMode;
	private float mVolume;
	private int mCaptionMode;
	private double mTrackdownThreshold;
	private boolean mIsTrackdownEnabled;

	private boolean mDumpEnable;
	private boolean mStoreCacheData;
	private boolean mRetrieveCacheData;
	private boolean mEnableWebVTT;
	private boolean mWebVTTWaitOpen;

	private String mDumpPath;
	private Boolean mInitVMDRM;
	private String mRenderMode;
	private int        mIsVMContent;
	/* Live Seeking Implementation */
	int mSeekbarCriterion;
	
	private Boolean            mIsBuffering;
	private boolean            mIsSeeking;
	/**
	 * A value above -1 holds a seek target queued while buffering or while a seek was in progress.
	 */
	private int                mSeekPoint;
	private boolean            mIsLive;
	/**
	 * Two entries, start and end, in the same units as the positions passed to seek.
	 */
	private long               []mSeekableRange;

	private NexEIA708CaptionView mCEA708Renderer;

	private NexCaptionRenderer mCEA608Renderer;
	private int mCEA608CaptionChannel;

	private NexCaptionRendererForTimedText mCaptionRendererFor3GPP;
	private NexCaptionRendererForWebVTT mCaptionRendererForWebVTT;
	
	private NexEIA708Struct mEIA708CC;
	private SendInitDRMLogTask mSendInitDRMLogTask;

	private int mCanStartDownload;
	private int mInitVmDrmResult;

	private View.OnClickListener mPlayPauseListener;

	private void setFastForwardButton() {
		mFastForwardButton = (Button) mRootView.findViewById(R.id.fastforward_button);
		mFastForwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if ((NexPlayerFragment.this.mNexPlayer != null) && mNexPlayer.isInitialized()) {
					int state = NexPlayerFragment.this.mNexPlayer.getState();
	        	        if ( (state == 3) || (state == 4) ) {

						int duration = NexPlayerFragment.this.mNexPlayer.getContentInfoInt(1);
						int state_position = 0;

						// A queued seek target, when present, is used as the base instead of the
						// seek bar. This lets repeated presses keep adding up while an earlier
						// seek is still pending. mSeekOffset is in seconds, so an offset of 10
						// adds 10000.
						if(mSeekPoint > -1)
							state_position = mSeekPoint + (NexPlayerFragment.this.mSeekOffset * 1000);
						else
							state_position = NexPlayerFragment.this.mSeekBar.getProgress() + (NexPlayerFragment.this.mSeekOffset * 1000);

						// For live streams the seek bar holds a position relative to the start of
						// the seekable window. Adding mSeekableRange[0] makes it absolute, and the
						// result is clamped to mSeekableRange[1]. For example, range [60000,
						// 180000], progress 50000 and offset 10 give 60000 + 10000 + 60000 =
						// 120000. If the player reports no range, the press does nothing.
						if (mIsLive) {
							/* Live Seeking Implementation */
							mSeekableRange = NexPlayerFragment.this.mNexPlayer.getSeekableRangeInfo();
							if(mSeekableRange != null){
								mSeekbarCriterion = (int)mSeekableRange[0];
								state_position += mSeekbarCriterion;
								if(state_position > (int)mSeekableRange[1]){
									state_position = (int)mSeekableRange[1];
								}
								// Only one seek is issued at a time. While buffering or seeking,
								// the target is stored in mSeekPoint instead of being sent to the
								// player.
								if(mIsBuffering || mIsSeeking)
									mSeekPoint = state_position;
								else {
									mIsSeeking = true;
									NexPlayerFragment.this.mNexPlayer.seek (state_position);
								}
							}
						}
						else if( mCanStartDownload == 1 && mUseExternalPD == true){
							// With external progressive download, only positions within the
							// buffered duration can be reached. A target past that is logged and
							// dropped, not clamped.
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
							if (state_position > duration) 
								state_position = duration;

							if(mIsBuffering || mIsSeeking)
								mSeekPoint = state_position;
							else {
								mIsSeeking = true;
								// If seeking to the clamped target fails, the player is sent to
								// the content duration instead.
								if( 0 != NexPlayerFragment.this.mNexPlayer.seek(state_position))
									NexPlayerFragment.this.mNexPlayer.seek(duration);
							}
						}
					} 
				}
			}
		});
	}

	/**
	 * Both play/pause buttons share one listener, so they behave the same way.
	 */
	private void setPlayPauseButton() {
		mPlayPauseButton = (Button) mRootView.findViewById(R.id.play_pause_button);
		mPlayPauseButton.setOnClickListener(mPlayPauseListener);

		mSimplePlayPauseButton = (Button) mRootView.findViewById(R.id.simple_play_pause);
		mSimplePlayPauseButton.setOnClickListener(mPlayPauseListener);
	}
	
	/**
	 * Builds a bit mask from the protocol log preferences: debug 1 (on by default), RTP 2, RTCP 4,
	 * frame 8. Debug plus RTCP gives 5, and the result is always in 0..15.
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
	 * Returns 0 on success, -2 if the factory init fails, -3 if the player init fails, and -1 if
	 * the VM DRM init or deinit fails. The factory is initialised and attached before the player
	 * is initialised. Properties are set only after both succeed.
	 */
	private int setPlayer() {
		Log.d("NexPlayerFragment", "========== setPlayer =========");
		Utils.printTimeStampLog("NexPlayerFragment", "start setplayer");

		mNexPlayer = new NexPlayer();
		mNexALFactory = new NexALFactory();
		System.gc();

		// A negative log level is replaced by this fixed value before the codec mode is added.
		if(mLogLevel<0) mLogLevel = (int)0xf0000000;

		// Codec mode is shifted into the bits above the low four and added to the log level. For
		// example, log level 0 and codec mode 2 give 32.
		int debugLogLevel = mLogLevel + (mCodecMode<<4); 							 // for select software codec or hardware codec;

		Log.d("NexPlayerFragment", " setPlayer () is called..  CurrentCodec: "+mCodecMode+" device id: "+mNexPlayer.getUniqueID(mActivity.getApplicationContext()));
		Log.i("NexPlayerFragment", "mNexALFactory.init current time:"+System.currentTimeMillis());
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
		if (!mNexPlayer.init(mActivity, mLogLevel)) {
			Log.e("NexPlayerFragment", "init NexPlayer fail.");
			showErrorStatus("init NexPlayer fail.");
			return -3;
		}
		Log.i("NexPlayerFragment", "mNexPlayer.init current time:"+System.currentTimeMillis());

		setPreferenceValue();
		setEnableWebVTT();
		setWebVTTWaitOpen();
		setPreferLanguate();

		// Gives "Viewstream <version>/<agent>". If the package lookup fails, the version and slash
		// are left out and only the agent follows.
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

		// A preference string that is not a number makes parseInt throw. An absent key falls back
		// to "-1".
		mNexPlayer.setDebugLogs(Integer.parseInt(mPref.getString(getString(R.string.pref_debug_codec_key), "-1")),
			    Integer.parseInt(mPref.getString(getString(R.string.pref_debug_renderer_key), "-1")),getProtocolLogValue());

		// Network packet dump setting
		if(mDumpEnable) {
			// mkdir creates only the last path element, so the parent directory must already
			// exist.
			File dump = new File(mDumpPath);
			if(!dump.exists()){
				Log.d("NexPlayerFragment","mkdir!");
				dump.mkdir();
			}
			mNexPlayer.setProperties(36, 18);
			mNexPlayer.setProperties(37, mDumpPath);
		}

		mNexPlayer.setCEA608CaptionChannel(mCEA608CaptionChannel);
		// Any nonzero caption mode enables CEA-708.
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

		mNexPlayer.setListener(this);
		mVideoRendererView.init(mNexPlayer);
		mVideoRendererView.setVisibility(View.VISIBLE);
		
		Log.d("NexPlayerFragment", "========== mInitVMDRM ==========");
		Log.d("NexPlayerFragment", "Check mInitVMDRM: "+mInitVMDRM);
		if(Boolean.valueOf(mInitVMDRM)) {
			// Content flagged 1 initialises VM DRM. Any other value deinitialises it.
			if( 1 == mIsVMContent) {
				Log.d("NexPlayerFragment", "========  mIsVMContent is 1 =========");
				Log.e("NexPlayerFragment", " mVCASAddrAndPort: "+mVCASAddrAndPort+" mDRMCompanyName: "+mDRMCompanyName);
				Log.e("NexPlayerFragment", "Content type = "+mIsVMContent);

				Utils.printTimeStampLog("NexPlayerFragment", "start initVMDRM");
				long initVmDrmStartTime = System.currentTimeMillis();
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
				
				// The log task runs on the thread pool, not the serial executor. It is started
				// before the failure check below, so a failed init is still reported.
				mSendInitDRMLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
				mNexPlayer.setVMLogging(mActivity, 1);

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
				int result = mNexPlayer.deinitVMDRM();
				Utils.printTimeLength("NexPlayerFragment", "end deinitVMDRM", deinitVmDrmStartTime);
				if (result != 0) {
					Log.e("NexPlayerFragment", "initVMDRM Fail(" + result + ")");
					showErrorStatus("initVMDRM Fail(" + NexPlayer.NexErrorCode.fromIntegerValue(result).getDesc() + ")");
					return -1;
				}

			}
		}


		// mkdirs also creates missing parents. The retrieve manager below reads the same folder
		// but does not create it.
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

	private void setPreferLanguate() {
		Log.d("NexPlayerFragment", " language : "+mPreferLanguage);
		mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_LANGUAGE, mPreferLanguage);
	}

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

	private void createRenderView() {
		mCEA608Renderer = (NexCaptionRenderer)mRootView.findViewById(R.id.basic_renderview);
		mCEA608Renderer.setM_border_X(10);
		mCEA608Renderer.setM_border_Y(10);

		mCEA708Renderer = (NexEIA708CaptionView)mRootView.findViewById(R.id.basic_renderview_seven);

		mEIA708CC = new NexEIA708Struct();

		mCaptionRendererFor3GPP = (NexCaptionRendererForTimedText)mRootView.findViewById(R.id.renderview_timed);
		mCaptionRendererForWebVTT = (NexCaptionRendererForWebVTT)mRootView.findViewById(R.id.renderview_webtt);
	}

	/**
	 * Order of application: trackdown, MAX_BW cleared to 0, display skip/wait, A/V sync offset,
	 * then buffer time.
	 */
	private void setPreferenceValue() {
		setTrackDown();
		mNexPlayer.setProperty(NexPlayer.NexProperty.MAX_BW, 0);
		setVideoDisplaySkipOrWait();
		setAvcSyncOffSet();
		setBufferTime();
	}

	private void setBufferTime() {
		// The properties are pushed only when the stored value differs from the last one applied.
		// The value is given in seconds and sent in milliseconds: 10.0 becomes 10000 for both
		// properties.
		double currentValue = mPref.getFloat("bufferTime", 10.0f);
		if(currentValue != mBufferTime) {
			Log.d("NexPlayerFragment", "Preference change (bufferTime): " + mBufferTime + " --> " + currentValue);
			mBufferTime = currentValue;
			mNexPlayer.setProperties(9, (int)(mBufferTime*1000));
			mNexPlayer.setProperties(10, (int)(mBufferTime*1000));
		}
	}

	private void setAvcSyncOffSet() {
		Log.d("NexPlayerFragment", " setAvcSyncOffSet () is called...  wait : mAvSyncOffset : "+mAVSyncOffset);
		// Scaled by 1000 and truncated, so 0.25 becomes 250.
		mNexPlayer.setProperty(NexPlayer.NexProperty.AV_SYNC_OFFSET, (int) (mAVSyncOffset * 1000));
	}

	private void setVideoDisplaySkipOrWait() {
		Log.d("NexPlayerFragment", " setVideoDisplaySkipOrWait () is called...  wait :"+mVideoDisplayWait+" skip "+mVideoDisplaySkip);
		mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_WAIT, mVideoDisplayWait);
		mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_SKIP, mVideoDisplaySkip);
	}

	private void setBandWidth() {
		Log.d("NexPlayerFragment", " setBandWidth () currentValue : "+mBandWidth );
		mNexPlayer.changeMaxBandWidth(mBandWidth);

	}

	private void setVolume() {
		Log.d("NexPlayerFragment", " setVolume () currentValue : "+mVolume );
		// The stored value is divided by ten, so 5 becomes 0.5.
		mNexPlayer.setVolume(mVolume / 10f);
	}

	private void setTrackDown() {
		if (mIsTrackdownEnabled) {
			Log.e("NexPlayerFragment", " value : " + mTrackdownThreshold);
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN, 1);
			// The threshold is truncated toward zero, so 45.7 becomes 45.
			mNexPlayer.setProperty(NexPlayer.NexProperty.TRACKDOWN_VIDEO_RATIO, (int)mTrackdownThreshold);
		}
		else {
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN, 0);
		}
	}

}
