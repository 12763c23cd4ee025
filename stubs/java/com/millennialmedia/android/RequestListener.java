/*
 * Stand-in for the Millennial Media ad SDK (com.millennialmedia.android): the listener of an ad
 * request, which the app's ad.AdListener implements. Only the failure callback is ever made.
 */
package com.millennialmedia.android;

public interface RequestListener {

    void requestFailed(MMAd ad, MMException exception);
}
