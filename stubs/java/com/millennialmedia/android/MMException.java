/*
 * Stand-in for the Millennial Media ad SDK (com.millennialmedia.android): why an ad request failed.
 */
package com.millennialmedia.android;

public class MMException extends Exception {

    public MMException(String message) {
        super(message);
    }
}
