/*
 * Wraps the login, logout and profile endpoints of the remote service. Three constructors build
 * the shared HttpClient and fill one of two header sets. The token-less constructor fills
 * noTokenHeaders and keeps the user agent for the login body, while the token constructors fill
 * headers with X-Auth-Token. login sends noTokenHeaders and the other methods send headers, so the
 * constructor chosen decides which header set is filled. login encrypts the user name and password
 * with AES before posting them.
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
import cn.com.lannotro.swiftmedia.android.utils.AES;
import cn.com.lannotro.swiftmedia.sdk.client.UserClient;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.Customer;
import cn.com.lannotro.swiftmedia.sdk.model.CustomerToken;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;

import org.apache.commons.lang.StringUtils;

public class UserClientImpl implements UserClient {

	/**
	 * Sent as the device parameter at login, and set only by the token-less constructor.
	 */
	private String userAgent;

	private HttpClient client;

	/**
	 * The header set without a token, sent only by login.
	 */
	private HttpHeaders noTokenHeaders;

	/**
	 * The header set with X-Auth-Token, sent by every call except login.
	 */
	private HttpHeaders headers;

	/**
	 * Pre-login form: no token is checked or sent.
	 */
	public UserClientImpl(String url, String userAgent, int maxConnectionPerRoute, int maxTotalConnection) {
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

	/**
	 * A null or empty token throws ScmsClientException 101110 before anything is built.
	 */
	public UserClientImpl(String serverUrl, String token, String userAgent, int maxConnectionPerRoute, int maxTotalConnection) {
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

	/**
	 * Same as the previous constructor, except that setMaxConnections is not called.
	 */
	public UserClientImpl(String serverUrl, String token, String userAgent) {
		// check token
		if (StringUtils.isEmpty(token)) {
			throw new ScmsClientException(101110);
		}
		// Initialize client
		JsonParser jsonParser = new JacksonParser();
		client = new HttpClientDefault(serverUrl, new JsonErrorResponseParser(jsonParser));
		client.setResponseParse(new JsonResponseParser(jsonParser));

		// Initialize headers
		headers = new HttpHeaders();
		headers.put("Connection", "Close");
		headers.put("Cache", "No-Cache");
		headers.put("X-User-Agent", userAgent);
		headers.put("X-Auth-Token", token);
	}

	@Override
	public CustomerToken login(String userName, String password) {
		HttpParams params = new HttpParams();
		String privatePassword = "<AES_KEY_PLACEHOLDER>";
		// The user name is encrypted with the fixed key string.
		String encryptNameString = AES.encrypt(userName, privatePassword);
		// The password's key is the plain user name followed by the fixed key, so the same
		// password is encrypted under a different key for each user.
		String encryptPasswordString = AES.encrypt(password, userName + privatePassword);

		params.putParam("user_name", new String[] { encryptNameString });
		params.putParam("password", new String[] { encryptPasswordString });
		params.putParam("device", new String[] { userAgent });
		params.putParam("pwd_flag", new long[] { 1 });

		Type type = new TypeReference<CustomerToken>() {
		}.getType();
		return client.postGetEntity("/1/login", noTokenHeaders, params, type);
	}

	@Override
	public void logout() {
		// Sends no parameters, so the request carries only the X-Auth-Token header.
		client.postGetText("/1/logout", headers, null);
	}

	@Override
	public Customer viewProfile() {
		Type type = new TypeReference<Customer>() {
		}.getType();
		return client.getEntity("/1/customer/view/profile", headers, null, type);
	}

	@Override
	public void editProfile(Customer customer) {
		HttpParams params = new HttpParams();
		// Only the email and mobile are sent; the other Customer fields are not.
		params.putParam("email", new String[] { customer.getEmail() });
		params.putParam("mobile", new String[] { customer.getMobile() });

		client.postGetText("/1/customer/edit/profile", headers, params);
	}

	@Override
	public void changePassword(String oldPassword, String newPassword) {
		HttpParams params = new HttpParams();
		// Unlike login, both passwords are sent as plain form values.
		params.putParam("old_password", new String[] { oldPassword });
		params.putParam("new_password", new String[] { newPassword });

		client.postGetText("/1/customer/change/password", headers, params);
	}
}
