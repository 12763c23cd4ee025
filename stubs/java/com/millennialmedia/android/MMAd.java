/*
 * Stand-in for the Millennial Media ad SDK (com.millennialmedia.android): the ad a listener is told
 * about. The app only passes it along.
 */
package com.millennialmedia.android;

public interface MMAd {
}
