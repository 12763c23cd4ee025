package cn.com.lannotro.swiftmedia.android.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of POST /1/smart/drm/register_device; code 200 means the device was registered.
 */
public class RegisterDeviceResult {

	@JsonProperty("code")
	private int code;
	@JsonProperty("message")
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
