package cn.com.lannotro.swiftmedia.sdk.util;

import cn.com.lannotro.commons.prop.ResourceProperty;

/**
 * Settings of the SDK, read from the classpath file scms-config.properties.
 */
public class ScmsConfigUtil {
    private static final String CONFIG_FILE = "scms-config.properties";

    private static ResourceProperty config() {
        return ResourceProperty.getResourceProperty(CONFIG_FILE);
    }

    /** Base URL of the backend. */
    public static String getServerUrl() {
        return config().getStringProperty("server_url");
    }

    public static int getMaxHttpConnectionPerRoute() {
        return config().getIntProperty("max_connection_per_route");
    }

    public static int getMaxTotalHttpConnection() {
        return config().getIntProperty("max_total_connection");
    }

    /** Address of the DRM (VCAS) server. */
    public static String getVMServerUrl() {
        return config().getStringProperty("vm_server_url");
    }

    /** Company name given to the DRM server. */
    public static String getCompanyName() {
        return config().getStringProperty("company_name");
    }

    /** Base address of the Dailymotion API: the public one unless the setting names another. */
    public static String getDailyMotionApiUrl() {
        String url = config().getStringProperty("dailymotion_api_url");
        return url.length() > 0 ? url : "https://api.dailymotion.com";
    }
}
