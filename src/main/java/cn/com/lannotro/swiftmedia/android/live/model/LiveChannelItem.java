package cn.com.lannotro.swiftmedia.android.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveChannelItem {

	@JsonProperty("channel_id")
	private int channelId;
	@JsonProperty("name")
	private String name;
	@JsonProperty("logo")
	private String logo;
	@JsonProperty("status")
	private int status;
	@JsonProperty("price")
	private double price;
	@JsonProperty("policy_life_time")
	private int policyLifeTime;
	@JsonProperty("end_time")
	private long endTime;
	@JsonProperty("current_time")
	private long currentTime;
	/**
	 * Children are themselves LiveChannelItem objects, so the tree can nest to any depth. The
	 * field is null when the key is absent.
	 */
	@JsonProperty("sub_channels")
	private LiveChannelItem[] subChannels;
	@JsonProperty("current")
	private boolean current;
	@JsonProperty("subscribe_page")
	private String subscribePage;
	@JsonProperty("hero_shot")
	private String heroShot;
	@JsonProperty("live_url")
	private String liveUrl;
	@JsonProperty("start_time")
	private long startTime;
	@JsonProperty("charge")
	private boolean charge;
	/**
	 * Null when the channel has no package in the JSON. Otherwise its items describe the priced
	 * subscription options.
	 */
	@JsonProperty("live_channel_package")
	private LiveChannelPackage liveChannelPackage;

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	/**
	 * Returns the primitive field boxed as a Boolean, so the result is never null. Unlike
	 * isCharge, it is named with get.
	 */
	public Boolean getCurrent() {
		return this.current;
	}

	/**
	 * The price is a double here, while the package items store their prices as float.
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return this.price;
	}

	public void setPolicyLifeTime(int policyLifeTime) {
		this.policyLifeTime = policyLifeTime;
	}

	public int getPolicyLifeTime() {
		return this.policyLifeTime;
	}

	public void setSubChannels(LiveChannelItem[] subChannels) {
		this.subChannels = subChannels;
	}

	public LiveChannelItem[] getSubChannels() {
		return this.subChannels;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public void setSubscribePage(String subscribePage) {
		this.subscribePage = subscribePage;
	}

	public String getSubscribePage() {
		return this.subscribePage;
	}

	public String getHeroShot() {
		return heroShot;
	}

	public void setHeroShot(String heroShot) {
		this.heroShot = heroShot;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * The only boolean accessor here that uses the is prefix.
	 */
	public boolean isCharge() {
		return charge;
	}

	public void setCharge(boolean charge) {
		this.charge = charge;
	}

	public LiveChannelPackage getLiveChannelPackage() {
		return liveChannelPackage;
	}

	public void setLiveChannelPackage(LiveChannelPackage liveChannelPackage) {
		this.liveChannelPackage = liveChannelPackage;
	}
}
