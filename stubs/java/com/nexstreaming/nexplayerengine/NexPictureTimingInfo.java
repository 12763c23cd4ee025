/*
 * Stand-in for the video engine's picture timing data (com.nexstreaming.nexplayerengine), which
 * cannot be had here. The app only names the type.
 */
package com.nexstreaming.nexplayerengine;

public class NexPictureTimingInfo {
}
