package cn.com.lannotro.swiftmedia.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One video of the Dailymotion API, read by Gson with that API's field names.
 */
public class DailyMotionItem {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("embed_url")
    private String embedUrl;
    @SerializedName("thumbnail_360_url")
    private String thumbnailUrl;

    public String getTitle() {
        return title;
    }

    public String getEmbedUrl() {
        return embedUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
