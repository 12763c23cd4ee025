package cn.com.lannotro.swiftmedia.android.player;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.com.lannotro.swiftmedia.android.live.OnProgramChangedListener;

import com.nexstreaming.nexplayerengine.GLRenderer;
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
import com.nexstreaming.nexplayerengine.NexPlayer;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ph.com.smart.viewstream.R;

/**
 * Fragment that receives NexPlayer callbacks and pushes their results into its views. Callbacks
 * only compute data; every view change is posted through mHandler.
 */
public class NexPlayerFragment extends Fragment 
	implements NexPlayer.IListener, NexPlayer.IVideoRendererListener, 
	OnProgramChangedListener, GLRenderer.IListener {

	/**
	 * One static handler is shared by every instance of this fragment.
	 */
	public static final Handler mHandler = new Handler();
	private View mBlackScreen;
	private int mCaptionMode;
	private TextView mDurationView;
	private ImageView mImageView;
	private NexPlayer mNexPlayer;
	private boolean mNoti608Channel;
	private int mScaleMode;
	private SeekBar mSeekBar;
	private TextView mSimpleDurationView;
	private TextView mSubtitleView;
	private String mTextEncodingPreset;
	private ImageView mThumbnailView;
	private GestureVideoView mVideoRendererView;
	private NexContentInformation mContentInfo;
	private boolean mAudioInitEnd;
	private Boolean mIsBuffering;
	private boolean mIsLive;
	private int[] timedtextRegion;
	private boolean isUse3GPPTT;
	private boolean isUseTTML;
	private boolean isUseWebVTT;
	private NexCaptionRendererForTimedText mCaptionRendererFor3GPP;
	private NexCaptionRendererForWebVTT mCaptionRendererForWebVTT;
	private NexCaptionRenderer mCEA608Renderer;
	private NexEIA708CaptionView mCEA708Renderer;
	private NexEIA708Struct mEIA708CC;
	private boolean mIsVideoVisible;
	private int mCanStartDownload;
	private long mReceivedSize;
	private long mTotalSize;
	private boolean mDownloaderErrorSet;
	private String mSubtitleName;
	private NexID3TagInformation mTimedMeta;
	private TextView mLyricTextView;
	private TextView mTimedMetaTextView;
	private int m_currentCaptionType;
	private View mRootView;
	private SeekBar mSimpleSeekBar;

	@Override
	public void onBuffering(NexPlayer player, int progress_in_percent) {
		// mIsBuffering is a Boolean and is unboxed here, so it must be assigned before the first
		// buffering callback.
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
		// onStatusReport waits for this flag before changing the overlays for audio-only or
		// audio-and-video content.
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

	@Override
	public void onVideoRenderCapture(NexPlayer player, int width, int height, int pixelbyte, Object rgbBuffer) {
		// pixelbyte 2 selects RGB_565 (2 bytes per pixel), and anything else selects ARGB_8888.
		// For example, 320x240 at 2 bytes needs 153600 bytes in the buffer for
		// copyPixelsFromBuffer.
		Bitmap bitmap = Bitmap.createBitmap( width, height,  ( pixelbyte==2 ) ?Bitmap.Config.RGB_565 :Bitmap.Config.ARGB_8888 );
		ByteBuffer RGBBuffer = (ByteBuffer)rgbBuffer;
		
		// An empty buffer skips the copy and only shows the thumbnail view as it already is.
		if ( RGBBuffer.capacity() > 0 ) {
			RGBBuffer.asIntBuffer();
			bitmap.copyPixelsFromBuffer( RGBBuffer );

			if ( bitmap != null ) {
				// The capture is shrunk to a 100x75 thumbnail, and the full-size bitmap is
				// recycled once the scaled copy exists.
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
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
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

	@Override
	public void onTextRenderRender(NexPlayer nexplayer, int trackIndex, final NexClosedCaption textInfo) {
		int textType = textInfo.getTextType();

		// Records the latest type even when the branch below draws nothing for it.
		m_currentCaptionType = textType;

		if ( textType == 20 || textType == 21 ) {
			Runnable runnable = new Runnable() {
				public void run() {
					// Data of these types is drawn only in caption mode 0. mNoti608Channel is set
					// only then.
					if ( mCaptionMode == 0 ) {
						mCEA608Renderer.SetData(textInfo);
						mCEA608Renderer.invalidate();
						mNoti608Channel = true;
					}	
				}
			};
			mHandler.post(runnable);
		} else if ( textType == 17 ) {
			// The fields are read now, before posting, so the runnable works with this callback's
			// data.
			final byte[] byteData = textInfo.mCEA708Data;
			final int ServiceNO = textInfo.mCEA708ServiceNO;
			final int DataLen = textInfo.mCEA708Len;

			Runnable runnable = new Runnable() {
				public void run() {
					mCEA708Renderer.setEIA708CC(mEIA708CC);
					// The stream is fed in every caption mode, which keeps mEIA708CC current. Only
					// mode 1 repaints.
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
			final NexClosedCaption data3GPPTT = textInfo;
			Runnable runnable = new Runnable() {
				public void run() {
					mCaptionRendererFor3GPP.setData(data3GPPTT);
					mCaptionRendererFor3GPP.invalidate();
				}
			};
			mHandler.post(runnable);
			
			// Each 3GPP caption can move its text box, so the region is refreshed and the output
			// position recomputed on this thread, not the handler's.
			timedtextRegion = textInfo.getTextboxCoordinatesFor3GPPTT();
			if ( isUse3GPPTT != true )
				isUse3GPPTT = true;
			setPlayerOutputPosition(mScaleMode);
		} else if ( textType == 37 || textType == 5 ) {
			// These types reuse the 3GPP renderer. The layout is recomputed only while that
			// renderer reports a scale ratio of -1.0f.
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
			String strText = null;
			if ( textInfo.getTextData() == null ) {
				// Missing text data clears the subtitle view. If the preset encoding is
				// unsupported, strText stays null.
				strText = "";
			} else {
				try {
					// Both branches decode with mTextEncodingPreset. The reported encoding type
					// only appears in the log.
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
			// The runnable reads this field when it runs, so a newer callback arriving before then
			// makes it show the newer text.
			mSubtitleName = strText;

			Runnable runnable = new Runnable() {
				public void run() {
					mSubtitleView.setText(mSubtitleName);
				}
			};

			mHandler.post(runnable);		
		}		
	}

	@Override
	public void onTimedMetaRenderRender(NexPlayer player, NexID3TagInformation TimedMeta) {
		Log.d("NexPlayerFragment", " onTimedMetaRenderRender is called...  "); 
		NexID3TagText title = null;
		NexID3TagPicture picture = null;

		// The first ID3 object received is kept. Later callbacks merge into it through
		// setTimeData, so fields missing from a new tag keep their old values.
		if(mTimedMeta == null)
			mTimedMeta = TimedMeta;

		// title and picture go in as null. setTimeData overwrites both from TimedMeta.
		setTimeData(title, TimedMeta, picture);

		Runnable runnable = new Runnable() {
			public void run() {
				// Any exception while decoding or showing the tags is printed, and the rest of
				// this update is skipped.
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
					// The lyric view shows the artist and title lines, then the album, then the
					// lyric text. For example, "A", "T", "B" and "L" give "A\nT\nBL".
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

					ArrayList<NexID3TagText> arrExtraData = mTimedMeta.getArrExtraData();
					if(arrExtraData != null){
						// Every extra-data entry writes to the same text view, so only the last
						// entry stays visible.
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
	 * Copies only the non-null fields of TimedMeta onto mTimedMeta. A tag that lacks a field never
	 * clears it.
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

	@Override
	public void onStatusReport(NexPlayer player, final int msg, final int param1) {

		Log.d("NexPlayerFragment", "onStatusReport msg : " + msg + " , param1 : " + param1 );

		// Refreshes the content info. The seek bars and duration labels get the media duration
		// only for non-live content.
		if(msg == 9) {
			mContentInfo = mNexPlayer.getContentInfo();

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

			// The overlay and caption changes below happen only while the video is meant to be
			// visible.
			if ( mIsVideoVisible )
			{
				// Scale mode 1 recomputes the output position each time this status arrives.
				if ( mScaleMode == 1 )
					setPlayerOutputPosition(mScaleMode);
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

							// Caption views are raised after the black screen and image are shown,
							// so the captions stay on top of them.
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
					// Both audio creation and video renderer initialization must have finished.
					// Otherwise the overlays stay as they are until a later report.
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

	@Override
	public void onDownloaderError(NexPlayer mp, final int msg, final int param1) {
		Log.d("NexPlayerFragment", "onDownloaderError MSG : " + msg + " param1 : " + param1 );

		final NexPlayer player = mp;
	
		// The downloader code is reported through onError first. Then the downloader is closed and
		// its progress counters are reset to zero.
		onError(player, NexPlayer.NexErrorCode.fromIntegerValue(msg));
		mNexPlayer.DownloaderClose();
		
		mCanStartDownload = 0;
		mReceivedSize = 0;
		mTotalSize= 0;
		mDownloaderErrorSet = true;
	}
}
