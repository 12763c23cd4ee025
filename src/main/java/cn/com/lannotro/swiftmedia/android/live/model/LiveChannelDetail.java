/*
 * Plain data holder filled by Jackson from the JSON keys named in the annotations. Every field is
 * read-only except valid, whose setter lets the caller overwrite the value the server sent.
 */
package cn.com.lannotro.swiftmedia.android.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One live channel as GET /2/smart/live/{id} returns it. Times are epoch seconds. For a charged
 * channel, valid is set again from the order check.
 */
public class LiveChannelDetail {

	@JsonProperty("id")
	private int id;
	@JsonProperty("name")
	private String name;
	@JsonProperty("charge")
	private boolean charge;
	@JsonProperty("valid")
	private boolean valid;
	@JsonProperty("expired")
	private int expired;
	/**
	 * Seconds, not milliseconds: to build a java.util.Date, multiply by 1000L, e.g. 90 seconds
	 * becomes 90000 ms.
	 */
	@JsonProperty("start_time")
	private long startTime;
	@JsonProperty("end_time")
	private long endTime;
	@JsonProperty("current_time")
	private long currentTime;
	@JsonProperty("drm")
	private int drm;
	@JsonProperty("hero_shot")
	private String heroShot;
	@JsonProperty("live_url")
	private String liveUrl;
	/**
	 * Both stream URLs are kept exactly as sent; none is checked or joined with a base here.
	 */
	@JsonProperty("ericsson_live_url")
	private String ericssonLiveUrl;
	@JsonProperty("epg")
	private String epg;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isCharge() {
		return charge;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * The only mutator; once it is called, isValid no longer reflects the JSON.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getExpired() {
		return expired;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public int getDrm() {
		return drm;
	}

	public String getHeroShot() {
		return heroShot;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public String getEricssonLiveUrl() {
		return ericssonLiveUrl;
	}

	public String getEpg() {
		return epg;
	}
}
