/*
 * Stand-in for the video engine's caption data (com.nexstreaming.nexplayerengine), which cannot be
 * had here. The stand-in engine reports no captions; this only holds what the app reads.
 */
package com.nexstreaming.nexplayerengine;

public class NexClosedCaption {

    public byte[] mCEA708Data;
    public int mCEA708ServiceNO;
    public int mCEA708Len;

    private int mTextType;
    private int mEncodingType;
    private byte[] mTextData;
    private int[] mTextboxCoordinates;

    public int getTextType() {
        return mTextType;
    }

    public byte[] getTextData() {
        return mTextData;
    }

    public int getEncodingType() {
        return mEncodingType;
    }

    public int[] getTextboxCoordinatesFor3GPPTT() {
        return mTextboxCoordinates;
    }

    public enum CaptionColor {
        WHITE, GREEN, BLUE, CYAN, RED, YELLOW, MAGENTA, BLACK, TRANSPARENT
    }
}
