/*
 * Named group of Tag objects read from JSON. Unlike Tag it is not Serializable, so it cannot be
 * put into an Intent or Bundle as a Serializable extra.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TagGroup {
    @JsonProperty("id")
    private long id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("tags")
    private List<Tag> tags;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
