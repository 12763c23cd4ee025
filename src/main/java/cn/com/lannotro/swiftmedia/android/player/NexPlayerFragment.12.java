package cn.com.lannotro.swiftmedia.android.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;
import cn.com.lannotro.swiftmedia.android.view.DialogContentPanel;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexEIA708CaptionView;
import com.nexstreaming.nexplayerengine.NexID3TagText;
import com.nexstreaming.nexplayerengine.NexPlayer;
import java.io.UnsupportedEncodingException;

import ph.com.smart.viewstream.R;

/**
 * Player fragment that drives NexPlayer and offers choosers for video and text streams, CEA608
 * channels, caption styling and window brightness.
 */
public class NexPlayerFragment extends Fragment implements NexPlayer.IListener,
        GLRenderer.IListener, NexPlayer.IVideoRendererListener, OnProgramChangedListener {
    /**
     * Handle Subtitles
     * */
    private boolean mShowSubtitle;

    /**
     * Row index in the flattened video list, where each custom attribute of a stream has its own
     * row.
     */
    private int mCurrentVideoStream;
    /**
     * Row index in the text list, where the last row means subtitles are closed.
     */
    private int mCurrentTextStream;
    /**
     * Set when a stream switch had to pause playback.
     */
    private boolean mNeedResume;
    String[] CAPTION_TEXT_FONT_COLOR;
    String[] CAPTION_TEXT_FONT_COLOR_TranseParent;
    String[] CAPTION_BACKGROUND_OPACITY;
    private NexClosedCaption.CaptionColor mBackGroundColor;
    /**
     * Spinner position in the background color list.
     */
    private int mCaptionBackGroundcolor;
    private int mSCaptionBackGroundOpacity;
    private int mWindowOpacity;

    /**
     * Caption Mode. In the 708 mode (1) the caption font size can be changed.
     * */
    private int mCaptionMode;
    private int mCaptionBackGroundOpacity;

    /**
     * Whether captions are rendered by the WebVTT renderer.
     * */
    private boolean isUseWebVTT;

    /** Show CEA608 Caption **/
    private boolean mNoti608Channel;
    /**
     * Index into the CEA608 chooser list, where 0 means no rendering.
     */
    private int mCEA608CaptionChannel;
    private int mCurrentBrightness;
    private NexEIA708CaptionView mCEA708Renderer;
    private NexCaptionRendererForWebVTT mCaptionRendererForWebVTT;
    private FragmentActivity mActivity;
    private NexPlayer mNexPlayer;
    private NexContentInformation mContentInfo;

    private int mCaptionWindowColor;
    private int mCaptionWindowOpacity;
    private NexClosedCaption.CaptionColor mWindowColor;

    private void showVideoMultiStream() {
        AlertDialog.Builder dialog_sub = new AlertDialog.Builder(mActivity);
        dialog_sub.setTitle("VideoStream");

        Log.d("NexPlayerFragment", "TEST Video DIALOG for multi");
        Log.d("NexPlayerFragment", "TEST Video STREAM ID:" + mContentInfo.mCurrVideoStreamID);
        int nVTrackCnt = 0;
        int i;
        // A video stream without custom attributes takes one row; one with attributes takes one
        // row per attribute. For example, stream A with 3 attributes and stream B with none give
        // rows 0 to 2 for A and row 3 for B.
        for (i = 0; i < mContentInfo.mStreamNum; i++) {
            if (mContentInfo.mArrStreamInformation[i].mType == 1) {
                if (mContentInfo.mCurrVideoStreamID == mContentInfo.mArrStreamInformation[i].mID) {
                    int j;
                    for (j = 0; j < mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation.length; j++) {
                        if (mContentInfo.mArrStreamInformation[i].mCurrCustomAttrID == mContentInfo.mArrStreamInformation[i].mArrCustomAttribInformation[j].mID)
                            break;
                    }
                    // The row index is the count of rows before this stream plus the position of
                    // the current attribute. For stream B above, the inner loop does not run, so j
                    // stays 0 and the index is 3.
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
        // This loop must walk the streams in the same order and with the same row rule as the
        // counting loop above, so that k ends at nVTrackCnt and each label lines up with its row.
        for (i = 0; i < mContentInfo.mStreamNum; i++) {
            if (mContentInfo.mArrStreamInformation[i].mType == 1) {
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
                        // The row the user picked is mapped back to a stream and attribute by
                        // repeating the counting walk. Its order must match the loops that built
                        // the list, or the wrong stream is selected.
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

                                            // Unless the player reports state 4, it is paused
                                            // before switching, and mNeedResume records that
                                            // playback should continue later.
                                            if (mNexPlayer.getState() != 4) {
                                                mNexPlayer.pause();
                                                mNeedResume = true;
                                            }

                                            mCurrentVideoStream = whichButton;
                                            // The stream ID and attribute ID come from the same i
                                            // and j that produced the chosen row. The video stream
                                            // ID goes in the third argument and the attribute ID
                                            // in the fourth; the other two arguments are -1.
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
            dialogContentPanel.setEmptyHint(R.string.no_subtitle_selection);
            // With no text streams, no items are set and the panel shows only the empty hint.
            if (nTrackCnt > 0) {
                // there is at least one subtitle stream
                final String[] arrStrTextStream = new String[nTrackCnt + 1 /* for close */];
                Log.d("NexPlayerFragment", "Text Stream Num : " + mContentInfo.mStreamNum + "   TextCount: "
                        + nTrackCnt);
                nTrackCnt = 0;
                for (int i = 0; i < mContentInfo.mStreamNum; i++) {
                    if (mContentInfo.mArrStreamInformation[i].mType == 2) {
                        NexID3TagText name = mContentInfo.mArrStreamInformation[i].mName;
                        NexID3TagText lang = mContentInfo.mArrStreamInformation[i].mLanguage;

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

                // While subtitles are hidden, the close row is preselected instead of the last
                // active stream.
                if (!mShowSubtitle) {
                    mCurrentTextStream = nTrackCnt;
                }

                dialogContentPanel.setSingleChoiceItems(arrStrTextStream, mCurrentTextStream,
                        new DialogContentPanel.OnItemClickListener() {
                            @Override
                            public void onClicked(int whichButton) {

                                // For a stream row, the break leaves nTextTrackCnt equal to
                                // whichButton. For the close row, no stream matches, so the loop
                                // ends with nTextTrackCnt equal to the stream count, which is the
                                // index of the close label.
                                int nTextTrackCnt = 0;
                                int i;
                                for (i = 0; i < mContentInfo.mStreamNum; i++) {
                                    if (mContentInfo.mArrStreamInformation[i].mType == 2) {
                                        if (whichButton == nTextTrackCnt) {
                                            mShowSubtitle = true;

                                            // Picking any stream, even the current one, sets
                                            // mShowSubtitle and shows the WebVTT renderer before
                                            // the same-stream check returns.
                                            if (isUseWebVTT) {
                                                mCaptionRendererForWebVTT.setVisibility(View.VISIBLE);
                                            }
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

                                // This test compares labels, not indexes. Subtitles are hidden
                                // whenever the label at nTextTrackCnt equals the close text,
                                // ignoring case.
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
            // The list index is passed directly as the CEA608 channel, so the order of these
            // labels must stay in step with the player's channel numbers, and index 0 turns
            // rendering off.
            dialogContentPanel.setSingleChoiceItems(list, mCEA608CaptionChannel,
                    new DialogContentPanel.OnItemClickListener() {
                        @Override
                        public void onClicked(final int which) {
                            mNexPlayer.setCEA608CaptionChannel(which);
                            // Displayed caption text is cleared when rendering is turned off or
                            // the channel changes. Picking the same nonzero channel again keeps
                            // the text.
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

    private View createBrightnessView() {
        View vContentView = LayoutInflater.from(mActivity).inflate(R.layout.player_brightness,
                null);
        SeekBar sb_brightness = (SeekBar) vContentView.findViewById(R.id.brightness_seekbar);
        // The range 0 to 255 matches the system SCREEN_BRIGHTNESS setting, so that value can be
        // shown directly as progress.
        sb_brightness.setMax(255);
        try {
            // A value of 0 or less means no brightness has been chosen yet, so the system setting
            // is read once. After that, the value last set here is kept.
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
                // Progress is scaled to the 0 to 1 range of window brightness. For example, 128
                // gives about 0.502.
                float valueBRT = (float) (progress / 255.0f);
                // A progress of 0 to 5 gives at most 0.0196 and is skipped, while 6 gives 0.0235
                // and is applied. A skipped value neither updates mCurrentBrightness nor changes
                // the window.
                if (valueBRT <= 0.02) {
                    // brightness values this low are ignored
                    return;
                }

                mCurrentBrightness = progress;
                // Only this window's brightness changes; the system setting is not written.
                WindowManager.LayoutParams layoutBRT = mActivity.getWindow().getAttributes();
                layoutBRT.screenBrightness = valueBRT;
                mActivity.getWindow().setAttributes(layoutBRT);
            }
        });
        return vContentView;
    }

    /**
     * Both helpers bind spinners found in dlg, so dlg must already contain the caption layout.
     */
    private void setCaptionWindow(Dialog dlg) {
        setCaptionWindowColor(dlg);
        setCaptionWindowOpacity(dlg);
    }

    private void setCaptionWindowOpacity(Dialog dlg) {
        ArrayAdapter<String> windowOpacityAdapter = new ArrayAdapter<String>(mActivity,
                R.layout.simple_spinner_item, R.id.textview, CAPTION_BACKGROUND_OPACITY);
        Spinner windowopacitySpinner = (Spinner) dlg.findViewById(R.id.windowr_opacity_spinner);
        windowopacitySpinner.setAdapter(windowOpacityAdapter);
        // The listener is attached after setSelection. On layout, Android reports the initial
        // selection to it, so the stored choice is applied again each time the dialog opens.
        windowopacitySpinner.setSelection(mCaptionWindowOpacity);
        windowopacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setWindowOpacity(position);
                // mCaptionWindowOpacity keeps the spinner position so it can be restored, while
                // mWindowOpacity keeps the alpha derived from it.
                mCaptionWindowOpacity = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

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

    /**
     * Binds the background color and opacity spinners found in dlg.
     */
    private void setCaptionBackGround(Dialog dlg) {
        setCaptionBackGroundColor(dlg);
        setCaptionBackGroundOpacity(dlg);
    }

    /**
     * Maps a spinner position in CAPTION_BACKGROUND_OPACITY to an alpha value: 0→128, 1→255,
     * 2→192, 3→64, 4→0. Any other position leaves the alpha unchanged and triggers no redraw.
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
     * Uses the same position-to-alpha mapping as setOpacity, but for the caption window instead of
     * the text background.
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
        opacitySpinner.setSelection(mSCaptionBackGroundOpacity);
        opacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setOpacity(position);
                // mSCaptionBackGroundOpacity holds the spinner position, whereas
                // mCaptionBackGroundOpacity holds the alpha chosen by setOpacity.
                mSCaptionBackGroundOpacity = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setCaptionBackGroundColor(Dialog dlg) {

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
     * Despite the button's id, this only dismisses the dialog. Every spinner choice has already
     * been applied when it was selected.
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

    private void setCaptionFontStyle(Dialog dlg) {
        ArrayAdapter<String> fontStyleAdapter = new ArrayAdapter<String>(mActivity,
                R.layout.simple_spinner_item, R.id.textview,
                super.getResources().getStringArray(R.array.caption_608_text_font_array));
        Spinner fontStyleSpinner = (Spinner) dlg.findViewById(R.id.text_font_spinner_size);
        fontStyleSpinner.setAdapter(fontStyleAdapter);
        // The font spinner always starts at the first entry. No earlier choice is stored to
        // restore.
        fontStyleSpinner.setSelection(0);
        fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int size = captionChoice(position);
                // Font size changes only reach the 708 renderer, so in other caption modes the
                // selection has no effect.
                if (mCaptionMode == 1) {
                    mCEA708Renderer.changeFontSize(size);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
