package cn.com.lannotro.swiftmedia.android.player;
import android.app.Dialog;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;
import cn.com.lannotro.swiftmedia.android.view.DialogContentPanel;

import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForTimedText;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexEIA708CaptionView;
import com.nexstreaming.nexplayerengine.NexID3TagText;
import com.nexstreaming.nexplayerengine.NexPlayer;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import ph.com.smart.viewstream.R;

/**
 * Hosts a NexPlayer and builds its settings dialogs for captions, Dolby audio and track selection.
 * Each spinner's position is stored in a field so it can be restored when the dialog is rebuilt.
 */
public class NexPlayerFragment extends Fragment implements NexPlayer.IListener, GLRenderer.IListener, NexPlayer.IVideoRendererListener, OnProgramChangedListener{

	private NexPlayer mNexPlayer;
	private NexContentInformation mContentInfo;

	private NexCaptionRendererForTimedText mCaptionRendererFor3GPP;
	private NexCaptionRendererForWebVTT mCaptionRendererForWebVTT;
	private NexCaptionRenderer mCEA608Renderer;
	private NexEIA708CaptionView mCEA708Renderer;

	private NexClosedCaption.CaptionColor mFontColor;
	private NexClosedCaption.CaptionColor mBackGroundColor;
	private NexClosedCaption.CaptionColor mWindowColor;


	private FragmentActivity mActivity;

	private int mCaptionMode;
	private boolean isUseTTML;
	private boolean isUseWebVTT;
	private boolean isUse3GPPTT;
	private int mCurrentAudioStream;


	private boolean mNeedResume;
	private int mCaptionFontsize;
	private int mCaptionFontcolor;
	private int mCaptionFontopacity;
	private int mCaptionFontedge;
	private int mCaptionBackGroundcolor;
	private int mCaptionBackGroundOpacity;
	private int mSCaptionBackGroundOpacity;
	private int mCaptionTextOpacity;
	private int mCaptionWindowColor;
	private int mCaptionWindowOpacity;
	private int mWindowOpacity;
	private int mDolbyOutput;
	private int mDolbyPostProcessing;
	private Boolean mIgnoreMode;

	
	String[] CAPTION_TEXT_FONT_SIZE;
	String[] CAPTION_TEXT_FONT_COLOR;
	String[] CAPTION_TEXT_OPACITY;
	String[] CAPTION_TEXT_EDGE;
	String[] DORBY_OUTPUT_MODE;
	String[] DORBY_POST_PROCESSING;

	private void setCaptionFontEdgeAttributes(Dialog dialog) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, R.id.textview, CAPTION_TEXT_EDGE);
		
		Spinner spinner = (Spinner) dialog.findViewById(R.id.text_font_spinner_edge);
		spinner.setAdapter(adapter);
		// The listener is attached after setSelection, but Spinner still reports the initial
		// selection once it is laid out. That re-applies the stored setting every time the dialog
		// opens.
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
	 * Only one of the CEA renderers is updated, chosen by mode. The timed-text renderers are
	 * updated independently, so each renderer whose flag is set must already exist. TTML shares
	 * the 3GPP renderer.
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

	private void changeBackGroundColorOrOpacity(int position) {
		Log.d("NexPlayerFragment", " changeBackGroundColorOrOpacity is called.. color " + mBackGroundColor + " opacity " + mCaptionBackGroundOpacity);
		if (mCaptionMode == 0) {
			// Position 8 forces background opacity 0 on the CEA renderers only. The timed-text
			// renderers still get mCaptionBackGroundOpacity.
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
				int value = captionChoice(position);

				// Only CEA-708 receives a size change here, and mCaptionFontsize is updated only
				// in this branch. The timed-text checks below are separate statements and run in
				// every mode.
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

				// Position 0 means fully opaque (255) and position 1 roughly half (128 of 255).
				// Any other position leaves the opacity unchanged, but its index is still stored.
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
	 * Reset builds both spinners again with fresh adapters. They then report position 0, which
	 * sends value 0 to the player through their listeners.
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
	 * Save only closes the dialog. Every selection was already sent to the player when it was
	 * picked.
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
	 * mIgnoreMode must be non-null before this runs, because setChecked unboxes it. setChecked
	 * does not fire the click listener, so restoring the box sends nothing to the player.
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
		ignoreCheckbox.setChecked(mIgnoreMode);

	}

	/**
	 * These values are spinner indices, not colors or alpha values. Opacity fields such as
	 * mCaptionTextOpacity are left as they are.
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
	 * Does nothing until content information is available. Tab titles and tab views are paired by
	 * index, so both lists must be added in the same order.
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

			ArrayList<View> tabViews = new ArrayList<View>();
			tabViews.add(showTextMultiStream());
			tabViews.add(showAudioMultiStream());
			tabViews.add(createBrightnessView());
			
			SettingDialogFragment fragment = new SettingDialogFragment();
			// Style 2 is DialogFragment.STYLE_NO_FRAME, and theme 0 selects the default theme.
			fragment.setStyle(2, 0);
			fragment.setTabList(tabs);
			fragment.setTabContent(tabViews);
			fragment.show(this.getFragmentManager(), "settingDialog");
		}
	}

	// stream type 0 is audio
	private boolean checkAudioStream() {
		// Returns true only when there is more than one audio stream. Any exception, including a
		// null mContentInfo, gives false.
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
		try {
			if (mContentInfo.mStreamNum > 0) {

				int video_count = 0;
				for (int i = 0; i < mContentInfo.mStreamNum; i++) {
					if (mContentInfo.mArrStreamInformation[i].mType == 1) {

						// Each custom attribute counts as a track. For example, one video stream
						// with 3 attributes plus one with none gives 4. A null attribute array
						// throws, which is caught and gives false.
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
		try {
			// This log reads mStreamNum before any check, so a null mContentInfo throws here and
			// ends in false.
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

	private View showAudioMultiStream() {

		DialogContentPanel panel = new DialogContentPanel(mActivity);

		Log.d("NexPlayerFragment", "TEST AUDIO STREAM ID:" + mContentInfo.mCurrAudioStreamID);
	
		// mCurrentAudioStream is an index among audio streams only, not a stream ID. For example,
		// with streams [video, audio id 5, audio id 7] and current id 7, it becomes 1. If no ID
		// matches, the previous value is kept.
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
					// The label is the UTF-8 name, followed by the language when one is present. A
					// stream without a name shows "unnamed Audio". If decoding fails, that entry
					// stays null.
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
		
			// The chosen index is mapped back to a stream by counting audio streams in the same
			// order used to build the list.
			panel.setSingleChoiceItems(arrStrMediaStream, mCurrentAudioStream, new DialogContentPanel.OnItemClickListener() {
				@Override
				public void onClicked(int which) {

					Log.d("NexPlayerFragment", "audioStream Choice Items :" + which);
					int audio_count = 0;
					for (int i = 0; i < mContentInfo.mStreamNum; i++) {
						
						if (mContentInfo.mArrStreamInformation[i].mType == 0) {
							if ((which == audio_count)) {

								// Picking the stream that is already playing does nothing, so
								// playback is not paused for no reason.
								if (mCurrentAudioStream == which) {
									Log.e("NexPlayerFragment", "don't call SetMediaStream because you select same stream");
									return;
								}
								// state 4 is paused
								if (mNexPlayer.getState() != 4) {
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
		// With no audio streams the panel has no items and shows the empty hint.
		return panel.createView();
	}
}
