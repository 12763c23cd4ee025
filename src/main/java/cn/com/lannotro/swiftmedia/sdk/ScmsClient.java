package cn.com.lannotro.swiftmedia.sdk;

import cn.com.lannotro.swiftmedia.sdk.client.DeviceClient;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.client.ProductFavoriteClient;
import cn.com.lannotro.swiftmedia.sdk.client.ProductRatingClient;
import cn.com.lannotro.swiftmedia.sdk.client.SubscriptionClient;
import cn.com.lannotro.swiftmedia.sdk.client.UserClient;
import cn.com.lannotro.swiftmedia.sdk.client.VersionClient;
import cn.com.lannotro.swiftmedia.sdk.client.WatchlistClient;
import cn.com.lannotro.swiftmedia.sdk.client.impl.DeviceClientImpl;
import cn.com.lannotro.swiftmedia.sdk.client.impl.ProductClientImpl;
import cn.com.lannotro.swiftmedia.sdk.client.impl.ProductFavoriteClientImpl;
import cn.com.lannotro.swiftmedia.sdk.client.impl.ProductRatingClientImpl;
import cn.com.lannotro.swiftmedia.sdk.client.impl.SubscriptionClientImpl;
import cn.com.lannotro.swiftmedia.sdk.client.impl.UserClientImpl;
import cn.com.lannotro.swiftmedia.sdk.client.impl.VersionClientImpl;
import cn.com.lannotro.swiftmedia.sdk.client.impl.WatchlistClientImpl;

/**
 * Factory utility helps developers to create different kind of clients to access ConvSwiftMedia service.
 * @see UserClient
 * @see ProductClient
 */
public class ScmsClient {

    /**
     * Get an UserClient instance using given config.
     * @param serverUrl The URL of the service.
     * @param token Auth Token
     * @param userAgent User agent sign
     * @return An UserClient instance.
     */
    public static UserClient getUserClient(String serverUrl, String token, String userAgent) {
        // A new UserClientImpl is built on every call; nothing is cached, so callers keep and
        // reuse the instance they get back.
        return new UserClientImpl(serverUrl, token, userAgent);
    }

