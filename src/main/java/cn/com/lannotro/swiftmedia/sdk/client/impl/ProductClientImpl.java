/*
 * Wraps the media server's product HTTP API. Each method packs its arguments into an HttpParams,
 * picks a Jackson target type and calls the shared HttpClient on a fixed path such as
 * /1/product/list. A constructor must run first, because it builds the client with JSON response
 * and error parsers and fills the header set that every later request reuses unchanged. List and
 * paging variants of a query send the same parameters and differ only in path and in the decoded
 * type, a plain List or a PagingArrayList.
 */
package cn.com.lannotro.swiftmedia.sdk.client.impl;

import android.util.Log;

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
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.consts.ProductCategory;
import cn.com.lannotro.swiftmedia.sdk.consts.ProductSortField;
import cn.com.lannotro.swiftmedia.sdk.consts.SortType;
import cn.com.lannotro.swiftmedia.sdk.model.CategoryItem;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;
import cn.com.lannotro.swiftmedia.sdk.model.EpisodeVO;
import cn.com.lannotro.swiftmedia.sdk.model.PosterItem;
import cn.com.lannotro.swiftmedia.sdk.model.Product;
import cn.com.lannotro.swiftmedia.sdk.model.TagGroup;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductClientImpl implements ProductClient {
	private static String TAG = "ProductClientImpl";

	/**
	 * Built once by whichever constructor runs, then used by every request method, so connection
	 * limits set on it apply to all calls.
	 */
	private HttpClient client;
	/**
	 * One header map passed to every call; nothing after construction changes it, so user agent,
	 * device and token stay fixed for the life of the object.
	 */
	private HttpHeaders headers;

	/**
	 * Token-less variant: sends user agent and device id with no X-Auth-Token header, and caps
	 * connections per route and in total.
	 */
	public ProductClientImpl(String serverUrl, String deviceId, String userAgent, int maxConnectionPerRoute, int maxTotalConnection) {

		JsonParser jsonParser = new JacksonParser();
		client = new HttpClientDefault(serverUrl, new JsonErrorResponseParser(jsonParser));
		client.setResponseParse(new JsonResponseParser(jsonParser));
		client.setMaxConnections(maxConnectionPerRoute, maxTotalConnection);

		headers = new HttpHeaders();
		// Connection: Close asks the server to close the connection after each response instead of
		// keeping it open for the next call.
		headers.put("Connection", "Close");
		headers.put("Cache", "No-Cache");
		headers.put("X-User-Agent", userAgent);
		headers.put("X-Device", deviceId);

	}

	/**
	 * Same setup as the token-less constructor plus an X-Auth-Token header carrying the given
	 * token; unlike the favorite and rating clients, an empty token is not rejected here.
	 */
	public ProductClientImpl(String serverUrl, String token, String deviceId, String userAgent, int maxConnectionPerRoute, int maxTotalConnection) {

		JsonParser jsonParser = new JacksonParser();
		client = new HttpClientDefault(serverUrl, new JsonErrorResponseParser(jsonParser));
		client.setResponseParse(new JsonResponseParser(jsonParser));
		client.setMaxConnections(maxConnectionPerRoute, maxTotalConnection);

		headers = new HttpHeaders();
		headers.put("Connection", "Close");
		headers.put("Cache", "No-Cache");
		headers.put("X-User-Agent", userAgent);
		headers.put("X-Auth-Token", token);
		headers.put("X-Device", deviceId);

	}

	/**
	 * Minimal variant: no connection limits are set on the client, and neither X-Device nor
	 * X-Auth-Token is sent, only the user agent.
	 */
	public ProductClientImpl(String serverUrl, String userAgent) {

		JsonParser jsonParser = new JacksonParser();
		client = new HttpClientDefault(serverUrl, new JsonErrorResponseParser(jsonParser));
		client.setResponseParse(new JsonResponseParser(jsonParser));

		headers = new HttpHeaders();
		headers.put("Connection", "Close");
		headers.put("Cache", "No-Cache");
		headers.put("X-User-Agent", userAgent);

	}

	/**
	 * Get a list of products by category, sort field and sort type.
	 *
	 * @param category
	 * @param sortField
	 * @param sortType
	 * @return list of products
	 */
	@Override
	public List<Product> listProducts(int category, ProductSortField sortField, SortType sortType, int offset, int length) {

		// Enum arguments become their wire strings through asString; offset and length pass
		// through as given, e.g. offset 20 with length 10 asks for the third page of ten.
		HttpParams params = new HttpParams();
		params.putParam("category", category);
		params.putParam("sort_field", ProductSortField.asString(sortField));
		params.putParam("sort_type", SortType.asString(sortType));
		params.putParam("offset", offset);
		params.putParam("length", length);

		// The anonymous TypeReference subclass keeps the full generic type List<Product>, which a
		// class literal would lose, so the parser knows to build Product elements.
		Type type = new TypeReference<List<Product>>() {

		}.getType();

		List<Product> products = client.getEntity("/1/product/list", headers, params, type);

		return products;

	}

	/**
	 * Get a paging list of products by category, sort field and sort type.
	 *
	 * @param category
	 * @param sortField
	 * @param sortType
	 * @param offset
	 * @param length
	 * @return paging list of products
	 */
	@Override
	public PagingList<Product> pagingListProducts(int category, ProductSortField sortField, SortType sortType, int offset, int length) {

		HttpParams params = new HttpParams();
		params.putParam("category", category);
		params.putParam("sort_field", ProductSortField.asString(sortField));
		params.putParam("sort_type", SortType.asString(sortType));
		params.putParam("offset", offset);
		params.putParam("length", length);

		Type type = new TypeReference<PagingArrayList<Product>>() {

		}.getType();

		// The requested type is PagingArrayList, so the decoded object is cast to that class and
		// handed back through the PagingList interface.
		PagingList<Product> products = (PagingArrayList<Product>) client.getEntity("/1/product/paging_list", headers, params, type);

		return products;

	}

	/**
	 * Get a list of free products by category, sort field and sort type.
	 *
	 * @param category
	 * @param sortField
	 * @param sortType
	 * @param offset
	 * @param length
	 * @return a list of free products
	 */
	@Override
	public List<Product> listFreeProducts(int category, ProductSortField sortField, SortType sortType, int offset, int length) {

		HttpParams params = new HttpParams();
		params.putParam("category", category);
		params.putParam("sort_field", ProductSortField.asString(sortField));
		params.putParam("sort_type", SortType.asString(sortType));
		params.putParam("offset", offset);
		params.putParam("length", length);

		Type type = new TypeReference<List<Product>>() {

		}.getType();

		// Same parameters as listProducts; only the path selects free products.
		List<Product> products = client.getEntity("/1/product/list/free", headers, params, type);

		return products;

	}

	/**
	 * Get a paging list of free products by category, sort field and sort type.
	 *
	 * @param category
	 * @param sortField
	 * @param sortType
	 * @param offset
	 * @param length
	 * @return a paging list of free products
	 */
	@Override
	public PagingList<Product> pagingListFreeProducts(int category, ProductSortField sortField, SortType sortType, int offset, int length) {

		HttpParams params = new HttpParams();
		params.putParam("category", category);
		params.putParam("sort_field", ProductSortField.asString(sortField));
		params.putParam("sort_type", SortType.asString(sortType));
		params.putParam("offset", offset);
		params.putParam("length", length);

		Type type = new TypeReference<PagingArrayList<Product>>() {

		}.getType();

		PagingList<Product> products = (PagingArrayList<Product>) client.getEntity("/1/product/list/paging_free", headers, params, type);

		return products;

	}

	@Override
	public List<Product> listRecommendations(int category, int offset, int length) {

		// No sort parameters are sent here, only category and the offset and length window.
		HttpParams params = new HttpParams();
		params.putParam("category", category);
		params.putParam("offset", offset);
		params.putParam("length", length);

		Type type = new TypeReference<List<Product>>() {

		}.getType();

		List<Product> products = client.getEntity("/1/product/list/recommendation", headers, params, type);

		return products;
	}

	/**
	 * Show the details of a specific product by id.
	 *
	 * @param content_id
	 * @return the product
	 */
	@Override
	public Product showProductDetails(long content_id) {

		HttpParams params = new HttpParams();
		params.putParam("id", content_id);

		// A single object is expected, so the plain Product class serves as the target type.
		return client.getEntity("/1/product/view", headers, params, Product.class);

	}

	/**
	 * Get a list of popular products by category
	 *
	 * @param category
	 * @param offset
	 * @param length
	 * @return a list of popular products
	 */
	@Override
	public List<Product> listPopularProducts(int category, int offset, int length) {

		HttpParams params = new HttpParams();
		params.putParam("category", category);
		params.putParam("offset", offset);
		params.putParam("length", length);

		Type type = new TypeReference<List<Product>>() {

		}.getType();

		List<Product> products = client.getEntity("/1/product/list/popular", headers, params, type);

		return products;

	}

	/**
	 * Search products by a word or series of words.
	 *
	 * @param searchWords
	 * @param sortField
	 * @param offset
	 * @param length
	 * @return paging list
	 */
	@Override
	public PagingList<Product> searchProducts(String searchWords, ProductSortField sortField, int offset, int length) {

		HttpParams params = new HttpParams();
		// searchWords goes out as one parameter, and no sort_type is sent, only sort_field.
		params.putParam("search_words", searchWords);
		params.putParam("sort_field", ProductSortField.asString(sortField));
		params.putParam("offset", offset);
		params.putParam("length", length);

		Type type = new TypeReference<PagingArrayList<Product>>() {
		}.getType();

		PagingList<Product> products = (PagingArrayList<Product>) client.getEntity("/1/product/search", headers, params, type);
		return products;
	}

	@Override
	public PagingList<Product> searchCategoryProducts(String searchWords, ProductSortField sortField, int category, int offset, int length) {


		// Same as searchProducts plus a category parameter; both requests go to /1/product/search.
		HttpParams params = new HttpParams();
		params.putParam("search_words", searchWords);
		params.putParam("sort_field", ProductSortField.asString(sortField));
		params.putParam("category", category);
		params.putParam("offset", offset);
		params.putParam("length", length);

		Type type = new TypeReference<PagingArrayList<Product>>() {
		}.getType();


		PagingList<Product> products = (PagingArrayList<Product>) client.getEntity("/1/product/search", headers, params, type);
		return products;

	}

	/**
	 * Get a list of products filtered by category and tags.
	 *
	 * @param productCategory
	 * @param tagIds
	 * @param offset
	 * @param length
	 * @return list of products
	 */
	@Override
	public List<Product> filterProducts(ProductCategory productCategory, long[] tagIds, int offset, int length) {

		HttpParams params = new HttpParams();
		// The numeric category comes from the enum via getValue, so a null productCategory throws
		// NullPointerException before any request is made.
		params.putParam("category", productCategory.getValue());
		// The whole id array goes in as a single parameter; its encoding is left to HttpParams.
		params.putParam("tag_ids", tagIds);
		params.putParam("offset", offset);
		params.putParam("length", length);

		Type type = new TypeReference<List<Product>>() {

		}.getType();

		List<Product> products = client.getEntity("/1/product/filter", headers, params, type);

		return products;

	}

	/**
	 * Get a paging list of products filtered by category, tags, and price type.
	 *
	 * @param category
	 * @param tagIds
	 * @param price_type
	 * @param sortField
	 * @param sortType
	 * @param offset
	 * @param length
	 * @return paging list of products
	 */
	@Override
	public PagingList<Product> pagingFilterProducts(int category, long[] tagIds, int price_type, ProductSortField sortField, SortType sortType, int offset, int length) {

		// Unlike filterProducts, the category is a raw int here, and price type and both sort
		// parameters are added.
		HttpParams params = new HttpParams();
		params.putParam("category", category);
		params.putParam("tag_ids", tagIds);
		params.putParam("price_type", price_type);
		params.putParam("sort_field", ProductSortField.asString(sortField));
		params.putParam("sort_type", SortType.asString(sortType));
		params.putParam("offset", offset);
		params.putParam("length", length);

		Type type = new TypeReference<PagingArrayList<Product>>() {

		}.getType();

		PagingList<Product> products = (PagingArrayList<Product>) client.getEntity("/1/product/paging_filter", headers, params, type);

		return products;

	}

	/**
	 * Get the tag groups of a product category.
	 *
	 * @return a list of tag groups
	 */
	@Override
	public List<TagGroup> listProductTag(int category) {

		HttpParams params = new HttpParams();
		params.putParam("category", category);

		Type type = new TypeReference<List<TagGroup>>() {

		}.getType();

		// Queries the tag endpoint rather than a product one, returning the tag groups of the
		// given category.
		List<TagGroup> TagGroups = client.getEntity("/1/tag/list/group", headers, params, type);

		return TagGroups;

	}

	/**
	 * Get a list of product episodes.
	 *
	 * @param productId
	 * @return a list of episodes
	 */
	@Override
	public EpisodeVO listEpisodes(long productId) {

		HttpParams params = new HttpParams();
		params.putParam("product_id", productId);

		// The episode data comes back as one EpisodeVO object, not as a list.
		Type type = new TypeReference<EpisodeVO>() {
		}.getType();

		EpisodeVO episodes = client.getEntity("/1/episode/list", this.headers, params, type);

		return episodes;

	}

	@Override
	public Map getPlayUrl(long productId, long episodeId) {

		// Play URLs are requested with postGetEntity rather than getEntity, and the reply is
		// decoded into an untyped HashMap.
		HttpParams params = new HttpParams();
		params.putParam("product_id", productId);
		params.putParam("episode_id", episodeId);

		Type type = new TypeReference<HashMap>() {
		}.getType();
		// Logs the identity headers for this request; for the token, only whether it is present is
		// written, never its value.
		Log.i(TAG, "X-User-Agent: " + headers.get("X-User-Agent"));
		Log.i(TAG, "X-Auth-Token: " + (headers.get("X-Auth-Token") != null ? "<set>" : "null"));
		Log.i(TAG, "X-Device: " + headers.get("X-Device"));
		return client.postGetEntity("/1/episode/play", headers, params, type);

	}

	@Override
	public Map listPosterID() {
		// No parameters are sent; the reply is decoded as an untyped HashMap and returned as is.
		Type type = new TypeReference<HashMap>() {
		}.getType();
		return client.getEntity("/1/poster/product/id", headers, null, type);
	}

	@Override
	public EpisodeVO offlineDownload(long productId) {
		HttpParams params = new HttpParams();
		params.putParam("product_id", productId);

		Type type = new TypeReference<EpisodeVO>() {
		}.getType();

		// Same parameter and return type as listEpisodes, sent to the offline download path.
		EpisodeVO episodes = client.getEntity("/1/product/offline_download", this.headers, params, type);
		return episodes;
	}

	@Override
	public List<PosterItem> getPostItems() {
		Type type = new TypeReference<List<PosterItem>>() {
		}.getType();
		// Params are null, so the request carries only the shared headers.
		List<PosterItem> posters = client.getEntity("/1/poster", this.headers, null, type);
		return posters;
	}

	@Override
	public List<ChannelItem> getChannelList() {
		Type type = new TypeReference<List<ChannelItem>>() {
		}.getType();
		// Like getPostItems: no parameters, and the reply is decoded as a list of ChannelItem.
		List<ChannelItem> channels = client.getEntity("/1/channel", this.headers, null, type);
		return channels;
	}

	/**
	 * Overload that queries by channel; optional filters are left out of the request rather than
	 * sent with placeholder values.
	 */
	@Override
	public List<Product> listProducts(long channelId, long categoryId, ProductSortField sortField, SortType sortType, int offset, int length) {

		HttpParams params = new HttpParams();
		params.putParam("channel_id", channelId);
		// A negative categoryId means no category filter: -1 omits category_id entirely, while 0
		// is sent as category_id=0.
		if (categoryId >= 0) {
			params.putParam("category_id", categoryId);
		}
		// A null sortField leaves out sort_field, whereas sortType is passed to asString whatever
		// its value.
		if (sortField != null) {
			params.putParam("sort_field", ProductSortField.asString(sortField));
		}
		params.putParam("sort_type", SortType.asString(sortType));
		params.putParam("offset", offset);
		params.putParam("length", length);

		Type type = new TypeReference<List<Product>>() {

		}.getType();

		List<Product> products = client.getEntity("/1/product/channel", headers, params, type);

		return products;
	}

	@Override
	public List<CategoryItem> getCategoryList(long channelId) {
		// The channel id goes into the path, not the parameters: channelId 7 yields /1/channel/7.
		StringBuilder stringBuilder = new StringBuilder("/1/channel");
		stringBuilder.append("/").append(channelId);

		Type type = new TypeReference<List<CategoryItem>>() {
		}.getType();
		return client.getEntity(stringBuilder.toString(), this.headers, null, type);
	}

	@Override
	public void recordPlay(int productId) {
		// The id is placed inside the path: productId 42 gives /1/product/42/play_log.
		StringBuilder strBuilder = new StringBuilder("/1/product/");
		strBuilder.append(productId).append("/play_log");
		// Fetched as text and the body is discarded; the method returns nothing.
		client.getText(strBuilder.toString(), this.headers, null);
	}

}
