/*
 * Read-only carousel entry filled from JSON and exposed through getters only.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A poster of the home carousel. content_type: 0 opens the product, 1 the web video web_id.
 */
public class PosterItem implements Serializable {
    @JsonProperty("product_id")
    private long productId;
    @JsonProperty("post_path")
    private String postPath;
    /**
     * Callers read this first to choose between productId and webId.
     */
    @JsonProperty("content_type")
    private int contentType;
    /**
     * Note that this id is a string, unlike the numeric productId.
     */
    @JsonProperty("web_id")
    private String webId;

    public long getProductId() {
        return productId;
    }

    public String getPostPath() {
        return postPath;
    }

    public int getContentType() {
        return contentType;
    }

    public String getWebId() {
        return webId;
    }
}
