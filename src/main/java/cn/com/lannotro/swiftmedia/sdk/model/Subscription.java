/*
 * Read-only order record from JSON: its own id, the ordered item's id, type and name, a price, a
 * status code and a creation time.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An order. item_type follows ServicePlanType; status 0 is unpaid, 1 paid, 2 cancelled.
 */
public class Subscription implements Serializable {
    @JsonProperty("id")
    private long id;
    @JsonProperty("item_id")
    private long itemId;
    /**
     * Pair itemType with itemId to identify the ordered item, since the id alone does not say
     * which kind it is.
     */
    @JsonProperty("item_type")
    private int itemType;
    @JsonProperty("item_name")
    private String itemName;
    @JsonProperty("price")
    private double price;
    /**
     * A missing key leaves 0, which reads as unpaid under the codes above.
     */
    @JsonProperty("status")
    private int status;
    @JsonProperty("create_time")
    private long createTime;

    public long getId() {
        return id;
    }

    public long getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public double getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }
}
