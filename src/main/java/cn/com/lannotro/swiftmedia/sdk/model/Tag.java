/*
 * Named tag used for genres and credits in Product. Its id is read from JSON but has no getter, so
 * callers see only the name.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Tag implements Serializable {
    @JsonProperty("id")
    private long id;
    @JsonProperty("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
