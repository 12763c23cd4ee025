/*
 * Declares one lookup returning a version response for an app, version, device type and language.
 */
package cn.com.lannotro.swiftmedia.sdk.client;

import cn.com.lannotro.swiftmedia.sdk.model.VersionClientResponse;

public interface VersionClient {

    VersionClientResponse getCurrentVersion(String appId, String version, String deviceType, String lang);


}
