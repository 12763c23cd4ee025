/*
 * Stand-in for one track of a stream in the video engine's content description
 * (com.nexstreaming.nexplayerengine), which cannot be had here.
 */
package com.nexstreaming.nexplayerengine;

public class NexTrackInformation {

    public int mTrackID;
    public int mCustomAttribID;
    public int mBandWidth;
    public int mType;
    public int mValid;
    public int mReason;
}
