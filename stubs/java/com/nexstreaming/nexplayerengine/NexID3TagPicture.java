/*
 * Stand-in for a picture of the video engine's ID3 description (com.nexstreaming.nexplayerengine),
 * which cannot be had here.
 */
package com.nexstreaming.nexplayerengine;

public class NexID3TagPicture {

    private byte[] mPictureData;

    public byte[] getPictureData() {
        return mPictureData;
    }
}
