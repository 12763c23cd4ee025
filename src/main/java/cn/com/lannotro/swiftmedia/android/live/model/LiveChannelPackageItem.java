/*
 * One priced option within a channel package: id, name, price, time unit and its display name, and
 * subscribe page. It is filled by Jackson from JSON keys and passed between components as a
 * Parcelable.
 */
package cn.com.lannotro.swiftmedia.android.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveChannelPackageItem implements Parcelable {
	@JsonProperty("live_channel_package_item_id")
	private int liveChannelPackageItemId;
	@JsonProperty("name")
	private String name;
	/**
	 * A float here, while LiveChannelItem keeps its price as a double.
	 */
	@JsonProperty("price")
	private float price;
	@JsonProperty("time_unit")
	private int timeUnit;
	@JsonProperty("time_unit_name")
	private String timeUnitName;
	@JsonProperty("subscribe_page")
	private String subscribePage;

	public int getLiveChannelPackageItemId() {
		return liveChannelPackageItemId;
	}

	public void setLiveChannelPackageItemId(int liveChannelPackageItemId) {
		this.liveChannelPackageItemId = liveChannelPackageItemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(int timeUnit) {
		this.timeUnit = timeUnit;
	}

	public String getTimeUnitName() {
		return timeUnitName;
	}

	public void setTimeUnitName(String timeUnitName) {
		this.timeUnitName = timeUnitName;
	}

	public String getSubscribePage() {
		return subscribePage;
	}

	public void setSubscribePage(String subscribePage) {
		this.subscribePage = subscribePage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order written here (int, string, float, int, string, string) must match the reads
	 * in createFromParcel exactly, since a Parcel holds no field names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getLiveChannelPackageItemId());
		dest.writeString(this.getName());
		dest.writeFloat(this.getPrice());
		dest.writeInt(this.getTimeUnit());
		dest.writeString(this.getTimeUnitName());
		dest.writeString(this.getSubscribePage());
	}

	public static final Parcelable.Creator<LiveChannelPackageItem> CREATOR = new Parcelable.Creator<LiveChannelPackageItem>() {

		@Override
		public LiveChannelPackageItem createFromParcel(Parcel in) {
			// Fields are restored through the setters in the same order they were written, and
			// null strings round-trip as null.
			LiveChannelPackageItem info = new LiveChannelPackageItem();
			info.setLiveChannelPackageItemId(in.readInt());
			info.setName(in.readString());
			info.setPrice(in.readFloat());
			info.setTimeUnit(in.readInt());
			info.setTimeUnitName(in.readString());
			info.setSubscribePage(in.readString());
			return info;
		}

		@Override
		public LiveChannelPackageItem[] newArray(int size) {
			return new LiveChannelPackageItem[size];
		}
	};
}
