/*
 * Records and reads product ratings for a user identified by an auth token. The constructor
 * rejects a null or empty token, then sets up a JSON HttpClient with capped connections and a
 * fixed header set used by both methods. addRating posts four values and drops the reply, while
 * getRating fetches one product's rating data as an untyped map.
 */
package cn.com.lannotro.swiftmedia.sdk.client.impl;

import cn.com.lannotro.commons.http.HttpClient;
import cn.com.lannotro.commons.http.HttpClientDefault;
import cn.com.lannotro.commons.http.HttpHeaders;
import cn.com.lannotro.commons.http.HttpParams;
import cn.com.lannotro.commons.http.adaptor.JsonErrorResponseParser;
import cn.com.lannotro.commons.http.adaptor.JsonResponseParser;
import cn.com.lannotro.commons.json.JsonParser;
import cn.com.lannotro.commons.json.impl.JacksonParser;
import cn.com.lannotro.swiftmedia.sdk.client.ProductRatingClient;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ProductRatingClientImpl implements ProductRatingClient {

    private HttpClient client;
    private HttpHeaders headers;

    public ProductRatingClientImpl(String serverUrl, String token, String userAgent, int maxConnectionPerRoute, int maxTotalConnection) {

        // Checked before the client is built, so an empty or null token fails fast with
        // ScmsClientException 101110 and no connection setup happens.
        if (StringUtils.isEmpty(token)) {
            throw new ScmsClientException(101110);
        }

        JsonParser jsonParser = new JacksonParser();
        client = new HttpClientDefault(serverUrl, new JsonErrorResponseParser(jsonParser));
        client.setResponseParse(new JsonResponseParser(jsonParser));
        client.setMaxConnections(maxConnectionPerRoute, maxTotalConnection);

        headers = new HttpHeaders();
        headers.put("Connection", "Close");
        headers.put("Cache", "No-Cache");
        headers.put("X-User-Agent", userAgent);
        headers.put("X-Auth-Token", token);

    }

    /**
     * Add a user's rating for a product episode.
     *
     * @param productId
     * @param productType
     * @param episodeId
     * @param rating
     */
    @Override
    public void addRating(long productId, int productType, long episodeId, int rating) {

        // All four values are sent exactly as given; nothing here checks the rating's range or the
        // product type.
        HttpParams params = new HttpParams();
        params.putParam("product_id", productId);
        params.putParam("product_type", productType);
        params.putParam("episode_id", episodeId);
        params.putParam("rating", rating);

        // Posted with postGetText, and the reply text is dropped, so the method returns nothing.
        client.postGetText("/1/rating/add", headers, params);

    }

    @Override
    public Map getRating(long productId) {
        // Only the product id is sent, and the reply is decoded as an untyped HashMap.
        HttpParams params = new HttpParams();
        params.putParam("product_id", productId);

        Type type = new TypeReference<HashMap>() {
        }.getType();

        // Returns the parsed map directly.
        return client.getEntity("/1/rating/get", headers, params, type);
    }

}
