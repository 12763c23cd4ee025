package cn.com.lannotro.swiftmedia.android.player;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.detail.HLSDefinitionInfo;
import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexALFactory;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexID3TagInformation;
import com.nexstreaming.nexplayerengine.NexID3TagPicture;
import com.nexstreaming.nexplayerengine.NexID3TagText;
import com.nexstreaming.nexplayerengine.NexPlayer;
import java.util.ArrayList;

import ph.com.smart.viewstream.R;

public class NexPlayerFragment extends Fragment implements
		NexPlayer.IListener
		, GLRenderer.IListener
		, NexPlayer.IVideoRendererListener
		, OnProgramChangedListener
		 {

	/**
	 * case 8 reads BEGINNING_OF_ONERROR to choose between closing after an error and restarting
	 * the current path.
	 */
	private static enum PLAYER_FLOW_STATE {
		START_PLAY, BEGINNING_OF_COMPLETE, END_OF_COMPLETE, FINISH_ACTIVITY, BEGINNING_OF_ONERROR, END_OF_ONERROR
	}

	/**
	 * Bound to the looper of the thread that first loads this class and shared by every instance.
	 * Engine callbacks never touch views directly; they post here, and posts run in the order they
	 * were made.
	 */
	public static final Handler mHandler = new Handler();

	private FragmentActivity mActivity;

	private View mInfoLayout;
	private TextView mTitleView;

	private ImageView mImageView;
	private ScrollView mLyricScrollView;
	private TextView mLyricView;
	private NexPlayer mNexPlayer;

	private View mFullControllerLayout;
	private View mSimpleControllerLayout;

	private Button mPlayPauseButton;
	private TextView mDurationView;
	private Button mPreviousButton;
	private Button mNextButton;
	private SeekBar mSeekBar;
	private Button mRewindButton;
	private Button mFastForwardButton;
	// For GoTo Live Button
	private Button mGoToLiveButton;
	// for Simple Controller
	private Button mSimplePlayPauseButton;
	private TextView mSimpleDurationView;
	private SeekBar mSimpleSeekBar;
	private View mSeekLayout;
	private View mSimpleSeekLayout;
	// for Timed Meta
	private TextView mTimedMetaTextView;
	private NexID3TagInformation mTimedMeta;

	// for Overlay Controller
	private ImageView mCloseView;
	private ImageView mSettingView;

	// for progress bar
	private RelativeLayout mProgressLayout;
	private TextView mProgressTextView;

	private View mDefinitionView;

	private String mCurrentPath;
	// For ContentName
	private String mTitleName;

	/**
	 * This is boxed and stays null until the first buffering callback, so the seek log can print
	 * null.
	 */
	private Boolean mIsBuffering;
	private boolean mIsStreaming;
	private boolean mIsSeeking;
	private boolean mNeedResume;
	private boolean mIsLive;
	/**
	 * A value above -1 is a pending seek target. -1 means none.
	 */
	private int mSeekPoint;
	private boolean mIsEnginOpen;
	private boolean mIsHeadsetRemoved;
	private boolean mIsFocus;

	private PLAYER_FLOW_STATE mPlayerState;

	private Bundle mPlayArgs;

	private Bundle mPreviousPlayArgs; // for define previous url

	private NexALFactory mNexALFactory;
	private NexContentInformation mContentInfo;

	private boolean mUseExternalPD;
	private ArrayList<NxbInfo> mNxbWholeList; // content info list

	private String mCurrentDefinition;

	/**
	 * When this is above 0, open completion starts from it instead of from the seek bar.
	 */
	private int mLastPlayedTime;

	@Override
	public void onAsyncCmdComplete(NexPlayer mp, final int command,
								   final int result, final int param1, final int param2
	) {
		Log.e("NexPlayerFragment", "onAsyncCmdComplete : command : " + command + ", result : " + result);
		switch (command) {

			// open
			case 1:
			case 2:

				mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;
				Log.d("NexPlayerFragment", "onAsyncCmdComplete called mp: " + mp + " cmd: " + command + " result: " + result);

				// The engine counts as open even when the open failed, because the error path
				// still has an engine to stop and close.
				mIsEnginOpen = true;

				if (result == 0) {

					final int duration = mNexPlayer
							.getContentInfoInt(1);

					mContentInfo = mNexPlayer.getContentInfo();

					// a negative duration means a live stream
					if (duration < 0)
						mIsLive = true;


					setControllerVisibility();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								setBandWidth();

								mTitleView.setText(getCurrentTitle());

								mSeekBar.setMax(duration);
								mSimpleSeekBar.setMax(duration);

								mDurationView.setText(getTimeToString(duration));
								mSimpleDurationView.setText("/"
										+ getTimeToString(duration));

								setCurrentInfo();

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

					// Playback starts only with focus; otherwise mNeedResume defers the start. A
					// positive mLastPlayedTime takes priority over the seek bar position.
					if (mIsFocus) {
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
			case 6:

				mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE;
				clearBufferStatus();
				// These properties are applied on every start completion, whether or not the start
				// succeeded.
				mNexPlayer.setProperties(2000, 20);
				mNexPlayer.setProperties(2001, 0);
				mNexPlayer.setProperties(2002, 0);

				if (result == 0) {
					if (mIsStreaming) {
						// Only streaming paths are checked and saved.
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

				// If onError moved the state during this callback, the state is kept rather than
				// marked complete.
				if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_COMPLETE) {
					mPlayerState = PLAYER_FLOW_STATE.END_OF_COMPLETE;
				}
				break;


			// stop
			case 8:

				// After an error, the engine is closed on the handler, and END_OF_ONERROR is set
				// only once that close has run.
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

					resetPlayer();

					System.gc();

					startPlay();

				} else {

					// With no path left to play, the fragment closes and releases the player
					// before releasing the factory that created it.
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

				// A seek that arrived while another was in flight is issued now and the slot is
				// reset to -1. Any other completion is the final one: it syncs the bars and
				// honours mNeedResume.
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

					if (mNexPlayer
							.getState() == 4) {
						mSeekBar.setProgress(mNexPlayer.getCurrentPosition());
						mSimpleSeekBar.setProgress(mNexPlayer.getCurrentPosition());
						setTimeText(mNexPlayer.getCurrentPosition());

						// mNeedResume is cleared even when focus is missing, so that resume does
						// not happen later.
						if (mNeedResume) {
							if (mIsFocus)
								mNexPlayer.resume();
							mNeedResume = false;
						}
						mIsSeeking = false;
					} else if (mIsHeadsetRemoved) {

						// mIsSeeking stays true on this path; only the other two branches clear
						// it.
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

			// Refreshes content info and performs any resume that was deferred.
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
	 * Prefers mTitleName, then the "content_name" argument. It never returns null; the fallback is
	 * "".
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

	/**
	 * Returns the text after the last '/'. When there is no slash, or the only slash is at index
	 * 0, the whole path is returned: "a/b.mp4" gives "b.mp4" and "/b.mp4" gives "/b.mp4".
	 * mCurrentPath must be non-null.
	 */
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
	 * Converts milliseconds to m:ss, or h:mm:ss from one hour up, and hours are not padded. For
	 * example, 65000 gives "01:05" and 3725000 gives "1:02:05".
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

	/**
	 * Falls back to audio_skin2 when there is no tag, no picture, or bytes that do not decode. The
	 * view always ends up visible.
	 */
	private void setAlbumImage() {
		Log.d("NexPlayerFragment", " setAlbum");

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
	 * mTimedMeta must be non-null. Nothing changes when the picture or its data is absent.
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
	 * If any of artist, title, album or lyric is missing, the catch clears the view, so the text
	 * is shown either whole or not at all. The scroll view is sized as a square the width of the
	 * image.
	 */
	private void setLyric( ) {
		try {
			if(mContentInfo.mID3Tag != null){
				String strInfo = "";
				NexID3TagText text;

				text = mContentInfo.mID3Tag.getArtist();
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
	 * Encoding values other than 1 and 32 are read as UTF-8.
	 */
	public String getTextEncodingType(int eType){
		if(eType == 1)
			return new String("UTF-16");
		else if(eType == 32)
			return new String("UTF-16LE");
		return new String("UTF-8");
	}

	/**
	 * The runnables run in posting order, so the streaming and playlist post below overrides the
	 * rewind and fast-forward visibility set by the first post.
	 */
	private void setControllerVisibility() {

		mHandler.post(new Runnable() {
			@Override
			public void run() {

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
			// Previous and next are shown only when there is a content list and external PD is
			// off.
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

		mIsBuffering = true;
		// getResources() needs the fragment to be attached when the engine calls back.
		showBufferStatus(getResources().getString(R.string.buffer_start));

	}

	@Override
	public void onBufferingEnd(NexPlayer mp) {

		mIsBuffering = false;
		clearBufferStatus();
		Log.e("NexPlayerFragment", "onBufferingEnd");

		// A seek that was requested while buffering is held in mSeekPoint and issued here. In
		// state 3 the player is paused first and mNeedResume is set, so the seek completion
		// resumes it.
		if (mSeekPoint > -1) {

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
			// mCurrentDefinition must be non-null before buffering ends.
			ArrayList<HLSDefinitionInfo> hlsInfoList = mPlayArgs.getParcelableArrayList("hls_profile_list");

			// With the default definition, states 0-2 restart at once. States 3-4 call stop(), and
			// because mCurrentPath is non-null the stop completion (case 8) then resets the player
			// and starts the new path.
			if (mCurrentDefinition.equalsIgnoreCase(getResources().getString(R.string.str_default))) {
				if (mNexPlayer.getState() == 1 || mNexPlayer.getState() == 0 || mNexPlayer.getState() == 2) {

					resetPlayer();
					startPlay();

				} else if (mNexPlayer.getState() == 3 || mNexPlayer.getState() == 4) {
					mNexPlayer.stop();
				}
			} else {

				// For a non-default definition, playback restarts only when mCurrentPath matches
				// none of the HLS profile paths (compared ignoring case). A switch between
				// profiles of the same content is left alone.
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
			// Recording the args means a later buffering end with the same "theSimpleUrl" skips
			// the restart block.
			mPreviousPlayArgs = mPlayArgs;
		}
	}
}
