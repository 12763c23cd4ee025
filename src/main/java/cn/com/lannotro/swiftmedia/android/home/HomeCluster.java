/*
 * Holds one row of the home screen: the channel it belongs to, the title shown, the list of items
 * displayed under it, and a tag group name and value. Every field is set and read through plain
 * accessors with no checks, and the item list is kept by reference.
 */
package cn.com.lannotro.swiftmedia.android.home;

import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;

import java.util.List;

public class HomeCluster<T> {
	private String mTagGroupName;
	private long mTagValue;
	private String mClusterName;
	private List<T> mClusterDataList;
	/**
	 * HomeClusterListAdapter reads this item's channel id, where -1 selects the two-column video
	 * layout.
	 */
	private ChannelItem mChannelItem;

	public String getTagGroupName() {
		return mTagGroupName;
	}

	public long getTagValue() {
		return mTagValue;
	}

	public String getClusterName() {
		return mClusterName;
	}

	public List<T> getClusterDataList() {
		return mClusterDataList;
	}

	public void setTagGroupName(String tagGroupName) {
		this.mTagGroupName = tagGroupName;
	}

	public void setTagValue(long tagValue) {
		this.mTagValue = tagValue;
	}

	public void setClusterName(String mClusterName) {
		this.mClusterName = mClusterName;
	}

	public void setClusterDataList(List<T> mClusterDataList) {
		this.mClusterDataList = mClusterDataList;
	}

	public ChannelItem getChannelItem() {
		return mChannelItem;
	}

	public void setChannelItem(ChannelItem channelItem) {
		this.mChannelItem = channelItem;
	}

}
