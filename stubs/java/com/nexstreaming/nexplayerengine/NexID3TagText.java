/*
 * Stand-in for a text of the video engine's ID3 and stream descriptions
 * (com.nexstreaming.nexplayerengine), which cannot be had here.
 */
package com.nexstreaming.nexplayerengine;

public class NexID3TagText {

    private final int mEncodingType;
    private final byte[] mTextData;
    private byte[] mExtraDataID;

    /** encodingType: 0 UTF-8, 1 UTF-16, 32 UTF-16LE */
    public NexID3TagText(int encodingType, byte[] textData) {
        mEncodingType = encodingType;
        mTextData = textData;
    }

    public byte[] getTextData() {
        return mTextData;
    }

    public int getEncodingType() {
        return mEncodingType;
    }

    public byte[] getExtraDataID() {
        return mExtraDataID;
    }
}
