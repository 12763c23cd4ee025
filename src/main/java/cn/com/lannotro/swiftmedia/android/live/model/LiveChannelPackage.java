/*
 * A channel package that Jackson fills from JSON and that travels in a Parcel as its id, its name
 * and then its item array. The creator reads the fields back in exactly that order, so the two
 * methods must be changed together.
 */
package cn.com.lannotro.swiftmedia.android.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveChannelPackage implements Parcelable {

	@JsonProperty("live_channel_package_id")
	private int liveChannelPackageId;
	@JsonProperty("name")
	private String name;
	@JsonProperty("live_channel_package_items")
	private LiveChannelPackageItem[] liveChannelPackageItems;

	public int getLiveChannelPackageId() {
		return liveChannelPackageId;
	}

	public void setLiveChannelPackageId(int liveChannelPackageId) {
		this.liveChannelPackageId = liveChannelPackageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LiveChannelPackageItem[] getLiveChannelPackageItems() {
		return liveChannelPackageItems;
	}

	public void setLiveChannelPackageItems(LiveChannelPackageItem[] liveChannelPackageItems) {
		this.liveChannelPackageItems = liveChannelPackageItems;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getLiveChannelPackageId());
		dest.writeString(this.getName());
		// writeArray writes each item through its own Parcelable writer. A null array is written
		// as a marker, so the reader gets null back.
		dest.writeArray(this.getLiveChannelPackageItems());
	}

	public static final Parcelable.Creator<LiveChannelPackage> CREATOR = new Parcelable.Creator<LiveChannelPackage>() {

		@Override
		public LiveChannelPackage createFromParcel(Parcel in) {
			LiveChannelPackage info = new LiveChannelPackage();
			info.setLiveChannelPackageId(in.readInt());
			info.setName(in.readString());
			// The item class's loader is passed so the parcelled elements can be rebuilt as
			// LiveChannelPackageItem.
			Object[] objs = in.readArray(LiveChannelPackageItem.class.getClassLoader());
			// readArray returns Object[], which cannot be cast to the typed array as a whole, so
			// each element is copied across. A null input stays null, and for example 3 objects
			// give a 3-element typed array.
			LiveChannelPackageItem[] items = objs == null ? null : new LiveChannelPackageItem[objs.length];
			for (int i = 0; objs != null && i < objs.length; i++) {
				items[i] = (LiveChannelPackageItem) objs[i];
			}
			info.setLiveChannelPackageItems(items);
			return info;
		}

		@Override
		public LiveChannelPackage[] newArray(int size) {
			return new LiveChannelPackage[size];
		}
	};
}
