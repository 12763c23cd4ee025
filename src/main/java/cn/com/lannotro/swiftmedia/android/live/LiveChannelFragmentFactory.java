/*
 * Supplies a new LiveChannelFragment each time the shared fragment factory contract asks for one.
 */
package cn.com.lannotro.swiftmedia.android.live;

import android.support.v4.app.Fragment;

import cn.com.lannotro.swiftmedia.android.main.AbstractFragmentFactory;

public class LiveChannelFragmentFactory extends AbstractFragmentFactory {

	@Override
	public Fragment newFragment() {
		return new LiveChannelFragment();
	}

}
