/*
 * Callback that receives a program string when the program changes.
 */
package cn.com.lannotro.swiftmedia.android.live;

public interface OnProgramChangedListener {
	void onProgramChanged(String program);
}
