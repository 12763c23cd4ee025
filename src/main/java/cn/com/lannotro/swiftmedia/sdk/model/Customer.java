/*
 * Customer profile from JSON. Email and mobile can be read and changed, while membership is a
 * nested object set only by deserialization.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Customer implements Serializable {
    @JsonProperty("email")
    private String email;
    @JsonProperty("mobile")
    private String mobile;
    @JsonProperty("membership")
    private CustomerMembership membership;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * This is null when the JSON has no membership object, so check it before reading its
     * thumbnail.
     */
    public CustomerMembership getMembership() {
        return membership;
    }
}
