/*
 * Wraps the string from a JSON body of the form {"token": ...}, exposed through a getter only.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CustomerToken implements Serializable {
    @JsonProperty("token")
    private String token;

    public String getToken() {
        return token;
    }
}
