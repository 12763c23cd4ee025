/*
 * Holds one selectable popup entry: a group name, a display name, a typed value, an icon resource
 * and a selection flag.
 */
package cn.com.lannotro.swiftmedia.android.main;

public class PopupItem<T> {
	public String mTagGroupName;
	public String mTagName;
	public T mTagValue;
	
	public int mIconRes = -1;
	public boolean mSelected = false;
	
	public PopupItem(String tagGroupName, String tagName, T tagValue, int iconRes) {
		mTagGroupName = tagGroupName;
		mTagName = tagName;
		mIconRes = iconRes;
		mTagValue = tagValue;
	}
	
	/**
	 * Same as the first constructor, but also sets the initial selection, which otherwise starts
	 * false.
	 */
	public PopupItem(String tagGroupName, String tagName, T tagValue, int iconRes, boolean selected) {
		mTagGroupName = tagGroupName;
		mTagName = tagName;
		mIconRes = iconRes;
		mTagValue = tagValue;
		mSelected = selected;
	}
}
