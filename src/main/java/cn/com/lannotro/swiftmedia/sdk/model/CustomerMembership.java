/*
 * Membership part of a Customer, carrying only the thumbnail path from the JSON key
 * thumbnail_path.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CustomerMembership implements Serializable {
    @JsonProperty("thumbnail_path")
    private String thumbnailPath;

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
