package cn.com.lannotro.swiftmedia.android.player;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForTimedText;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexEIA708CaptionView;
import com.nexstreaming.nexplayerengine.NexPictureTimingInfo;
import com.nexstreaming.nexplayerengine.NexPlayer;

import ph.com.smart.viewstream.R;

/**
 * Player fragment that lays out video and caption renderers for the chosen scale mode, shows
 * content info, and tracks external progressive download state through NexPlayer callbacks.
 */
public class NexPlayerFragment extends Fragment implements NexPlayer.IListener, GLRenderer.IListener,
        NexPlayer.IVideoRendererListener, OnProgramChangedListener {

    private int mVideoWidth;
    private int mVideoHeight;

    private FragmentActivity mActivity;
    private GestureVideoView mVideoRendererView;
    private NexPlayer mNexPlayer;
    private NexContentInformation mContentInfo;
    /**
     * Read as left, top, width, height in video pixels; null means no timed-text box.
     */
    private int[] timedtextRegion;

    // 0: CEA-608, 1: CEA-708
    private int mCaptionMode;
    private TextView mSubtitleView;

    private boolean isUse3GPPTT;
    private boolean isUseTTML;
    private boolean isUseWebVTT;
    private NexCaptionRendererForWebVTT mCaptionRendererForWebVTT;
    private NexCaptionRendererForTimedText mCaptionRendererFor3GPP;
    private NexCaptionRenderer mCEA608Renderer;
    private NexEIA708CaptionView mCEA708Renderer;

    /**
     * Bound to the looper of the thread that first initialises this class; every posted UI update
     * runs there.
     */
    public static final Handler mHandler = new Handler();
    private String mStrContentInfo;
    private Dialog mContentInfoDialog;

    private long mReceivedSize;
    private long mTotalSize;
    private int mDownloaderState;
    /**
     * Set to 1 when the download begins, 2 after an open or start failure, and 3 when the file was
     * already downloaded.
     */
    private int mCanStartDownload;

    @Override
    public void onPictureTimingInfo(NexPlayer nexPlayer, NexPictureTimingInfo[] info) {
    }

    @Override
    public String onModifyHttpRequest(NexPlayer nexPlayer, int request, Object input) {
        return null;
    }

    private void clearCaptionString() {
        // All renderer calls are posted to the handler thread. Each renderer is cleared only when
        // its caption mode or format flag is active. TTML and 3GPP timed text share one renderer.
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

    private void showCurrentInfoView() {
        if (mContentInfo != null) {
            // A new dialog is built only when none is currently showing, so repeated calls do not
            // stack dialogs.
            if(mContentInfoDialog == null || false == mContentInfoDialog.isShowing()) {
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


    private void setCaptionFont(Dialog dialog) {
        setCaptionFontSize(dialog);
        setCaptionFontColor(dialog);
        setCaptionFontOpacity(dialog);
        setCaptionFontEdgeAttributes(dialog);
    }

    /**
     * Positions 0 to 4 map to none, shadow, raise, depressed and uniform; any other value changes
     * nothing. For 608 and 708, only the chosen effect is switched on and the others are left as
     * they were. The timed-text renderers get the other two effects switched off.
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
            // Uniform draws a 1.0 black stroke on 608 and 708. It leaves shadow, raise and
            // depressed untouched on every renderer.
            case 4: // uniform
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

    private void resetEdgeStyle() {
        if (mCaptionMode == 0) {
            mCEA608Renderer.setRaise(false);
            mCEA608Renderer.setDepressed(false);
            mCEA608Renderer.setShadow(false);
            // A null colour with 0.0 width removes the stroke set by the uniform style.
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
     * Computes the output rectangle for scaleMode 0 (fit), 1 (original) or 2 (stretch). The result
     * is pushed to every caption renderer and to the video view.
     */
    private void setPlayerOutputPosition(int scaleMode) {
        new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        int rectLeft = 0, rectTop = 0, outputWidth = 0, outputHeight = 0;
        int screenWidth = mVideoRendererView.getWidth();
        int screenHeight = mVideoRendererView.getHeight();

        int timedtextBoxLeft = 0;
        int timedtextBoxTop = 0;
        int timedtextBoxWidth = 0;
        int timedtextBoxHeight = 0;
        boolean isExistTextbox = false;

        if (timedtextRegion != null) {
            timedtextBoxLeft = timedtextRegion[0];
            timedtextBoxTop = timedtextRegion[1];
            timedtextBoxWidth = timedtextRegion[2];
            timedtextBoxHeight = timedtextRegion[3];

            // Only width and height are clamped to the video size. Left and top are kept as given,
            // so the box can still overhang the video edge; the overhang branches below handle
            // that.
            if (timedtextBoxWidth > mVideoWidth) {
                timedtextBoxWidth = mVideoWidth;
            }
            if (timedtextBoxHeight > mVideoHeight) {
                timedtextBoxHeight = mVideoHeight;
            }
        }

        // A text box counts only when both sides are nonzero; a null region leaves both at zero.
        if ((timedtextBoxWidth != 0) && (timedtextBoxHeight != 0)) {
            isExistTextbox = true;
        }
        Log.d("NexPlayerFragment", "setPlayerOutputPosition mScaleMode : " + scaleMode);
        switch (scaleMode) {
            case 0: // fit to screen
                // Uniform fit that keeps aspect ratio. For example, video 640x480 in a 1920x1080
                // view gives min(3.0, 2.25) = 2.25, so the output is 1440x1080. A zero video
                // dimension yields an infinite ratio here rather than an exception, and the
                // matching output side becomes 0.
                float scale = Math.min((float) screenWidth / (float) mVideoWidth, (float) screenHeight / (float) mVideoHeight);

                float fTimedTextScale = scale;
                if (isUse3GPPTT) {
                    if (isExistTextbox) {
                        // The scale is taken against the farther of the text box's edge or the
                        // video edge, so the whole box fits. For example, box left 100 and width
                        // 600 on 640-wide video reaches 700; in a 1400-wide view scaleX = 2.0.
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
                // Everything from here on is laid out against the full view size re-read from the
                // view.
                screenWidth = mVideoRendererView.getWidth();
                screenHeight = mVideoRendererView.getHeight();

                outputWidth = (int) ((float) mVideoWidth * scale);
                outputHeight = (int) ((float) mVideoHeight * scale);
                rectTop = (screenHeight - outputHeight) / 2;
                // Vertical slack is split evenly, while horizontal offset takes a tenth of the
                // slack. In the 1440x1080 example: rectTop = 0 and rectLeft = (1920 - 1440) / 10 =
                // 48.
                rectLeft = (screenWidth - outputWidth) / 10;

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
                        textbox.left = (int) (timedtextBoxLeft * fTimedTextScale) + rectLeft;
                        // Centres the scaled box width inside the output width. For example,
                        // output 1280 and box 600 * 2.0 = 1200 give a 40 pixel margin added to the
                        // left edge.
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
                // Original size uses a third of the vertical slack and a tenth of the horizontal
                // slack. For example, 640x480 video in 1920x1080 gives rectTop 200 and rectLeft
                // 128. Both go negative when the video is larger than the view.
                rectTop = (screenHeight - mVideoHeight) / 3;
                rectLeft = (screenWidth - mVideoWidth) / 10;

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
                        textbox.left = rectLeft + timedtextBoxLeft;
                        textbox.top = rectTop + timedtextBoxTop;
                        textbox.right = textbox.left + timedtextBoxWidth;
                        textbox.bottom = textbox.top + timedtextBoxHeight;
                        mCaptionRendererFor3GPP.setTextBoxOnLayout(textbox);
                    }
                }

                break;
            case 2: // stretch to screen
                // Stretch scales each axis independently, so aspect ratio is not kept. The caption
                // scale ratio uses the smaller axis so that text is not distorted.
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
                        // By this point scaleX and scaleY hold whichever values were set last.
                        // With TTML or WebVTT on, they are the full-view ratios from the blocks
                        // above; otherwise they are the text-box ratios or the plain ratios from
                        // the 3GPP block.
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

        // The 708 display area is set only for a positive output size. The 608, 3GPP and WebVTT
        // areas are set even when an unknown scale mode leaves everything at zero.
        if ((outputWidth > 0) && (outputHeight > 0)) {
            mCEA708Renderer.setDisplayArea(rectLeft, rectTop, outputWidth, outputHeight);
        }

        mCEA608Renderer.setRenderArea(rectLeft, rectTop, outputWidth, outputHeight);
        int _3gppCaptionWidth = screenWidth;
        int _3gppCaptionHeight = screenHeight;
        mCaptionRendererFor3GPP.setVideoSizeInformation(
                outputWidth, outputHeight, _3gppCaptionWidth, _3gppCaptionHeight, rectLeft, rectTop);
        mCaptionRendererForWebVTT.setVideoSizeInformation(
                outputWidth, outputHeight, screenWidth, screenHeight, rectLeft, rectTop);

        // The redraw is posted rather than called directly, so it runs on mHandler's looper
        // thread.
        mHandler.post(new Runnable() {
            public void run() {
                mCEA608Renderer.invalidate();
            }
        });

        if (mVideoRendererView != null) {
            // The video itself is centred from the final view size using half the slack on each
            // axis. This is independent of the rectLeft and rectTop handed to the caption
            // renderers, so the two placements differ whenever those use a different fraction.
            int paddingTop = (screenHeight - outputHeight) / 2;
            int paddingLeft = (screenWidth - outputWidth) / 2;
            mVideoRendererView.setOutputPos(paddingLeft, paddingTop, outputWidth, outputHeight);
        }
    }

    @Override
    public void onDownloaderAsyncCmdComplete(NexPlayer mp, int cmd, int errcode, int msg) {
        Log.d("NexPlayerFragment", "onDownlaoderAsyncCmdComplete");

        // Command codes follow the comments on each case: open, close, start and stop.
        switch (cmd) {
            case 2097153: // open
                Log.d("NexPlayerFragment", "onDownlaoderAsyncCmdComplete NEXDOWNLOADER_ASYNC_CMD_OPEN");

                // Converted up front but consulted only when errcode is nonzero.
                NexPlayer.NexErrorCode errorCode = NexPlayer.NexErrorCode.fromIntegerValue(errcode);
                // A successful open immediately starts the download. Completion of that start
                // arrives as a later start command.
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
                if (errcode != 0) {
                    mCanStartDownload = 2;
                    Log.d("NexPlayerFragment", "DownlaoderStart Fail!");
                }
                break;
            case 2097156: // stop
                Log.d("NexPlayerFragment", "onDownlaoderAsyncCmdComplete NEXDOWNLOADER_ASYNC_CMD_STOP");
                // Stopping closes the downloader and zeroes both sizes, so no stale progress is
                // reported afterwards.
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
        // The begin event carries the size as an int, so values above Integer.MAX_VALUE cannot be
        // represented here. Progress events later replace it with a long.
        mTotalSize = Data2;
        mCanStartDownload = 1;
    }

    @Override
    public void onDownloaderEventProgress(NexPlayer mp, int Now, int ElapsedTime, long ReceivedSize, long TotalSize) {
        Log.d("NexPlayerFragment", "onDownloaderEventProgress  now : " + Now + " Elapsed Time : " + ElapsedTime + " ReceivedSize : " + ReceivedSize + " TotalSize : " + TotalSize);
        mReceivedSize = ReceivedSize;
        mTotalSize = TotalSize;
        // Every progress event forwards the current sizes to the player.
        mNexPlayer.SetExternalPDFileDownloadSize(mReceivedSize, mTotalSize);
    }

    @Override
    public void onDownloaderEventComplete(NexPlayer mp, int Data1) {
        Log.d("NexPlayerFragment", "onDownloaderEventComplete ");
        mNexPlayer.DownloaderClose();
        // On completion, received is forced equal to total, so the player sees the file as fully
        // available.
        mReceivedSize = mTotalSize;
        mNexPlayer.SetExternalPDFileDownloadSize(mReceivedSize, mTotalSize);
    }

    @Override
    public void onDownloaderEventState(NexPlayer mp, int Data1, int State) {
        Log.d("NexPlayerFragment", "onDownloaderEventState  [p1 : " + Data1 + "]  [State : " + State + "]");
        mDownloaderState = State;
    }
}
