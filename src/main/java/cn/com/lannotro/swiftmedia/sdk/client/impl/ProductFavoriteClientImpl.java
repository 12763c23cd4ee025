/*
 * Manages a signed-in user's favorites. The constructor refuses an empty token, then builds a JSON
 * HttpClient and a header set carrying that token. Each method sends one request to a /1/favorite
 * path with those shared headers. Marking, deleting and emptying use the POST-style calls, while
 * the check and the listings use getEntity; the delete and empty calls discard the reply text.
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
import cn.com.lannotro.commons.paging.PagingArrayList;
import cn.com.lannotro.commons.paging.PagingList;
import cn.com.lannotro.swiftmedia.sdk.client.ProductFavoriteClient;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.ProductFavorite;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ProductFavoriteClientImpl implements ProductFavoriteClient {

    /**
     * Shared by all methods and configured once in the constructor.
     */
    private HttpClient client;
    private HttpHeaders headers;

    /**
     * A token is required: StringUtils.isEmpty is true for both null and "", so either one throws
     * ScmsClientException with code 101110 before any client is built.
     */
    public ProductFavoriteClientImpl(String serverUrl, String token, String userAgent, int maxConnectionPerRoute, int maxTotalConnection) {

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
        // No X-Device header is set here, unlike the device-aware ProductClientImpl constructors.
        headers.put("X-User-Agent", userAgent);
        headers.put("X-Auth-Token", token);

    }

    /**
     * Add a product or program episode to user's favorites.
     *
     * @param favorite
     * @return the server response
     */
    @Override
    public Map addFavorite(ProductFavorite favorite) {

        HttpParams params = new HttpParams();
        // Only the two ids are read from the favorite; a null favorite throws NullPointerException
        // before the request.
        params.putParam("product_id", favorite.getProductId());
        params.putParam("episode_id", favorite.getEpisodeId());

        Type type = new TypeReference<HashMap>() {}.getType();

        // Sent with postGetEntity and decoded into an untyped HashMap, which is returned without
        // interpretation.
        return client.postGetEntity("/1/favorite/mark", headers, params, type);

    }


    /**
     * Check if a product or program episode is in user's favorite.
     *
     * @param productId
     * @param episodeId
     * @return the server response
     */
    @Override
    public Map checkMarkedFavorite(long productId, long episodeId) {

        HttpParams params = new HttpParams();
        params.putParam("product_id", productId);
        params.putParam("episode_id", episodeId);

        Type type = new TypeReference<HashMap>() {}.getType();

        // A read-only check, so it goes through getEntity; the reply map is returned as decoded.
        return client.getEntity("/1/favorite/has_marked", headers, params, type);
    }


    /**
     * Get a list of favorite products
     * episodes.
     *
     * @param customerId
     * @param offset
     * @param length
     * @return list of favorites
     */
    @Override
    public List<ProductFavorite> listFavorites(long customerId, int offset, int length) {

        HttpParams params = new HttpParams();
        // Only offset and length are sent as parameters.
        params.putParam("offset", offset);
        params.putParam("length", length);

        Type type = new TypeReference<List<ProductFavorite>>() {}.getType();

        List<ProductFavorite> productFavorites = client.getEntity("/1/favorite/list", headers, params, type);

        return productFavorites;

    }

    /**
     * Get a paging list of favorite products
     * episodes.
     *
     * @param customerId
     * @param offset
     * @param length
     * @return paging list of favorites
     */
    @Override
    public PagingList<ProductFavorite> pagingListFavorites(long customerId, int offset, int length) {

        HttpParams params = new HttpParams();
        params.putParam("offset", offset);
        params.putParam("length", length);

        Type type = new TypeReference<PagingArrayList<ProductFavorite>>() {}.getType();

        // Decoded as PagingArrayList, cast to it and returned through the PagingList interface.
        PagingList<ProductFavorite> productFavorites = (PagingArrayList<ProductFavorite>) client.getEntity("/1/favorite/paging_list", headers, params, type);

        return productFavorites;
    }


    /**
     * Remove products or program episodes from user's favorite.
     *
     * @param favoriteIds
     */
    @Override
    public void removeFavorites(long[] favoriteIds) {

        HttpParams params = new HttpParams();
        // The whole id array is one parameter, so {3, 8} removes two favorites in a single
        // request.
        params.putParam("favorite_ids", favoriteIds);

        client.postGetText("/1/favorite/delete", headers, params);

    }

    /**
     * Delete all of the favorite products.
     */
    @Override
    public void emptyFavorites() {

        // Sends no parameters, only the shared headers, and discards the reply text.
        client.postGetText("/1/favorite/empty", headers, null);

    }

}
