package cn.com.lannotro.swiftmedia.android.player;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT;
import com.nexstreaming.nexplayerengine.NexPlayer;

import java.io.File;
import java.util.Calendar;

import ph.com.smart.viewstream.R;

public class NexPlayerFragment extends Fragment implements
		NexPlayer.IListener, GLRenderer.IListener,
		NexPlayer.IVideoRendererListener, OnProgramChangedListener {

	private static int[] $SWITCH_TABLE$com$nexstreaming$nexplayerengine$NexPlayer$NexErrorCategory;

	/**
	 * This Handler is static and shared by every instance. It is bound to the looper of the thread
	 * that initializes the class.
	 */
	public static final Handler mHandler = new Handler();

	private enum PLAYER_FLOW_STATE {
		START_PLAY, BEGINNING_OF_COMPLETE, END_OF_COMPLETE, FINISH_ACTIVITY, BEGINNING_OF_ONERROR, END_OF_ONERROR
	}

	private FragmentActivity mActivity;

	private GestureVideoView mVideoRendererView;

	private Button mPlayPauseButton;
	private TextView mDurationView;
	private TextView mErrorView;

	private SeekBar mSeekBar;

	private String mCurrentPath;


	private NexPlayer mNexPlayer;
	
	private boolean mUseUDP;
	private boolean mUseExternalPD;
	private Boolean mInitVMDRM;
	private int mInitVmDrmResult;

	private double mBufferTime;
	private boolean mStoreCacheData;
	private int mStoreTrackBW;

	private Boolean mIsBuffering;

	private int mSeekbarMaxLength;
	int mSeekbarCriterion;
	private long[] mSeekableRange;
	
	private int mSeekPoint;
	private boolean mIsSeeking;
	private boolean mIsStreaming;
	private boolean mIsLive;

	private PLAYER_FLOW_STATE mPlayerState;

	private boolean isUseWebVTT;

	private NexCaptionRendererForWebVTT mCaptionRendererForWebVTT;

	private boolean canceledPlaybackUsingExternalPD;
	private int mExternalPDBufferDuration;
	private int mCanStartDownload;
	private boolean mDownloaderErrorSet;

	private Bundle mPlayArgs;

	private Button mSimplePlayPauseButton;
	private SeekBar mSimpleSeekBar;
	private TextView mSimpleDurationView;

	private void startPlay() {
		Utils.printTimeStampLog("NexPlayerFragment", "start play...");
		Log.i("NexPlayerFragment", "============= start play =================");
		if (mInitVmDrmResult != 0 && mInitVMDRM) {
			Log.e("NexPlayerFragment", "initVMDRM failed");
			return;
		}

		// A stopped player must be closed before it can be reopened. While playing or paused,
		// startPlay does nothing.
		if (mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_STOP) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mNexPlayer.close();
				}
			});
		} else if (mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PLAY
				|| mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_PAUSE) {
			return;
		}

		// This also clears the error guard in onError, so errors from the new session are handled.
		mPlayerState = PLAYER_FLOW_STATE.START_PLAY;

		if (mIsStreaming) {
			boolean end = mCurrentPath.endsWith("ismv");
			// The "http" prefix already matches "https" URLs.
			boolean start = mCurrentPath.startsWith("http") || mCurrentPath.startsWith("https");

			if (mUseExternalPD && end && start) {
				Log.e("NexPlayerFragment", " use the externalPD ");
				canceledPlaybackUsingExternalPD = false;
				Calendar calendar = Calendar.getInstance();
				// Calendar months are zero-based, hence the +1. The fields are joined without zero
				// padding.
				String strExternalPDFile = "/sdcard/ExternalPD" + calendar.get(Calendar.YEAR)
						+ (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DAY_OF_MONTH)
						+ calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE)
						+ calendar.get(Calendar.SECOND) + ".nxt";
				mNexPlayer.DownloaderOpen(mCurrentPath, strExternalPDFile, null, 0, 0);

				// wait until the downloader reports a start result or an error
				try {
					// Polls every 500 ms on the calling thread. The status is checked before the
					// first sleep, and the loop ends once mCanStartDownload is 1, 2 or 3, or when
					// a poll finds mDownloaderErrorSet set.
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
					// Blocks again in 500 ms steps until the player reports CLOSED. If
					// interrupted, the state check below means nothing is opened and no error is
					// shown.
					while (mNexPlayer.getState() != NexPlayer.NEXPLAYER_STATE_CLOSED) {
						Thread.sleep(500L);
						Log.d("NexPlayerFragment", " roof out " + mNexPlayer.getState());
					}
				} catch (InterruptedException e) {
					Log.d("NexPlayerFragment", "ERROR THREAD! Downloader Start Error");
				}

				if (mNexPlayer.getState() == NexPlayer.NEXPLAYER_STATE_CLOSED) {
					// A status of 1 opens the URL with the download file as a side store. A status
					// of 3 opens the downloaded file itself. Any other status closes the
					// downloader and reports a download failure, skipping the buffer status.
					if (mCanStartDownload == 1) {
						// mBufferTime is scaled by 1000 and truncated to an int, so 2.5 becomes
						// 2500.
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
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mStoreCacheData) {
							// Limits playback to the single stored track bitrate before opening.
							int[] bitrate = { mStoreTrackBW };
							mNexPlayer.setVideoBitrates(bitrate, 1);
						}
						Log.d("NexPlayerFragment", " path : " + mCurrentPath);
						// A null or empty path skips open, but the "open" buffer status below is
						// still shown.
						if (!TextUtils.isEmpty(mCurrentPath)) {
							mNexPlayer.open(mCurrentPath, null, null, 1, mUseUDP ? 1 : 0,
									(int) (mBufferTime * 1000.0));
						}
					}
				});
			}
		} else {
			String subTitleFileName = null;
			int nIndex = mCurrentPath.lastIndexOf('.');
			if (nIndex != -1) {
				String fileName = mCurrentPath.substring(0, nIndex);
				// look for a subtitle file next to the content, by extension
				String[] extensions = { ".smi", ".SMI", ".srt", ".SRT", ".sub", ".SUB", ".dfxp", ".DFXP" };
				// Extensions are tried in list order and the first existing file wins. A path with
				// no '.' gets no subtitle.
				for (String extension : extensions) {
					if (new File(fileName + extension).exists()) {
						subTitleFileName = fileName + extension;
						break;
					}
				}
			}
			// A final copy is needed so the anonymous Runnable can capture it.
			final String subTitleName = subTitleFileName;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mNexPlayer.open(mCurrentPath, subTitleName, null, 0, mUseUDP ? 1 : 0,
							(int) (mBufferTime * 1000.0));
				}
			});
		}

		showBufferStatus(getResources().getString(R.string.buffer_open));
	}

	@Override
	public void onGLChangeSurfaceSize(int w, int h) {
	}

	@Override
	public void onEndOfContent(NexPlayer player) {
		// The play record is uploaded before the path is cleared.
		uploadPlayRecord(mPlayArgs);
		mCurrentPath = null;
		mHandler.post(new Runnable() {
			public void run() {
				// The detail screen stays open and restores its poster; any other host activity is
				// finished.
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

	@Override
	public void onTime(NexPlayer player, int time) {
		if (mIsLive) {
			Log.e("NexPlayerFragment", " this is live mode ");
			mSeekableRange = mNexPlayer.getSeekableRangeInfo();
		
			if (mSeekableRange != null) {
				// This uses the criterion from the previous callback, before it is refreshed
				// below. For example, with a previous start of 10000 and time 25000, progress is
				// 15000 against the new range length.
				int time_test = time - mSeekbarCriterion;

				setTimeText(time);

				// Each bound is cast to int before subtracting. A range of [10000, 70000] gives a
				// max of 60000.
				mSeekbarMaxLength = (int) mSeekableRange[1] - (int) mSeekableRange[0];
				mSeekbarCriterion = (int) mSeekableRange[0];

				mSeekBar.setMax(mSeekbarMaxLength);
				mSeekBar.setProgress(time_test);
				mSeekBar.setSecondaryProgress(mNexPlayer.getBufferStatus());
				
				mSimpleSeekBar.setMax(mSeekbarMaxLength);
				mSimpleSeekBar.setProgress(time_test);
				mSimpleSeekBar.setSecondaryProgress(mNexPlayer.getBufferStatus());
				
				setCurrentTime();
			}
		} else {
			int duration = mNexPlayer.getContentInfoInt(1);

			// A negative mSeekPoint means no seek is pending. The max is stretched so progress
			// never exceeds it, e.g. duration 60000 with time 61000 gives max 61000. Otherwise the
			// bar stays pinned at the seek point.
			if (mSeekPoint < 0) {
				if (duration < time)
					duration = time;

				mSeekBar.setProgress(time);
				mSimpleSeekBar.setProgress(time);
				setTimeText(time);
			} else {
				mSeekBar.setProgress(mSeekPoint);
				mSimpleSeekBar.setProgress(mSeekPoint);
				setTimeText(mSeekPoint);
			}

			mSeekBar.setMax(duration);
			mSimpleSeekBar.setMax(duration);
			
			// During download-backed playback, the secondary progress shows the end of the
			// seekable range instead of the buffer status.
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

		// init() stores this callback's time in the Runnable, so the caption renderer receives
		// that value when the post runs.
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
		mNexPlayer.getProgramTime(pTime);
		Log.d("NexPlayerFragment", "programTime TAG : " + pTime.getTAG() + ", Offset : "
				+ pTime.getOffset());
	}

	private void setCurrentTime() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// In live mode this shows the seekable range length, not a content duration.
				mDurationView.setText(getTimeToString(mSeekbarMaxLength));
				mSimpleDurationView.setText("/" + getTimeToString(mSeekbarMaxLength));
			}
		});
	}

	@Override
	public void onProgramTime(NexPlayer player, String programTime, int offset) {
		Log.d("NexPlayerFragment", "onProgramTime ; " + programTime + ", offset : " + offset);
	}

	@Override
	public void onError(NexPlayer player, NexPlayer.NexErrorCode errorCode) {
		Log.e("NexPlayerFragment", "onError errorcode : " + errorCode);
		// Further errors are ignored until startPlay resets the state, or until the close branch
		// below marks END_OF_ONERROR. After stop(), the guard stays set.
		if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_ONERROR) {
			return;
		}
		mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_ONERROR;

		// A null code only shows a message; the player is neither stopped nor closed.
		if (errorCode == null) {
			Log.d("NexPlayerFragment", "onError: Unknown");
			showErrorStatus("onError : Unknown Error!");
		} else {
			Log.d("NexPlayerFragment", "onError: 0x" + Integer.toHexString(errorCode.getIntegerCode()) + " (" + errorCode.getCategory() + "/" + errorCode.name() + ")");
			// the error category is mapped to a case number through the switch table
			switch ($SWITCH_TABLE$com$nexstreaming$nexplayerengine$NexPlayer$NexErrorCategory()[errorCode.getCategory().ordinal()]) {
			case 1:
			case 2:
			case 3:
			case 10:
				showErrorStatus("An internal error occurred while attempting to open the media: "
							+ errorCode.name());
				break;
			case 4:
				showErrorStatus("The content cannot be played back because it uses a feature which is not supported by NexPlayer.\n\n("
							+ errorCode.getDesc() + ")");
				break;
			case 5:
				showErrorStatus("The content cannot be played back for the following reason:\n\n"
							+ errorCode.getDesc());
				break;
			case 6:
				showErrorStatus("SYSTEM has the problem\n\n(" + errorCode.name() + ")");
				break;
			case 7:
				showErrorStatus("The content cannot be played back, probably because of an error in"
							+ " the format of the content"
							+ " (0x"
							+ Integer.toHexString(errorCode.getIntegerCode())
							+ ": " + errorCode.name() + ").");
				break;
			case 8:
				showErrorStatus("The content cannot be played back because of a protocol error.  "
							+ "This may be due to a problem with the network or a problem with "
							+ "the server you are trying to access.  Trying again later "
							+ "may resolve the problem.\n\n("
							+ errorCode.name() + ")");
				break;
			case 9:
				showErrorStatus("The content cannot be played back because of a problem with"
							+ " the network.  This may be temporary, and trying again later may"
							+ " resolve the problem.\n\n("
							+ errorCode.getDesc() + ")");
				break;
			case 11:
				showErrorStatus("You are not authorized to view this content, or it was not"
						+ " possible to verify your authorization, for the following reason:\n\n"
						+ errorCode.getDesc());
				break;
			case 12:
				showErrorStatus("Download has the problem\n\n(" + errorCode.name() + ")");
				break;
			case 13:
				showErrorStatus("VMDRM has the problem\n\n(" + errorCode.name() + ")");
				break;
			default:
				break;
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					int state = mNexPlayer.getState();
					// An active player is stopped. Any other state is closed, and the error flow
					// is marked finished.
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

					mIsSeeking = false;
					mIsBuffering = false;
				}
			});
		}
	}

	/**
	 * The UI update is posted to mHandler rather than run in the caller.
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

}
