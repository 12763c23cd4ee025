/*
 * Declares an abstract factory whose subclasses supply a support-library Fragment when asked.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.support.v4.app.Fragment;

public abstract class AbstractFragmentFactory {
    public abstract Fragment newFragment();
}
