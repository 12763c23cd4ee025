/*
 * Data holder for one order row, filled by Jackson from the annotated keys and read only through
 * its getters.
 */
package cn.com.lannotro.swiftmedia.android.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One order of GET 1/order/list. Start and end are epoch seconds as text; status 6 is expired.
 */
public class SubscriptionResult {

	@JsonProperty("item_id")
	private long itemId;
	@JsonProperty("item_type")
	private int itemType;
	@JsonProperty("item_name")
	private String itemName;
	@JsonProperty("thumbnail_path")
	private String thumbnailPath;
	@JsonProperty("status")
	private int status;
	/**
	 * Kept as text: to compare or format a time, parse it with Long.parseLong first, which throws
	 * NumberFormatException on an empty or non-numeric value.
	 */
	@JsonProperty("start_time")
	private String startTime;
	@JsonProperty("end_time")
	private String endTime;

	public long getItemId() {
		return itemId;
	}

	public int getItemType() {
		return itemType;
	}

	public String getItemName() {
		return itemName;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public int getStatus() {
		return status;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
