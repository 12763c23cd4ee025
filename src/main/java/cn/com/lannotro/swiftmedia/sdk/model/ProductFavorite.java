/*
 * A favorite read from JSON that points at a product and an episode by id and carries display
 * names and a thumbnail for listing. The product and episode ids can be set in code, while the
 * entry's own id and the names are read-only.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ProductFavorite implements Serializable {
    @JsonProperty("id")
    private long id;
    @JsonProperty("product_id")
    private long productId;
    /**
     * Stays 0 when the JSON has no episode_id key.
     */
    @JsonProperty("episode_id")
    private long episodeId;
    @JsonProperty("product_name")
    private String productName;
    @JsonProperty("episode_name")
    private String episodeName;
    @JsonProperty("thumbnail_path")
    private String thumbnailPath;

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

    public String getProductName() {
        return productName;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
