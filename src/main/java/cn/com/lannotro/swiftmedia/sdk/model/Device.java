/*
 * Read-only device record from JSON: a numeric id and creation time, plus string client id, type,
 * name and MAC, all exposed through getters only.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Device implements Serializable {
    @JsonProperty("id")
    private long id;
    @JsonProperty("client_id")
    private String clientId;
    @JsonProperty("device_type")
    private String deviceType;
    @JsonProperty("name")
    private String name;
    @JsonProperty("mac")
    private String mac;
    /**
     * Kept as a raw long; any conversion to a date is left to callers.
     */
    @JsonProperty("create_time")
    private long createTime;

    public long getId() {
        return id;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public long getCreateTime() {
        return createTime;
    }
}
