/*
 * Serializable, JSON-mapped price breakdown: an original and a transaction price as doubles, plus
 * discount and bonus lists that share the Discount element type.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PriceVO implements Serializable {
    @JsonProperty("orig_price")
    private double origPrice ;
    @JsonProperty("transaction_price")
    private double transactionPrice ;
    /**
     * Both lists start empty, so a new object, or one whose JSON lacks the key, returns an empty
     * list rather than null; a setter can still replace either with null.
     */
    @JsonProperty("discount_list")
    private List<Discount> discountList = new ArrayList<>() ;
    @JsonProperty("bonus_list")
    private List<Discount> bonusList = new ArrayList<>() ;

    public double getOrigPrice() {
        return origPrice;
    }

    public void setOrigPrice(double origPrice) {
        this.origPrice = origPrice;
    }

    public double getTransactionPrice() {
        return transactionPrice;
    }

    public void setTransactionPrice(double transactionPrice) {
        this.transactionPrice = transactionPrice;
    }

    public List<Discount> getDiscountList() {
        return discountList;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through this
     * object.
     */
    public void setDiscountList(List<Discount> discountList) {
        this.discountList = discountList;
    }

    public List<Discount> getBonusList() {
        return bonusList;
    }

    public void setBonusList(List<Discount> bonusList) {
        this.bonusList = bonusList;
    }

    /**
     * Prints both lists through their own toString; prices appear as raw doubles, so a sum such as
     * 0.1 + 0.2 would show as 0.30000000000000004.
     */
    @Override
    public String toString() {
        return "PriceVO{" +
                "origPrice=" + origPrice +
                ", transactionPrice=" + transactionPrice +
                ", discountList=" + discountList +
                ", bonusList=" + bonusList +
                '}';
    }
}
