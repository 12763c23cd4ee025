/*
 * Wraps the order endpoints of a remote service as typed Java calls. Each constructor builds one
 * HttpClient and one header set that every later request reuses. The HttpClient decodes normal and
 * error replies with the same Jackson-backed parser, and the token form of the constructor also
 * adds the auth token header. Each method packs its arguments into a fresh HttpParams, where every
 * value is sent as an array even when there is only one, then posts to or gets a relative path.
 * The client turns the JSON reply into the type captured by a TypeReference. The plain and paging
 * list calls take the same offset and length but use different paths and decode to different list
 * types.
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
import cn.com.lannotro.swiftmedia.sdk.client.SubscriptionClient;
import cn.com.lannotro.swiftmedia.sdk.consts.ServicePlanType;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.BestPaid;
import cn.com.lannotro.swiftmedia.sdk.model.PaymentVO;
import cn.com.lannotro.swiftmedia.sdk.model.PriceVO;
import cn.com.lannotro.swiftmedia.sdk.model.Subscription;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SubscriptionClientImpl implements SubscriptionClient {

	/**
	 * Shared by all calls and built once in the constructor with the connection limits passed in.
	 */
	private HttpClient client;

	/**
	 * Sent unchanged with every request, so the token and device id stay fixed for the object's
	 * life and a different token needs a new instance.
	 */
	private HttpHeaders headers;

	/**
	 * The token must be non-empty: StringUtils.isEmpty treats null and "" alike, and either throws
	 * ScmsClientException with code 101110 before any client is built.
	 */
	public SubscriptionClientImpl(String serverUrl, String token, String deviceId, String userAgent, int maxConnectionPerRoute, int maxTotalConnection) {
		// check token
		if (StringUtils.isEmpty(token)) {
			throw new ScmsClientException(101110);
		}

		// Initialize client
		JsonParser jsonParser = new JacksonParser();
		// Error bodies go through JsonErrorResponseParser and success bodies through
		// JsonResponseParser, both sharing one JacksonParser.
		client = new HttpClientDefault(serverUrl, new JsonErrorResponseParser(jsonParser));
		client.setResponseParse(new JsonResponseParser(jsonParser));
		client.setMaxConnections(maxConnectionPerRoute, maxTotalConnection);

		// Initialize headers
		headers = new HttpHeaders();
		// Connection: Close asks the server to close the connection after each reply.
		headers.put("Connection", "Close");
		headers.put("Cache", "No-Cache");
		headers.put("X-User-Agent", userAgent);
		headers.put("X-Auth-Token", token);
		headers.put("X-Device", deviceId);
	}

	/**
	 * Same setup as the token form, but there is no token check and no X-Auth-Token header is
	 * added.
	 */
	public SubscriptionClientImpl(String serverUrl, String deviceId, String userAgent, int maxConnectionPerRoute, int maxTotalConnection) {
		// Initialize client
		JsonParser jsonParser = new JacksonParser();
		client = new HttpClientDefault(serverUrl, new JsonErrorResponseParser(jsonParser));
		client.setResponseParse(new JsonResponseParser(jsonParser));
		client.setMaxConnections(maxConnectionPerRoute, maxTotalConnection);

		// Initialize headers
		headers = new HttpHeaders();
		headers.put("Connection", "Close");
		headers.put("Cache", "No-Cache");
		headers.put("X-User-Agent", userAgent);
		headers.put("X-Device", deviceId);
	}

	@Override
	public Subscription subscribeProduct(long[] itemIds, ServicePlanType servicePlanType) {
		HttpParams params = new HttpParams();
		// The ids array is sent as-is, so several items go in one request, while item_type always
		// holds the single value of the plan type.
		params.putParam("item_ids", itemIds);
		params.putParam("item_type", new long[] { servicePlanType.getValue() });

		// The anonymous TypeReference subclass keeps the generic type at runtime so the client can
		// decode the reply into Subscription.
		Type type = new TypeReference<Subscription>() {
		}.getType();
		return client.postGetEntity("/1/order/purchase", headers, params, type);
	}

	@Override
	public Subscription subscribeProduct(int itemId, ServicePlanType servicePlanType) {
		HttpParams params = new HttpParams();
		// The single-item form sends item_id, not item_ids, to the same purchase path, with the
		// int widened to long.
		params.putParam("item_id", new long[] { itemId });
		params.putParam("item_type", new long[] { servicePlanType.getValue() });

		Type type = new TypeReference<Subscription>() {
		}.getType();
		return client.postGetEntity("/1/order/purchase", headers, params, type);
	}

	@Override
	public void activateSubscription(long subscriptionId) {
		HttpParams params = new HttpParams();
		// Identifies the order by id alone; the returned text is discarded.
		params.putParam("order_id", new long[] { subscriptionId });

		client.postGetText("/1/order/pay", headers, params);
	}

	@Override
	public void activateSubscription(long subscriptionId, long transactionNumber, float price, int paymentType) {
		HttpParams params = new HttpParams();
		params.putParam("order_id", new long[] { subscriptionId });
		params.putParam("trans_no", new long[] { transactionNumber });
		// The price is sent as text through String.valueOf, so 9.9f becomes "9.9"; a long array
		// would drop the fraction.
		params.putParam("amount", new String[] { String.valueOf(price) });
		params.putParam("payment_type", new long[] { paymentType });

		client.postGetText("/1/order/pay", headers, params);
	}

	@Override
	public void cancelSubscription(long[] subscriptionIds) {
		HttpParams params = new HttpParams();
		// All ids go out in one cancel request.
		params.putParam("order_ids", subscriptionIds);

		client.postGetText("/1/order/cancel", headers, params);
	}

	@Override
	public List<Subscription> listSubscriptions(int offset, int length) {
		HttpParams params = new HttpParams();
		// Offset and length are widened to long and passed on unchecked, so the range check is
		// left to the server.
		params.putParam("offset", new long[] { offset });
		params.putParam("length", new long[] { length });

		Type type = new TypeReference<List<Subscription>>() {
		}.getType();
		return client.getEntity("/1/order/list", headers, params, type);
	}

	@Override
	public PagingList<Subscription> pageListSubscriptions(int offset, int length) {
		HttpParams params = new HttpParams();
		params.putParam("offset", new long[] { offset });
		params.putParam("length", new long[] { length });

		// The reply is decoded into the concrete PagingArrayList, which keeps paging data beside
		// the items, and is returned as PagingList.
		Type type = new TypeReference<PagingArrayList<Subscription>>() {
		}.getType();
		return client.getEntity("/1/order/paging_list", headers, params, type);
	}

	@Override
	public List<PaymentVO> listDiscountInfo(long itemId, int itemType) {
		HttpParams params = new HttpParams();
		params.putParam("item_id", new long[] { itemId });
		params.putParam("item_type", new long[] { itemType });

		Type type = new TypeReference<List<PaymentVO>>() {
		}.getType();
		return client.getEntity("/1/order/discount_info", headers, params, type);
	}

	@Override
	public List<BestPaid> listBestPaid(long itemId, int itemType) {
		HttpParams params = new HttpParams();
		params.putParam("item_id", new long[] { itemId });
		params.putParam("item_type", new long[] { itemType });

		Type type = new TypeReference<List<BestPaid>>() {
		}.getType();
		return client.getEntity("/1/order/best_paid", headers, params, type);
	}

	@Override
	public BestPaid getOrderItemInfo(long itemId, int itemType) {
		HttpParams params = new HttpParams();
		params.putParam("item_id", new long[] { itemId });
		params.putParam("item_type", new long[] { itemType });

		Type type = new TypeReference<BestPaid>() {
		}.getType();
		return client.getEntity("/1/order/info", headers, params, type);
	}

	@Override
	public List<BestPaid> listVIPPlan() {
		// Takes no arguments, so an empty parameter set is sent.
		HttpParams params = new HttpParams();
		Type type = new TypeReference<List<BestPaid>>() {
		}.getType();
		return client.getEntity("/1/order/list/vip_plan", headers, params, type);
	}

	@Override
	public PriceVO checkDiscount(long itemId, int itemType, double amount, int paymentType) {
		HttpParams params = new HttpParams();
		params.putParam("item_id", new long[] { itemId });
		params.putParam("item_type", new long[] { itemType });
		// The amount is sent as text, so 12.5 gives "12.5". Unlike the activate calls, this POST
		// decodes its reply into a PriceVO.
		params.putParam("amount", new String[] { String.valueOf(amount) });
		params.putParam("payment_type", new long[] { paymentType });

		Type type = new TypeReference<PriceVO>() {
		}.getType();
		return client.postGetEntity("/1/order/pricing", headers, params, type);
	}
}
