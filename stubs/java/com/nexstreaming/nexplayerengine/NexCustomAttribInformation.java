/*
 * Stand-in for a custom attribute of a stream in the video engine's content description
 * (com.nexstreaming.nexplayerengine), which cannot be had here.
 */
package com.nexstreaming.nexplayerengine;

public class NexCustomAttribInformation {

    public int mID;
    public NexID3TagText mName;
    public NexID3TagText mValue;
}
