package cn.com.lannotro.swiftmedia.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The Dailymotion channel list, read by Gson with that API's field names.
 */
public class DMCategoryPage {
    @SerializedName("list")
    private List<DMCategoryItem> list;

    public List<DMCategoryItem> getList() {
        return list;
    }
}
