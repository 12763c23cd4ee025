/*
 * Asks the remote service which client version is current for a given client type, version, OS and
 * device model. Both constructors build a shared HttpClient with Jackson-backed parsers and a
 * header set without a token. Only the second constructor also sets connection limits.
 * getCurrentVersion sends the four values to the version path and decodes the reply into a
 * VersionClientResponse.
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
import cn.com.lannotro.swiftmedia.sdk.client.VersionClient;
import cn.com.lannotro.swiftmedia.sdk.model.VersionClientResponse;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;

public class VersionClientImpl implements VersionClient {

	private HttpHeaders headers;

	private String userAgent;

	private HttpClient client;

	/**
	 * The header set used for every request; it carries no auth token, so a version check needs no
	 * login.
	 */
	private HttpHeaders noTokenHeaders;

	/**
	 * setMaxConnections is not called, so the connection limits are left as the HttpClient sets
	 * them.
	 */
	public VersionClientImpl(String serverUrl, String userAgent) {
		this.userAgent = userAgent;
		// Initialize client
		JsonParser jsonParser = new JacksonParser();
		client = new HttpClientDefault(serverUrl, new JsonErrorResponseParser(jsonParser));
		client.setResponseParse(new JsonResponseParser(jsonParser));

		// Initialize headers
		noTokenHeaders = new HttpHeaders();
		noTokenHeaders.put("Connection", "Close");
		noTokenHeaders.put("Cache", "No-Cache");
		noTokenHeaders.put("X-User-Agent", userAgent);
	}

	public VersionClientImpl(String url, String userAgent, int maxConnectionPerRoute, int maxTotalConnection) {
		this.userAgent = userAgent;

		// Initialize client
		JsonParser jsonParser = new JacksonParser();
		client = new HttpClientDefault(url, new JsonErrorResponseParser(jsonParser));
		client.setResponseParse(new JsonResponseParser(jsonParser));
		client.setMaxConnections(maxConnectionPerRoute, maxTotalConnection);

		// Initialize headers
		noTokenHeaders = new HttpHeaders();
		noTokenHeaders.put("Connection", "Close");
		noTokenHeaders.put("Cache", "No-Cache");
		noTokenHeaders.put("X-User-Agent", userAgent);
	}

	@Override
	public VersionClientResponse getCurrentVersion(String clientType,
			String clientVersion, String os, String deviceModel) {
		HttpParams params = new HttpParams();
		// Each value is wrapped in a one-element array and passed to HttpParams as given.
		params.putParam("client_type", new String[] { clientType });
		params.putParam("client_version", new String[] { clientVersion });
		params.putParam("os", new String[] { os });
		params.putParam("device_model", new String[] { deviceModel });

		Type type = new TypeReference<VersionClientResponse>() {}.getType();
		// This path starts with /2, unlike the /1 paths of the other clients.
		return client.getEntity("/2/client/version", noTokenHeaders, params, type);
	}

}
