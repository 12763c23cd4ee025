/*
 * Stand-in for one stream of the video engine's content description
 * (com.nexstreaming.nexplayerengine), which cannot be had here.
 */
package com.nexstreaming.nexplayerengine;

import java.nio.charset.StandardCharsets;

public class NexStreamInformation {

    public int mID;
    /** 0 audio, 1 video, 2 text */
    public int mType;
    public int mCurrTrackID;
    public int mCurrCustomAttrID;
    public int mTrackCount;
    public NexID3TagText mName;
    public NexID3TagText mLanguage;
    public NexTrackInformation[] mArrTrackInformation;
    public NexCustomAttribInformation[] mArrCustomAttribInformation = new NexCustomAttribInformation[0];

    /** name and language may be null; tracks null means none. */
    NexStreamInformation(int id, int type, String name, String language, NexTrackInformation[] tracks) {
        mID = id;
        mType = type;
        mName = (name == null) ? null : new NexID3TagText(0, name.getBytes(StandardCharsets.UTF_8));
        mLanguage = (language == null) ? null : new NexID3TagText(0, language.getBytes(StandardCharsets.UTF_8));
        mArrTrackInformation = (tracks == null) ? new NexTrackInformation[0] : tracks;
        mTrackCount = mArrTrackInformation.length;
        mCurrTrackID = (mTrackCount > 0) ? mArrTrackInformation[0].mTrackID : -1;
    }
}
