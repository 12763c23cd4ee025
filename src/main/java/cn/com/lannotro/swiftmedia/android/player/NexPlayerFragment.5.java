package cn.com.lannotro.swiftmedia.android.player;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForTimedText;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT;
import com.nexstreaming.nexplayerengine.NexEIA708CaptionView;
import com.nexstreaming.nexplayerengine.NexPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ph.com.smart.viewstream.R;

public class NexPlayerFragment extends Fragment implements NexPlayer.IListener, GLRenderer.IListener,
        NexPlayer.IVideoRendererListener, OnProgramChangedListener {

    private int mCurrentPosition;
    private boolean mNeedResume, mAudioInitEnd;

    private Button mPreviousButton, mNextButton, mRewindButton, mPlayPauseButton, mGoToLiveButton;
    private boolean mIsLive;

    /**
     * Prev and next buttons act only while the flow is at END_OF_COMPLETE or END_OF_ONERROR, and
     * ignore presses in every other state.
     */
    private enum PLAYER_FLOW_STATE {
        START_PLAY,
        BEGINNING_OF_COMPLETE,
        END_OF_COMPLETE,
        FINISH_ACTIVITY,
        BEGINNING_OF_ONERROR,
        END_OF_ONERROR,
    }

    private PLAYER_FLOW_STATE mPlayerState;

    private NexPlayer mNexPlayer;

    /* for local playback */
    private ArrayList<HashMap<String, File>> mFileList;

    /**
     * mCurrentPosition indexes whichever list is in use: mFileList when it is non-null, otherwise
     * this one.
     */
    private ArrayList<NxbInfo> mNxbWholeList;

    private String mCurrentPath;

    /* others */
    private Boolean mIsBuffering;
    private int mSeekPoint, mSeekOffset;
    private boolean mIsSeeking;
    private boolean mUseExternalPD;

    private FragmentActivity mActivity;
    private int mIsVMContent;
    private String mVCASAddrAndPort, mDRMCompanyName, mDRMLogLocation;

    //User click handlers
    private View.OnClickListener mFullScreenListener, mShowPopupListener;
    SeekBar.OnSeekBarChangeListener mSeekBarChangeListener;


    /* UI Components of NexPlayer*/
    public static final Handler mHandler = new Handler();
    private GestureVideoView mVideoRendererView;
    private TextView mSubtitleView, mTimedMetaTextView;

    private View mRootView;
    private View mSeekLayout, mBlackScreen;
    private View mSimpleSeekLayout, mDefinitionView, mInfoLayout;
    private View mFullControllerLayout, mSimpleControllerLayout, mFullScreenButton, mSimpleFullScreenButton;
    private Button mContentInfoButton, mSimplePlayPauseButton;
    private TextView mCurrentTimeView, mDurationView, mErrorView, mTitleView;
    private ImageView mCloseView, mSettingView, mImageView, mThumbnailView;
    private TextView mSimpleCurrentTimeView, mSimpleDurationView, mDefinitionName;
    private ViewGroup mVisibilityLayout;

    private SeekBar mSeekBar, mSimpleSeekBar;

    private String mTitleName;
    private boolean mNoti608Channel;

    private TextView mLyricView;

    private TextView mLyricTextView;
    //EIA-708 Closed Caption support view
    private NexEIA708CaptionView mCEA708Renderer;
    private NexCaptionRendererForTimedText mCaptionRendererFor3GPP;
    private NexCaptionRendererForWebVTT mCaptionRendererForWebVTT;
    private NexCaptionRenderer mCEA608Renderer;
    private int mCurrentAudioStream, mCurrentVideoStream, mCurrentTextStream;
    //End of the EIA-708 Support variables

    //Embedded Metadata Audio
    private void setLyricView() {
        mLyricView = (TextView) mRootView.findViewById(R.id.lyricview);
        mLyricView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the controller overlay between shown and hidden.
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

    private void setVisibilityLayout() {

        mInfoLayout = mRootView.findViewById(R.id.info_layout);
        mFullControllerLayout = mRootView.findViewById(R.id.controller_layout);
        mSimpleControllerLayout = mRootView.findViewById(R.id.simple_controller_layout);
        // All three controller layouts start hidden; the lyric view and black screen taps show
        // them.
        mInfoLayout.setVisibility(View.INVISIBLE);
        mFullControllerLayout.setVisibility(View.INVISIBLE);
        mSimpleControllerLayout.setVisibility(View.INVISIBLE);

        mVisibilityLayout = (ViewGroup) mRootView.findViewById(R.id.visibility_layout);
        mCloseView = (ImageView) mRootView.findViewById(R.id.video_close);
        mCloseView.setVisibility(View.INVISIBLE);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before leaving, so closing from the detail screen only resets
                // the poster and leaves the player paused, not released.
                pause();
                if (mActivity instanceof MediaDetailFragmentActivity) {
                    ((MediaDetailFragmentActivity) mActivity).resetPoster(false);
                } else {
                    mActivity.finish();
                }
            }
        });
        setTitleTextView();
        setContentInfoButton();
        setSettingView();
    }

    public void pause() {
        if (mNexPlayer != null && mNexPlayer.isInitialized()) {
            int State = mNexPlayer.getState();
            // 3: playing, 4: paused
            if (State == 3
                    || State == 4) {
                // Clearing mNeedResume means an explicit pause is not undone by a later resume.
                mNeedResume = false;
                mNexPlayer.pause();
                mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
                mSimplePlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
            }
        }
    }

    /**
     * Visibility is changed on the handler's thread, so callers on other threads can use this; the
     * change lands after this method returns.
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
        // The title field is stored at once, while the text view only updates when the posted task
        // runs.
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
        // Selecting the view lets a marquee ellipsize scroll, if the layout sets one.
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

    private void allClearCaptionView(Boolean bSetGone) {

        // The argument is unboxed, so null throws. "Gone" here still means INVISIBLE, so the
        // caption views keep their layout space.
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
        mCurrentTimeView = (TextView) mRootView.findViewById(R.id.currenttime);
        mDurationView = (TextView) mRootView.findViewById(R.id.duration);
        setSeekBar();
    }

    /* for SeekBar */
    private void setSeekBar() {

        mSeekBar = (SeekBar) mRootView.findViewById(R.id.seekbar);
        // Max stays 0 until a duration is set elsewhere. Both bars share mSeekBarChangeListener,
        // which must be assigned before this runs or they get none.
        mSeekBar.setMax(0);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        mSimpleSeekBar = (SeekBar) mRootView.findViewById(R.id.simple_seekbar);
        mSimpleSeekBar.setMax(0);
        mSimpleSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
    }


    /* for play error message */
    private void setErrorView() {
        mErrorView = (TextView) mRootView.findViewById(R.id.error_textview);
        mErrorView.setVisibility(View.INVISIBLE);
    }


    /* for control button(next, prev, rewind, playpause, fastforward) */
    private void setControlButton() {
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
        // mFullScreenListener and mShowPopupListener must already be assigned; both full screen
        // buttons share one listener.
        mSimpleFullScreenButton.setOnClickListener(mFullScreenListener);
        mFullScreenButton = mRootView.findViewById(R.id.small_screen);
        mFullScreenButton.setOnClickListener(mFullScreenListener);

        mDefinitionView = mRootView.findViewById(R.id.definition_parent);
        mDefinitionView.setVisibility(View.INVISIBLE);
        mDefinitionView.setOnClickListener(mShowPopupListener);
        mDefinitionName = (TextView) mRootView.findViewById(R.id.definition);
    }

    private void resetPlayer() {
        // Every reset, including the flag resets, runs later on mHandler. A caller that calls
        // startPlay right after this starts playback before these fields are cleared.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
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

    private void setPreviousButton() {
        mPreviousButton = (Button) mRootView.findViewById(R.id.prev_button);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mNexPlayer is dereferenced here before any null check, so it must exist whenever
                // the button can be pressed.
                Log.e("NexPlayerFragment", "mPreviousButton mNexPlayer.getState() : " + mNexPlayer.getState() + " mPlayerState : " + mPlayerState);
                if (mPlayerState == PLAYER_FLOW_STATE.END_OF_COMPLETE
                        || mPlayerState == PLAYER_FLOW_STATE.END_OF_ONERROR) {
                    // With no playlist, only the DRM toggle below runs.
                    if (mFileList != null || mNxbWholeList != null) {
                        // In state 1 the new item is started directly. In states 3 and 4 this
                        // handler only advances the path and stops the player; nothing here starts
                        // the new item in that branch.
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

                    // mIsVMContent flips on every press, so successive presses alternate between
                    // deinitVMDRM and initVMDRM.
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

    private void setTimeText(final int time) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCurrentTimeView.setText(getTimeToString(time));
                mSimpleCurrentTimeView.setText(getTimeToString(time));
            }
        });
    }

    private void setRewindButton() {
        mRewindButton = (Button) mRootView.findViewById(R.id.rewind_button);
        mRewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNexPlayer != null && mNexPlayer.isInitialized()) {
                    if (mNexPlayer.getState() == 3
                            || mNexPlayer.getState() == 4) {
                        // mIsBuffering is a Boolean and is unboxed here, so it must have been
                        // assigned first; resetPlayer sets it to false.
                        if (mIsBuffering || mIsSeeking) {
                            // remember the target while a seek or buffering is in progress
                            if (mSeekPoint < 0) {
                                mSeekPoint = mSeekBar.getProgress() - mSeekOffset * 1000;
                            } else {
                                mSeekPoint = mSeekPoint - mSeekOffset * 1000;
                            }
                        } else {
                            // The flag is set before seek so a press arriving mid-seek takes the
                            // pending-target path above.
                            mIsSeeking = true;
                            // mSeekOffset is scaled by 1000 to match the bar's progress units. A
                            // nonzero return from seek falls back to seeking to 0, for example
                            // when the target is below zero.
                            if (mNexPlayer.seek(mSeekBar.getProgress() - mSeekOffset * 1000) != 0) {
                                mNexPlayer.seek(0);
                            }
                        }
                    }
                }
            }
        });
    }

    private void setNextButton() {
        mNextButton = (Button) mRootView.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mNexPlayer is dereferenced here before any null check, so it must exist whenever
                // the button can be pressed.
                Log.e("NexPlayerFragment", "mNextButton mNexPlayer.getState() : " + mNexPlayer.getState() + " mPlayerState : " + mPlayerState);
                if (mPlayerState == PLAYER_FLOW_STATE.END_OF_COMPLETE
                        || mPlayerState == PLAYER_FLOW_STATE.END_OF_ONERROR) {
                    if (mFileList != null || mNxbWholeList != null) {
                        // With an external progressive download in use, the download is stopped
                        // before the path changes.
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

                    // Unlike the previous button, mIsVMContent is only read here, so repeated
                    // presses take the same branch each time.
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
     * Moves mCurrentPosition with wraparound and sets mCurrentPath from the list in use. At least
     * one list must be non-null and non-empty. Example with 3 items: next from 2 gives 0, and
     * previous from 0 gives 2.
     */
    private void setNextPath(boolean next) {
        if (next) {
            if (mFileList != null) {
                // Comparing against size - 1 wraps to 0 after the last entry instead of indexing
                // past the end.
                if ((mFileList.size() - 1) > mCurrentPosition) {
                    mCurrentPosition++;
                } else {
                    mCurrentPosition = 0;
                }
                // Each map must hold a "file" entry; the absolute path of that file becomes the
                // play path.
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
                    // Stepping back from the first entry wraps to the last; on an empty list this
                    // gives -1 and get throws.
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
}
