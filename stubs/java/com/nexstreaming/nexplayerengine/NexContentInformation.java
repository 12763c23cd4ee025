/*
 * Stand-in for the video engine's content description (com.nexstreaming.nexplayerengine), which
 * cannot be had here. NexPlayer fills it from the playlist it opened.
 */
package com.nexstreaming.nexplayerengine;

public class NexContentInformation {

    /** 1 audio, 2 video, 3 audio and video */
    public int mMediaType;
    /** in ms; negative for live */
    public int mMediaDuration;
    public int mVideoCodec;
    /** 0 software, 1 hardware */
    public int mVideoCodecClass;
    public int mVideoWidth;
    public int mVideoHeight;
    public int mVideoProfile;
    public int mVideoLevel;
    public int mAudioCodec;
    public int mAudioSamplingRate;
    public int mAudioNumOfChannel;
    public int mIsPausable;
    public int mIsSeekable;
    public int mCaptionType;
    public String[] mCaptionLanguages;
    public NexID3TagInformation mID3Tag;

    public int mStreamNum;
    public int mCurrAudioStreamID = -1;
    public int mCurrVideoStreamID = -1;
    public int mCurrTextStreamID = -1;
    public NexStreamInformation[] mArrStreamInformation = new NexStreamInformation[0];
}
