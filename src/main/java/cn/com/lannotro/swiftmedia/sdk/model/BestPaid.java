/*
 * Read-only model of a best-paid item. Jackson fills each field from the JSON key named in its
 * annotation, and the class exposes only getters, so values are set only through deserialization.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BestPaid implements Serializable {
    @JsonProperty("item_id")
    private long itemId;
    @JsonProperty("item_type")
    private int itemType;
    @JsonProperty("name")
    private String name;
    @JsonProperty("introduction")
    private String introduction;
    /**
     * Price is a double here, while Product keeps its price as a float.
     */
    @JsonProperty("price")
    private double price;
    @JsonProperty("payment_type")
    private int paymentType;

    public long getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public double getPrice() {
        return price;
    }

    public int getPaymentType() {
        return paymentType;
    }
}
