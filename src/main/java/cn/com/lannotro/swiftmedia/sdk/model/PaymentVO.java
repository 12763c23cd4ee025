/*
 * Read-only payment option from JSON with a numeric payment type, a name and a price. It reads the
 * same payment_type key as BestPaid.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PaymentVO implements Serializable {
    @JsonProperty("payment_type")
    private int paymentType;
    @JsonProperty("name")
    private String name;
    @JsonProperty("price")
    private double price;

    public int getPaymentType() {
        return paymentType;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }
}
