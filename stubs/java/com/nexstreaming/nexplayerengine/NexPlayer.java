/*
 * Stand-in for the video engine (com.nexstreaming.nexplayerengine), which cannot be had here.
 * It decodes and draws nothing. It reads the HLS playlist it is given, takes the duration from the
 * #EXTINF lines (no #EXT-X-ENDLIST means live), and then runs a play clock that drives the same
 * state machine and listener callbacks the app's player screen relies on. Every listener callback
 * is delivered on the main looper; the playlist is read on a background thread.
 */
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NexPlayer {

    public static final int NEXPLAYER_STATE_NONE = 0;
    public static final int NEXPLAYER_STATE_CLOSED = 1;
    public static final int NEXPLAYER_STATE_STOP = 2;
    public static final int NEXPLAYER_STATE_PLAY = 3;
    public static final int NEXPLAYER_STATE_PAUSE = 4;

    // Command numbers reported through IListener.onAsyncCmdComplete.
    private static final int CMD_OPEN_LOCAL = 1;
    private static final int CMD_OPEN_STREAMING = 2;
    private static final int CMD_START_LOCAL = 5;
    private static final int CMD_START_STREAMING = 6;
    private static final int CMD_STOP = 8;
    private static final int CMD_SEEK = 11;
    private static final int CMD_MEDIA_STREAM = 49;

    // 1 = content duration in ms (negative for live)
    private static final int CONTENT_INFO_INDEX_DURATION = 1;

    private static final long TIME_INTERVAL_MS = 500;
    private static final int TIMEOUT_MS = 10000;
    private static final String PREFS_NAME = "nexplayer_engine";
    private static final String PREF_UNIQUE_ID = "unique_id";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private IListener mListener;
    private boolean mInitialized;
    private int mState = NEXPLAYER_STATE_NONE;

    // Raised by open and close, so a playlist read that finishes after either is dropped.
    private int mOpenSerial;
    private boolean mStreaming;
    private int mBufferMs;

    private NexContentInformation mContentInfo = new NexContentInformation();
    private boolean mLive;
    private int mDurationMs;
    private int mLiveWindowMs;
    private long mOpenClock;

    // Play clock: mPositionMs at mClockStart, advancing only in the play state.
    private int mPositionMs;
    private long mClockStart;
    private boolean mEnded;

    private final Runnable mTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mState != NEXPLAYER_STATE_PLAY || mEnded) {
                return;
            }
            int position = getCurrentPosition();
            if (!mLive && position >= mDurationMs) {
                freezeClock(mDurationMs);
                mEnded = true;
                if (mListener != null) {
                    mListener.onTime(NexPlayer.this, mDurationMs);
                    mListener.onEndOfContent(NexPlayer.this);
                }
                return;
            }
            if (mListener != null) {
                mListener.onTime(NexPlayer.this, position);
            }
            mMainHandler.postDelayed(this, TIME_INTERVAL_MS);
        }
    };

    /**
     * This stub always returns true and ignores the context and log level, while the engine's init
     * can fail and return false.
     */
    public boolean init(Context context, int logLevel) {
        mInitialized = true;
        mState = NEXPLAYER_STATE_CLOSED;
        return true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * The factory is ignored here, while the engine takes its audio and video layers from it.
     */
    public void setNexALFactory(NexALFactory factory) {
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public int getState() {
        return mState;
    }

    /**
     * Stable for the device: the system's ANDROID_ID, or else an id made once and kept in this
     * app's preferences.
     */
    public String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = prefs.getString(PREF_UNIQUE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(PREF_UNIQUE_ID, id).commit();
            }
        }
        return id;
    }

    /**
     * Reads the playlist on a background thread, then on the main looper moves to the stop state
     * and reports the open command (1 local, 2 streaming) with result 0, or keeps the closed state
     * and reports the open command with the error's integer code.
     */
    public int open(final String path, String subtitlePath, String externalPDFile, int type,
                    int transportType, int bufferingTime) {
        if (!mInitialized || mState != NEXPLAYER_STATE_CLOSED) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        if (TextUtils.isEmpty(path)) {
            return NexErrorCode.INVALID_PARAMETER.getIntegerCode();
        }
        final int serial = ++mOpenSerial;
        mStreaming = (type != 0);
        mBufferMs = bufferingTime;
        final int command = mStreaming ? CMD_OPEN_STREAMING : CMD_OPEN_LOCAL;
        Thread reader = new Thread("NexPlayer-open") {
            @Override
            public void run() {
                Playlist playlist = null;
                NexErrorCode error = null;
                try {
                    playlist = Playlist.load(path);
                } catch (PlaylistException e) {
                    error = e.mErrorCode;
                }
                final Playlist result = playlist;
                final NexErrorCode failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial != mOpenSerial || mState != NEXPLAYER_STATE_CLOSED) {
                            return;
                        }
                        if (failure != null) {
                            notifyCommand(command, failure.getIntegerCode());
                            return;
                        }
                        setContent(result);
                        mState = NEXPLAYER_STATE_STOP;
                        notifyCommand(command, 0);
                    }
                });
            }
        };
        reader.setDaemon(true);
        reader.start();
        return 0;
    }

    public int start(int msec) {
        if (mState != NEXPLAYER_STATE_STOP) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        int position = msec;
        if (mLive) {
            long[] range = getSeekableRangeInfo();
            // The live edge unless a position inside the window is asked for.
            position = (msec <= 0) ? (int) range[1] : clamp(msec, (int) range[0], (int) range[1]);
        } else {
            position = clamp(msec, 0, mDurationMs);
        }
        mState = NEXPLAYER_STATE_PLAY;
        runClock(position);
        notifyCommand(mStreaming ? CMD_START_STREAMING : CMD_START_LOCAL, 0);
        return 0;
    }

    public int pause() {
        if (mState != NEXPLAYER_STATE_PLAY) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        freezeClock(getCurrentPosition());
        mState = NEXPLAYER_STATE_PAUSE;
        return 0;
    }

    public int resume() {
        if (mState != NEXPLAYER_STATE_PAUSE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mState = NEXPLAYER_STATE_PLAY;
        runClock(getCurrentPosition());
        return 0;
    }

    public int seek(int msec) {
        if (mState != NEXPLAYER_STATE_PLAY && mState != NEXPLAYER_STATE_PAUSE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        long[] range = getSeekableRangeInfo();
        int position = clamp(msec, (int) range[0], (int) range[1]);
        if (mState == NEXPLAYER_STATE_PLAY) {
            runClock(position);
        } else {
            freezeClock(position);
        }
        notifyCommand(CMD_SEEK, 0);
        return 0;
    }

    public int stop() {
        if (mState != NEXPLAYER_STATE_PLAY && mState != NEXPLAYER_STATE_PAUSE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        freezeClock(0);
        mState = NEXPLAYER_STATE_STOP;
        notifyCommand(CMD_STOP, 0);
        return 0;
    }

    public int close() {
        if (mState == NEXPLAYER_STATE_NONE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mOpenSerial++;
        freezeClock(0);
        mContentInfo = new NexContentInformation();
        mLive = false;
        mDurationMs = 0;
        mLiveWindowMs = 0;
        mState = NEXPLAYER_STATE_CLOSED;
        return 0;
    }

    public void release() {
        mOpenSerial++;
        freezeClock(0);
        mInitialized = false;
        mState = NEXPLAYER_STATE_NONE;
        mListener = null;
    }

    public int getCurrentPosition() {
        int position = mPositionMs;
        if (mState == NEXPLAYER_STATE_PLAY && !mEnded) {
            position += (int) (SystemClock.uptimeMillis() - mClockStart);
        }
        if (mLive && mState != NEXPLAYER_STATE_CLOSED) {
            long[] range = getSeekableRangeInfo();
            return clamp(position, (int) range[0], (int) range[1]);
        }
        return Math.min(position, mDurationMs);
    }

    /** The position up to which content is buffered, in ms. */
    public int getBufferStatus() {
        long[] range = getSeekableRangeInfo();
        return (int) Math.min(range[1], (long) getCurrentPosition() + Math.max(mBufferMs, 0));
    }

    /** [start, end] in ms: the whole content, or the playlist's window for live. */
    public long[] getSeekableRangeInfo() {
        if (mLive) {
            long edge = mLiveWindowMs + (SystemClock.uptimeMillis() - mOpenClock);
            return new long[] { Math.max(0, edge - mLiveWindowMs), edge };
        }
        return new long[] { 0, mDurationMs };
    }

    /**
     * Only the duration index is answered here, and every other index gives 0, while the engine
     * reports the matching content value for each index.
     */
    public int getContentInfoInt(int index) {
        if (index == CONTENT_INFO_INDEX_DURATION) {
            return mContentInfo.mMediaDuration;
        }
        return 0;
    }

    public NexContentInformation getContentInfo() {
        return mContentInfo;
    }

    public int getProgramTime(PROGRAM_TIME programTime) {
        return 0;
    }

    /**
     * Makes the given streams current (-1 keeps one), then reports the content info refresh
     * (command 49).
     */
    public int setMediaStream(int audioStreamId, int textStreamId, int videoStreamId, int videoAttrId) {
        if (mState != NEXPLAYER_STATE_PLAY && mState != NEXPLAYER_STATE_PAUSE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        if (audioStreamId != -1) {
            mContentInfo.mCurrAudioStreamID = audioStreamId;
        }
        if (textStreamId != -1) {
            mContentInfo.mCurrTextStreamID = textStreamId;
        }
        if (videoStreamId != -1) {
            mContentInfo.mCurrVideoStreamID = videoStreamId;
        }
        notifyCommand(CMD_MEDIA_STREAM, 0);
        return 0;
    }

    /**
     * Both setProperty and setProperties overloads drop the property and value and return 0 here,
     * while the engine applies them to playback.
     */
    public int setProperty(NexProperty property, int value) {
        return 0;
    }

    public int setProperty(NexProperty property, String value) {
        return 0;
    }

    public int setProperties(int property, int value) {
        return 0;
    }

    public int setProperties(int property, String value) {
        return 0;
    }

    /**
     * The log switches are ignored here and the result is 0, while the engine turns its codec,
     * renderer and protocol logs on or off with them.
     */
    public int setDebugLogs(int codecLog, int rendererLog, int protocolLog) {
        return 0;
    }

    /**
     * The channel is ignored here, since no captions are decoded, while the engine picks which
     * CEA-608 channel to show.
     */
    public int setCEA608CaptionChannel(int channel) {
        return 0;
    }

    /**
     * Bandwidth caps here, and the bitrate list in setVideoBitrates, are dropped with result 0,
     * since this stub switches no variant, while the engine uses them to choose streams.
     */
    public int changeMaxBandWidth(int bandwidth) {
        return 0;
    }

    /**
     * The volume is ignored here, since no audio plays, while the engine sets its output level
     * with it.
     */
    public int setVolume(float volume) {
        return 0;
    }

    public int setVideoBitrates(int[] bitrates, int option) {
        return 0;
    }

    /**
     * The DRM licence server's answer. It always refuses, whatever the arguments.
     */
    public int initVMDRM(Context context, String vcasAddress, String companyName, String logDirectory) {
        return NexErrorCode.VMDRM_INIT_REFUSED.getIntegerCode();
    }

    public int deinitVMDRM() {
        return 0;
    }

    public void setVMLogging(Context context, int enable) {
    }

    /**
     * None of the downloader methods downloads anything here: each returns 0 and no downloader
     * callback is ever made, while the engine fetches the content into the given file and reports
     * progress through the listener.
     */
    public int DownloaderOpen(String url, String filePath, String proxy, int openType, int downloadType) {
        return 0;
    }

    public int DownloaderStart() {
        return 0;
    }

    public int DownloaderStop() {
        return 0;
    }

    public int DownloaderClose() {
        return 0;
    }

    public int SetExternalPDFileDownloadSize(long receivedSize, long totalSize) {
        return 0;
    }

    private void setContent(Playlist playlist) {
        mLive = playlist.mLive;
        mDurationMs = playlist.mLive ? -1 : playlist.mDurationMs;
        mLiveWindowMs = playlist.mDurationMs;
        mOpenClock = SystemClock.uptimeMillis();
        mContentInfo = playlist.toContentInfo(mDurationMs);
        freezeClock(0);
    }

    private void runClock(int position) {
        mMainHandler.removeCallbacks(mTimeTask);
        mPositionMs = position;
        mClockStart = SystemClock.uptimeMillis();
        mEnded = false;
        mMainHandler.postDelayed(mTimeTask, TIME_INTERVAL_MS);
    }

    private void freezeClock(int position) {
        mMainHandler.removeCallbacks(mTimeTask);
        mPositionMs = position;
        mClockStart = SystemClock.uptimeMillis();
    }

    private void notifyCommand(final int command, final int result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAsyncCmdComplete(NexPlayer.this, command, result, 0, 0);
                }
            }
        });
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /** What the stand-in reads from an HLS media playlist. */
    private static class Playlist {
        boolean mLive;
        int mDurationMs;

        static Playlist load(String path) throws PlaylistException {
            Playlist playlist = new Playlist();
            playlist.readMedia(read(toUrl(path)));
            return playlist;
        }

        private static URL toUrl(String path) throws PlaylistException {
            try {
                return path.contains("://") ? new URL(path) : new File(path).toURI().toURL();
            } catch (IOException e) {
                throw new PlaylistException(NexErrorCode.INVALID_PARAMETER);
            }
        }

        private static String read(URL url) throws PlaylistException {
            try {
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (connection instanceof HttpURLConnection
                        && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                    ((HttpURLConnection) connection).disconnect();
                    throw new PlaylistException(NexErrorCode.HTTP_ERROR_STATUS);
                }
                InputStream in = connection.getInputStream();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
                    if (text.startsWith("\uFEFF")) {
                        text = text.substring(1);
                    }
                    if (!text.trim().startsWith("#EXTM3U")) {
                        throw new PlaylistException(NexErrorCode.CONTENT_NOT_PLAYLIST);
                    }
                    return text;
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new PlaylistException(NexErrorCode.NETWORK_FAILURE);
            }
        }

        /** Sums the #EXTINF durations; no #EXT-X-ENDLIST means live. */
        private void readMedia(String text) {
            double seconds = 0;
            boolean ended = false;
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring("#EXTINF:".length());
                    int comma = value.indexOf(',');
                    if (comma >= 0) {
                        value = value.substring(0, comma);
                    }
                    try {
                        seconds += Double.parseDouble(value.trim());
                    } catch (NumberFormatException e) {
                        // a malformed duration counts as 0
                    }
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                }
            }
            mDurationMs = (int) Math.round(seconds * 1000);
            mLive = !ended;
        }

        /** Media type AV: one H.264 video stream with one track, one AAC audio stream, no text streams. */
        NexContentInformation toContentInfo(int durationMs) {
            NexContentInformation info = new NexContentInformation();
            info.mMediaType = 3;
            info.mMediaDuration = durationMs;
            info.mVideoCodec = 193;
            info.mVideoCodecClass = 1;
            info.mVideoWidth = 1280;
            info.mVideoHeight = 720;
            info.mVideoProfile = 100;
            info.mVideoLevel = 31;
            info.mAudioCodec = 64;
            info.mAudioSamplingRate = 44100;
            info.mAudioNumOfChannel = 2;
            info.mIsPausable = 1;
            info.mIsSeekable = 1;

            List<NexStreamInformation> streams = new ArrayList<NexStreamInformation>();
            int id = 0;

            NexTrackInformation track = new NexTrackInformation();
            track.mType = 3;
            track.mValid = 1;
            NexStreamInformation video = new NexStreamInformation(id++, 1, "video", null,
                    new NexTrackInformation[] { track });
            streams.add(video);
            info.mCurrVideoStreamID = video.mID;

            info.mCurrAudioStreamID = id;
            streams.add(new NexStreamInformation(id++, 0, "audio", null, null));

            info.mCurrTextStreamID = -1;
            info.mCaptionLanguages = new String[0];

            info.mArrStreamInformation = streams.toArray(new NexStreamInformation[streams.size()]);
            info.mStreamNum = info.mArrStreamInformation.length;
            return info;
        }
    }

    private static class PlaylistException extends Exception {
        final NexErrorCode mErrorCode;

        PlaylistException(NexErrorCode errorCode) {
            super(errorCode.getDesc());
            mErrorCode = errorCode;
        }
    }

    /** The stand-in keeps no program time: getProgramTime leaves the tag null and the offset 0. */
    public static class PROGRAM_TIME {
        private String mTag;
        private int mOffset;

        public String getTAG() {
            return mTag;
        }

        public int getOffset() {
            return mOffset;
        }
    }

    public enum NexProperty {
        USERAGENT_STRING,
        PREFER_BANDWIDTH,
        PREFER_AV,
        ENABLE_CEA708,
        SUPPORT_EYE_PLEASER,
        TIMED_ID3_META_KEY,
        PREFER_LANGUAGE,
        ENABLE_WEBVTT,
        WEBVTT_WAITOPEN,
        MAX_BW,
        AV_SYNC_OFFSET,
        TIMESTAMP_DIFFERENCE_VDISP_WAIT,
        TIMESTAMP_DIFFERENCE_VDISP_SKIP,
        ENABLE_TRACKDOWN,
        TRACKDOWN_VIDEO_RATIO,
        IGNORE_CEA608_TEXTMODE_COMMAND
    }

    /** The kinds of error, in the order the app's error messages are numbered. */
    public enum NexErrorCategory {
        API,
        BAD_STATE,
        INTERNAL,
        NOT_SUPPORTED,
        MEDIA_SOURCE,
        SYSTEM,
        CONTENT_FORMAT,
        PROTOCOL,
        NETWORK,
        GENERAL,
        AUTH,
        DOWNLOADER,
        VMDRM
    }

    public enum NexErrorCode {
        UNKNOWN(0x0001, NexErrorCategory.GENERAL, "Unknown error"),
        INVALID_PARAMETER(0x0002, NexErrorCategory.API, "Invalid parameter"),
        INVALID_STATE(0x0003, NexErrorCategory.BAD_STATE, "The command is not allowed in the current state"),
        CONTENT_NOT_PLAYLIST(0x0004, NexErrorCategory.CONTENT_FORMAT, "The content is not an HLS playlist"),
        HTTP_ERROR_STATUS(0x0005, NexErrorCategory.PROTOCOL, "The server answered with an error status"),
        NETWORK_FAILURE(0x0006, NexErrorCategory.NETWORK, "The content could not be read from the network"),
        HTTPDOWNLOADER_ERROR_FAIL(0x0007, NexErrorCategory.DOWNLOADER, "The download failed"),
        HTTPDOWNLOADER_ERROR_ALREADY_DOWNLOADED(0x0008, NexErrorCategory.DOWNLOADER, "The file is already downloaded"),
        VMDRM_INIT_REFUSED(0x0009, NexErrorCategory.VMDRM, "The DRM licence server refused this device");

        private final int mCode;
        private final NexErrorCategory mCategory;
        private final String mDesc;

        NexErrorCode(int code, NexErrorCategory category, String desc) {
            mCode = code;
            mCategory = category;
            mDesc = desc;
        }

        /** An unknown code gives UNKNOWN. */
        public static NexErrorCode fromIntegerValue(int code) {
            for (NexErrorCode errorCode : values()) {
                if (errorCode.mCode == code) {
                    return errorCode;
                }
            }
            return UNKNOWN;
        }

        public int getIntegerCode() {
            return mCode;
        }

        public NexErrorCategory getCategory() {
            return mCategory;
        }

        public String getDesc() {
            return mDesc;
        }
    }

    public interface IListener {
        void onEndOfContent(NexPlayer mp);

        void onStartVideoTask(NexPlayer mp);

        void onStartAudioTask(NexPlayer mp);

        void onTime(NexPlayer mp, int millisec);

        void onError(NexPlayer mp, NexErrorCode errorCode);

        void onSignalStatusChanged(NexPlayer mp, int changed, int strength);

        void onStateChanged(NexPlayer mp, int state, int substate);

        void onRecordingErr(NexPlayer mp, int errorCode);

        void onRecordingEnd(NexPlayer mp, int recordingId);

        void onRecording(NexPlayer mp, int recordingId, int recordingTime);

        void onTimeshiftErr(NexPlayer mp, int errorCode);

        void onTimeshift(NexPlayer mp, int recordingId, int recordingTime);

        void onAsyncCmdComplete(NexPlayer mp, int command, int result, int param1, int param2);

        void onRTSPCommandTimeOut(NexPlayer mp);

        void onPauseSupervisionTimeOut(NexPlayer mp);

        void onDataInactivityTimeOut(NexPlayer mp);

        void onBufferingBegin(NexPlayer mp);

        void onBufferingEnd(NexPlayer mp);

        void onBuffering(NexPlayer mp, int progressInPercent);

        void onAudioRenderPrepared(NexPlayer mp);

        void onAudioRenderCreate(NexPlayer mp, int samplingRate, int channels);

        void onAudioRenderDelete(NexPlayer mp);

        void onTextRenderInit(NexPlayer mp, int numTracks);

        void onTextRenderRender(NexPlayer mp, int trackIndex, NexClosedCaption textInfo);

        void onTimedMetaRenderRender(NexPlayer mp, NexID3TagInformation timedMeta);

        void onStatusReport(NexPlayer mp, int msg, int param1);

        void onDownloaderError(NexPlayer mp, int msg, int param1);

        void onDownloaderAsyncCmdComplete(NexPlayer mp, int command, int errorCode, int param);

        void onDownloaderEventBegin(NexPlayer mp, int param1, int param2);

        void onDownloaderEventProgress(NexPlayer mp, int now, int elapsedTime, long receivedSize, long totalSize);

        void onDownloaderEventComplete(NexPlayer mp, int param1);

        void onDownloaderEventState(NexPlayer mp, int param1, int state);

        void onHTTPRequest(NexPlayer mp, String request);

        void onHTTPResponse(NexPlayer mp, String response);

        String onModifyHttpRequest(NexPlayer mp, int request, Object input);

        void onPictureTimingInfo(NexPlayer mp, NexPictureTimingInfo[] info);

        void onProgramTime(NexPlayer mp, String programTime, int offset);
    }

    public interface IVideoRendererListener {
        void onVideoRenderPrepared(NexPlayer mp);

        void onVideoRenderCreate(NexPlayer mp, int width, int height, Object rgbBuffer);

        void onVideoRenderDelete(NexPlayer mp);

        void onVideoRenderRender(NexPlayer mp);

        void onVideoRenderCapture(NexPlayer mp, int width, int height, int pixelByte, Object rgbBuffer);
    }
}
