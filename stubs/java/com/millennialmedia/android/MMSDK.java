/*
 * Stand-in for the Millennial Media ad SDK (com.millennialmedia.android), which cannot be had here.
 * The app only starts it once; there is nothing to set up, because no ad is ever served.
 */
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {

    private MMSDK() {
    }

    public static void initialize(Context context) {
    }
}
