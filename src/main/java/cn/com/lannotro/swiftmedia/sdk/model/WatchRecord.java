/*
 * Watch-list entry read from JSON that can also be filled in code, since most fields have setters.
 * id and sequence have no setter, so a record made with new keeps id 0 and, by the rule above,
 * counts as no record. createdTime has a setter but no getter.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One entry of the watch list; played_time in seconds, runtime in minutes. An id of 0 means no record.
 */
public class WatchRecord implements Serializable {
    @JsonProperty("id")
    private long id;
    @JsonProperty("product_id")
    private long productId;
    @JsonProperty("episode_id")
    private long episodeId;
    @JsonProperty("sequence")
    private int sequence;
    @JsonProperty("product_name")
    private String productName;
    @JsonProperty("episode_name")
    private String episodeName;
    /**
     * In seconds, while runtime is in minutes, so progress is playedTime / (runtime * 60.0). For
     * example, 1800 s of a 45-minute runtime gives 1800 / 2700, two thirds.
     */
    @JsonProperty("played_time")
    private long playedTime;
    /**
     * A runtime of 0 makes that ratio Infinity, or NaN when playedTime is also 0.
     */
    @JsonProperty("runtime")
    private int runtime;
    @JsonProperty("thumbnail_path")
    private String thumbnailPath;
    /**
     * Written only through setCreatedTime; no getter reads it back.
     */
    @JsonProperty("created_time")
    private long createdTime;

    public long getId() {
        return id;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(long episodeId) {
        this.episodeId = episodeId;
    }

    public int getSequence() {
        return sequence;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public long getPlayedTime() {
        return playedTime;
    }

    public void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
