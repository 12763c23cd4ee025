package cn.com.lannotro.swiftmedia.sdk.consts;

public interface ScmsClientConstants {
    /**
     * The device id header is sent as X-Device, not X-Device-Id as its constant name suggests.
     */
    interface HEADERS {
        /**
         * The http headers key for auth token.
         */
        String KEY_X_AUTH_TOKEN = "X-Auth-Token";

        /**
         * The http headers key for user type
         */
        String KEY_X_USER_TYPE = "X-User-Type";

        /**
         * The http headers key for device unique id.
         */
        String KEY_X_DEVICE_ID = "X-Device";


        /**
         * The http headers key for user agent.
         */
        String KEY_X_USER_AGENT = "X-User-Agent";
    }
}
