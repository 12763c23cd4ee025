package cn.com.lannotro.swiftmedia.android.manager;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * One device of GET /1/device/my_devices. The server sends create_time in seconds, so getTime()
 * of the date holds seconds, not milliseconds.
 */
public class MyDevice {

    @JsonProperty("id")
    private long id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("client_id")
    private String clientId;
    @JsonProperty("device_type")
    private String deviceType;
    @JsonProperty("create_time")
    private Date createTime;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