    /**
     * Get an UserClient instance using given config.
     * @param serverUrl The URL of the service.
     * @param userAgent User agent sign
     * @param maxConnectionPerRoute Max connection per host.
     * @param maxTotalConnection Max connection count.
     * @return An UserClient instance.
     */
    public static UserClient getUserClient(String serverUrl, String userAgent, int maxConnectionPerRoute,
            int maxTotalConnection) {
        // The token-less overload takes userAgent as its second argument, while the three-argument
        // overload takes token there. Both are Strings, so swapping them still compiles.
        return new UserClientImpl(serverUrl, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }

    /**
     * Get an UserClient instance using given config.
     * @param serverUrl The URL of the service.
     * @param token Auth token
     * @param userAgent User agent sign
     * @param maxConnectionPerRoute Max connection per host.
     * @param maxTotalConnection Max connection count.
     * @return An UserClient instance.
     */
    public static UserClient getUserClient(String serverUrl, String token, String userAgent,
            int maxConnectionPerRoute, int maxTotalConnection) {
        // This overload carries the token along with the connection limits.
        return new UserClientImpl(serverUrl, token, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }

    /**
     * Get a ProductClient instance using given config.
     * @param serverUrl The URL of the service.
     * @param userAgent User agent sign
     * @return A ProductClient instance.
     */
    public static ProductClient getProductClient(String serverUrl, String userAgent) {
        // No token, device ID or connection limits are passed here, only the URL and user agent.
        return new ProductClientImpl(serverUrl, userAgent);
    }

    /**
     * Device ID without a token. Its three leading Strings line up differently from the
     * six-argument overload below, which puts token before deviceId.
     */
    public static ProductClient getProductClient(String serverUrl, String deviceId, String userAgent, int maxConnectionPerRoute,
                                                 int maxTotalConnection) {
        // Argument order must match the ProductClientImpl constructor that takes deviceId and no
        // token.
        return new ProductClientImpl(serverUrl, deviceId, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }

    /**
     * Get a ProductClient instance using given config.
     * @param serverUrl The URL of the service.
     * @param token Auth token
     * @param deviceId Device Id
     * @param userAgent User agent sign
     * @param maxConnectionPerRoute Max connection per host.
     * @param maxTotalConnection Max connection count.
     * @return A ProductClient instance.
     */
    public static ProductClient getProductClient(String serverUrl, String token, String deviceId, String userAgent,
                                                 int maxConnectionPerRoute, int maxTotalConnection) {
        // Full form: a token and a device ID, plus the per-route and total connection limits.
        return new ProductClientImpl(serverUrl, token, deviceId, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }

    /**
     * Get a WatchlistClient instance using given config.
     * @param serverUrl The URL of the service.
     * @param token Auth token
     * @param userAgent User agent sign
     * @param maxConnectionPerRoute Max connection per host.
     * @param maxTotalConnection Max connection count.
     * @return A WatchlistClient instance.
     */
    public static WatchlistClient getWatchlistClient(String serverUrl, String token, String userAgent, int maxConnectionPerRoute,
                                                     int maxTotalConnection) {
        // Watchlist, favorite and rating clients are only offered with a token.
        return new WatchlistClientImpl(serverUrl, token, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }

    /**
     * Get a ProductFavorite Client instance using given config.
     * @param serverUrl The URL of the service.
     * @param token Auth token
     * @param userAgent User agent sign
     * @param maxConnectionPerRoute Max connection per host.
     * @param maxTotalConnection Max connection count.
     * @return A ProductFavoriteClient instance.
     */
    public static ProductFavoriteClient getProductFavoriteClient(String serverUrl, String token,
                                                                 String userAgent, int maxConnectionPerRoute,
                                                                 int maxTotalConnection) {
        return new ProductFavoriteClientImpl(serverUrl, token, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }

    /**
     * Get a ProductRating Client instance using given config.
     * @param serverUrl The URL of the service.
     * @param token Auth token
     * @param userAgent User agent sign
     * @param maxConnectionPerRoute Max connection per host.
     * @param maxTotalConnection Max connection count.
     * @return A ProductRatingClient instance.
     */
    public static ProductRatingClient getProductRatingClient(String serverUrl, String token, String userAgent, int maxConnectionPerRoute,
                                                     int maxTotalConnection) {
        return new ProductRatingClientImpl(serverUrl, token, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }
    /**
     * Get a subscription Client instance using given config.
     * @param serverUrl The URL of the service.
     * @param token Auth token
     * @param deviceId Device Id
     * @param userAgent User agent sign
     * @param maxConnectionPerRoute Max connection per host.
     * @param maxTotalConnection Max connection count.
     * @return A subscription client instance.
     */
    public static SubscriptionClient getSubscriptionClient(String serverUrl, String token, String deviceId,
                                                           String userAgent, int maxConnectionPerRoute,
                                                           int maxTotalConnection) {
        // The token comes before deviceId. Both are Strings, so a swap is not caught at compile
        // time.
        return new SubscriptionClientImpl(serverUrl, token, deviceId, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }

    /**
     * Subscription client without a token, otherwise the same as the overload above.
     */
    public static SubscriptionClient getSubscriptionClient(String serverUrl, String deviceId,
                                                           String userAgent, int maxConnectionPerRoute,
                                                           int maxTotalConnection) {
        return new SubscriptionClientImpl(serverUrl, deviceId, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }


    /**
     * DeviceClientImpl throws ScmsClientException(101110) when token is null or empty, so this
     * factory cannot be used for anonymous users.
     */
    public static DeviceClient getDeviceClient(String serverUrl, String token, String userAgent, int maxConnectionPerRoute,
                                               int maxTotalConnection) {
        return new DeviceClientImpl(serverUrl, token, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }
    /**
     * Anonymous variant: requests carry no X-Auth-Token header. Pair it with
     * registerDeviceForAnonymityUser.
     */
    public static DeviceClient getDeviceClientForAnonymityUser(String serverUrl, String userAgent, int maxConnectionPerRoute,
                                               int maxTotalConnection) {
        return new DeviceClientImpl(serverUrl, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }
    /**
     * The version client takes no token, so it can be created before login.
     */
    public static VersionClient getVersionClient(String serverUrl, String userAgent, int maxConnectionPerRoute,
                                                 int maxTotalConnection){
        return new VersionClientImpl(serverUrl, userAgent, maxConnectionPerRoute, maxTotalConnection);
    }
}
