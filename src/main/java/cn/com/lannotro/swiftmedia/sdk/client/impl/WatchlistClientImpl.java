/*
 * Records and reads the logged-in user's viewing history on the remote service. The constructor
 * requires a token and builds one HttpClient plus a header set carrying that token, shared by all
 * calls. Add, delete and empty requests are posts to their own paths. Reads decode JSON into
 * WatchRecord values, as a plain list, as a paging list, or as the single latest record.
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
import cn.com.lannotro.swiftmedia.sdk.client.WatchlistClient;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.WatchRecord;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WatchlistClientImpl implements WatchlistClient {

	private HttpClient client;

	private HttpHeaders headers;

	/**
	 * A null or empty token throws ScmsClientException 101110.
	 */
	public WatchlistClientImpl(String serverUrl, String token, String userAgent, int maxConnectionPerRoute, int maxTotalConnection) {
		// check token
		if (StringUtils.isEmpty(token)) {
			throw new ScmsClientException(101110);
		}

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
		headers.put("X-Auth-Token", token);
	}

	@Override
	public String addWatchRecord(WatchRecord watchRecord) {
		HttpParams params = new HttpParams();
		// Only the product id, episode id and played time are sent; the record's other fields,
		// such as its id, are not.
		params.putParam("product_id", new long[] { watchRecord.getProductId() });
		params.putParam("episode_id", new long[] { watchRecord.getEpisodeId() });
		params.putParam("played_time", new long[] { watchRecord.getPlayedTime() });

		// Returns the raw response text instead of a decoded entity.
		return client.postGetText("/1/watchlist/add", headers, params);
	}

	@Override
	public WatchRecord getLastWatchRecord() {
		Type type = new TypeReference<WatchRecord>() {
		}.getType();

		// No parameters are sent, so the token header alone decides whose latest record is read.
		WatchRecord watchRecord = client.getEntity("/1/watchlist/view/last", headers, null, type);
		// A record with id 0 is taken to mean there is no history and becomes null, so callers
		// test for null, not for a zero id.
		if (watchRecord.getId() == 0l) {
			watchRecord = null;
		}
		return watchRecord;
	}

	@Override
	public List<WatchRecord> listWatchRecords(int offset, int length) {
		HttpParams params = new HttpParams();
		params.putParam("offset", new long[] { offset });
		params.putParam("length", new long[] { length });

		Type type = new TypeReference<List<WatchRecord>>() {
		}.getType();
		return client.getEntity("/1/watchlist/list", headers, params, type);
	}

	@Override
	public PagingList<WatchRecord> pagingListWatchRecords(int offset, int length) {
		HttpParams params = new HttpParams();
		params.putParam("offset", new long[] { offset });
		params.putParam("length", new long[] { length });

		// The reply is decoded into PagingArrayList, which keeps paging data with the items, and
		// is returned as PagingList.
		Type type = new TypeReference<PagingArrayList<WatchRecord>>() {
		}.getType();
		return client.getEntity("/1/watchlist/paging_list", headers, params, type);
	}

	@Override
	public void removeWatchRecords(long[] recordId) {
		HttpParams params = new HttpParams();
		// All ids go out in one delete request.
		params.putParam("record_ids", recordId);

		client.postGetText("/1/watchlist/delete", headers, params);
	}

	@Override
	public void emptyWatchRecords() {
		// Sends no parameters, only the token header, and its path empties the whole watchlist.
		client.postGetText("/1/watchlist/empty", headers, null);
	}
}
