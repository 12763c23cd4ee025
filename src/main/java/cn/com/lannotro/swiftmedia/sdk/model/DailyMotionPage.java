package cn.com.lannotro.swiftmedia.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of Dailymotion videos, read by Gson with that API's field names.
 */
public class DailyMotionPage {
    @SerializedName("page")
    private int page;
    @SerializedName("limit")
    private int limit;
    @SerializedName("has_more")
    private boolean hasMore;
    @SerializedName("list")
    private List<DailyMotionItem> list;

    public List<DailyMotionItem> getList() {
        return list;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
