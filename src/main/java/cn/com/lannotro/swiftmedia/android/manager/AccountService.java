/*
 * Wraps one shared HttpClient in typed calls to a media account server. The calls cover
 * phone-number verification and registration, password reset, live channel listing and purchase,
 * DRM device registration, order queries and client log uploads. Each method builds a relative
 * path, fills HttpParams and sends them with one of two header sets. Which set exists depends on
 * the constructor used. The phone-number methods read headers, while the channel, order, device
 * and log methods read tokenHeaders. Replies come back either as raw text or parsed by Jackson
 * into model types.
 */
package cn.com.lannotro.swiftmedia.android.manager;

import cn.com.lannotro.commons.http.HttpClient;
import cn.com.lannotro.commons.http.HttpClientDefault;
import cn.com.lannotro.commons.http.HttpHeaders;
import cn.com.lannotro.commons.http.HttpParams;
import cn.com.lannotro.commons.http.adaptor.JsonErrorResponseParser;
import cn.com.lannotro.commons.http.adaptor.JsonResponseParser;
import cn.com.lannotro.commons.json.JsonParser;
import cn.com.lannotro.commons.json.impl.JacksonParser;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelDetail;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelItem;
import cn.com.lannotro.swiftmedia.android.live.model.OrderResult;
import cn.com.lannotro.swiftmedia.android.live.model.PurchaseResult;
import cn.com.lannotro.swiftmedia.android.live.model.RegisterDeviceResult;
import cn.com.lannotro.swiftmedia.android.live.model.SubscriptionResult;
import cn.com.lannotro.swiftmedia.android.utils.AES;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.List;

public class AccountService {
	/**
	 * Shared by every request; the constructors install JSON parsers for both its normal and error
	 * responses.
	 */
	private HttpClient client;
	/**
	 * Anonymous header set, filled only by the constructor without a token and left null by the
	 * token constructor.
	 */
	private HttpHeaders headers;
	/**
	 * Authenticated header set carrying X-Auth-Token, filled only by the token constructor and
	 * left null by the anonymous one.
	 */
	private HttpHeaders tokenHeaders;

	/**
	 * Sets up JSON response and error parsing, caps the connection pool per route and in total
	 * with the two limits, and builds headers that identify the device and user agent.
	 */
	public AccountService(String url, String deviceId, String userAgent,
			int maxConnperRoute, int maxTotalConnnection) {
		JsonParser jsonParser = new JacksonParser();
		client = new HttpClientDefault(url, new JsonErrorResponseParser(
				jsonParser));
		client.setResponseParse(new JsonResponseParser(jsonParser));
		client.setMaxConnections(maxConnperRoute, maxTotalConnnection);
		headers = new HttpHeaders();
		headers.put("Connection", "Close");
		headers.put("Cache", "No-Cache");
		headers.put("X-User-Agent", userAgent);
		headers.put("X-Device", deviceId);
	}

	/**
	 * Same client setup as the anonymous constructor, but the headers also carry the token and go
	 * into tokenHeaders, so headers stays unset.
	 */
	public AccountService(String url, String token, String deviceId,
			String userAgent, int maxConnperRoute, int maxTotalConnnection) {
		JsonParser jsonParser = new JacksonParser();
		client = new HttpClientDefault(url, new JsonErrorResponseParser(
				jsonParser));
		client.setResponseParse(new JsonResponseParser(jsonParser));
		client.setMaxConnections(maxConnperRoute, maxTotalConnnection);
		tokenHeaders = new HttpHeaders();
		tokenHeaders.put("Connection", "Close");
		tokenHeaders.put("Cache", "No-Cache");
		tokenHeaders.put("X-User-Agent", userAgent);
		tokenHeaders.put("X-Auth-Token", token);
		tokenHeaders.put("X-Device", deviceId);
	}

	/**
	 * 手机号归属地查询
	 * 
	 * @param mobile_number
	 *            要查询的手机号
	 */
	public String checkMobileNumberPrefix(String mobile_number) {
		// The number is appended to the path as given, for example 13800000000 gives
		// /1/smart/13800000000/check.
		StringBuilder builder = new StringBuilder("/1/smart/");
		builder.append(mobile_number).append("/check");
		return client.getText(builder.toString(), headers, new HttpParams());
	}

	/**
	 * 发送验证码
	 * 
	 * @param mobile_number
	 *            要发送证码的手机号
	 */
	public void sendVerificationCode(String mobile_number) {
		// Uses the same /vcode path that verifyPhoneNumAndCode posts to, but as a GET, and the
		// response text is discarded.
		StringBuilder builder = new StringBuilder("/1/smart/");
		builder.append(mobile_number).append("/vcode");
		client.getText(builder.toString(), headers, new HttpParams());
	}

	/**
	 * 验证手机号及验证码
	 * 
	 * @param mobile_number
	 * @param verificationCode
	 */
	public String verifyPhoneNumAndCode(String mobile_number,
			String verificationCode) {
		// The code goes in v_code on a POST to the same /vcode path that sendVerificationCode
		// reads with GET, so the HTTP method and this parameter are what distinguish the two
		// calls.
		HttpParams params = new HttpParams();
		params.putParam("v_code", verificationCode);
		StringBuilder builder = new StringBuilder("/1/smart/");
		builder.append(mobile_number).append("/vcode");
		return client.postGetText(builder.toString(), headers, params);
	}

	/**
	 * 注册接口
	 * 
	 * @param mobile_number
	 * @param password
	 */
	public String registerUser(String mobile_number, String password) {
		HttpParams params = new HttpParams();
		// The password is AES-encrypted with a key built from the phone number plus a fixed
		// suffix; password and confirm_pwd carry the identical encrypted value.
		params.putParam("password",
				AES.encrypt(password, mobile_number + "SmArt"));
		params.putParam("confirm_pwd",
				AES.encrypt(password, mobile_number + "SmArt"));
		// The cast to long selects the long form of putParam for pwd_flag.
		params.putParam("pwd_flag", (long) 1);
		return client.postGetText("/1/smart/"+mobile_number, headers, params);
	}

	/***
	 * 重置密码
	 * 
	 * @param mobile_number
	 * @param new_password
	 * @param validation_code
	 */
	public String resetPassword(String mobile_number, String new_password,
			String validation_code) {
		HttpParams params = new HttpParams();
		// Encrypted with the same number-derived key as in registerUser, while the validation code
		// is sent unencrypted beside it, and the update goes out as a PUT.
		params.putParam("new_password",
				AES.encrypt(new_password, mobile_number + "SmArt"));
		params.putParam("validation_code", validation_code);
		params.putParam("pwd_flag", (long) 1);
		StringBuilder builder = new StringBuilder("/1/smart/");
		builder.append(mobile_number).append("/password");
		return client.putGetText(builder.toString(), headers, params);
	}

	/**
	 * 获取频道列表
	 */
	public List<LiveChannelItem> getChannelList() {
		StringBuilder builder = new StringBuilder("/1/smart/live");
		// An anonymous TypeReference subclass captures the generic List<LiveChannelItem> type,
		// which a class literal cannot express, so the parser knows the element type.
		Type type = new TypeReference<List<LiveChannelItem>>() {
		}.getType();
		return (List<LiveChannelItem>) client.getEntity(builder.toString(),
				tokenHeaders, new HttpParams(), type);
	}

	/**
	 * 获取指定频道的信息
	 * 
	 * @param channel_id
	 */
	public LiveChannelDetail getChannelDetail(int channel_id) {
		// Uses the version-2 path and passes null instead of an empty HttpParams.
		return (LiveChannelDetail) client.getEntity(
				"/2/smart/live/" + channel_id, tokenHeaders, null,
				LiveChannelDetail.class);
	}

	/**
	 * 确认是否可以点播。
	 * 
	 * @param id
	 * @param type
	 */
	public String checkPurchase(int id, int type) {
		String url = "/1/order/check";

		HttpParams params = new HttpParams();
		params.putParam("item_id", id);
		params.putParam("item_type", type);

		return client.postGetText(url, tokenHeaders, params);
	}
	
	/**
	 * Posts item id, type, day count and validation code to the order payment endpoint; the
	 * response text is discarded.
	 */
	public void purchaseChannel(int id, int type , int days , String validation_code) {
		StringBuilder builder = new StringBuilder("/1/order/purchase_pay");
		HttpParams params = new HttpParams();
		params.putParam("item_id", id);
		params.putParam("item_type", type);
		params.putParam("validation_code", validation_code);
		params.putParam("days", days);
		client.postGetText(builder.toString() , tokenHeaders , params);
	}
	/**
	  	* @param id
	 	* @param type
	 	* @param days
	 	* @param validation_code
	 	* @param live_channel_package_item_id
	 */
	public void purchaseChannel(int id, int type , int days , String validation_code , int live_channel_package_item_id) {
		// Same request as the four-argument overload, with the package item id added.
		StringBuilder builder = new StringBuilder("/1/order/purchase_pay");
		HttpParams params = new HttpParams();
		params.putParam("item_id", id);
		params.putParam("item_type", type);
		params.putParam("validation_code", validation_code);
		params.putParam("days", days);
		params.putParam("live_channel_package_item_id", live_channel_package_item_id);
		client.postGetText(builder.toString() , tokenHeaders , params);
	}
	
	/**
	 * 点播 -- by 天。
	 * 
	 * @param channel_id
	 *
	 */
	
	public PurchaseResult purchaseChannel(int channel_id, int days , String validation_code) {
		// Unlike the order-endpoint overloads, targets the channel's own /purchase path, sends no
		// item id or type, and parses the reply into PurchaseResult.
		StringBuilder builder = new StringBuilder("/1/smart/live/");
		builder.append(channel_id).append("/purchase");
		HttpParams params = new HttpParams();
		params.putParam("validation_code", validation_code);
		params.putParam("days", days);
		return (PurchaseResult) client.postGetEntity(builder.toString(), tokenHeaders , params, PurchaseResult.class);
	}
	

	/**
	 * Adds live_channel_package_item_id to the three-argument channel purchase.
	 */
	public PurchaseResult purchaseChannel(int channel_id, int days , String validation_code, int live_channel_package_item_id) {
		StringBuilder builder = new StringBuilder("/1/smart/live/");
		builder.append(channel_id).append("/purchase");
		HttpParams params = new HttpParams();
		params.putParam("validation_code", validation_code);
		params.putParam("days", days);
		params.putParam("live_channel_package_item_id", live_channel_package_item_id);
		return (PurchaseResult) client.postGetEntity(builder.toString(), tokenHeaders , params, PurchaseResult.class);
	}
	
	/**
	 * 注册DRM设备。
	 * @param subscription_id
	 * @param equipment_id
	 * @param equipment_name
	 * @param mac
	 *
	 */
	
	public RegisterDeviceResult smartDrmRegisterDevice(long subscription_id, String equipment_id, String equipment_name, String mac) {
		// subscription_id is sent as a long; the reply is parsed into RegisterDeviceResult.
		String url = "/1/smart/drm/register_device";
		HttpParams params = new HttpParams();
		params.putParam("subscription_id", subscription_id);
		params.putParam("equipment_id", equipment_id);
		params.putParam("equipment_name", equipment_name);
		params.putParam("mac", mac);
		return (RegisterDeviceResult) client.postGetEntity(url, tokenHeaders, params, RegisterDeviceResult.class);
	}
	
	/**
	 * 依据登录成功后获取的token，检测是否过期。
	 * @param token
	 *
	 */
	
	public String checkTokenValidity(String token) {
		// Copies whichever header set the constructor filled, then overrides X-Auth-Token on the
		// copy. Any token can therefore be checked without altering this service's own headers.
		String url = new String("/1/smart/token/validity");
		HttpHeaders checkHeaders = new HttpHeaders();
		checkHeaders.putAll(tokenHeaders != null ? tokenHeaders : headers);
		checkHeaders.put("X-Auth-Token", token);
		return client.getText(url, checkHeaders, null);
	}
	
	/**
	 * 检查自己的订阅
	 * @param status
	 *
	 */
	
	public OrderResult checkOrderResult(int status) {
		// Filters orders by status and parses the reply as a single OrderResult.
		String url = new String("1/order/paging_list");
		HttpParams params = new HttpParams();
		params.putParam("status", status);
		return (OrderResult) client.getEntity(url, tokenHeaders, params, OrderResult.class);
	}
	/**
	 * 发送CDN日志
	 * @param channel_id
	 * @param cdn
	 * @param cdn_result
	 * @param network
	 *
	 */
	public void sendCDNLog(int channel_id, List<Integer> cdn, List<Integer> cdn_result, String network) {
		HttpParams params = new HttpParams();
		// Device clock in milliseconds since the epoch.
		params.putParam("timestamp", System.currentTimeMillis());
		params.putParam("channel_id", channel_id);
		params.putParam("network", network);
		Utils.showLog("AccountService", "Network", "network info", network);
		// Pairs are added only when both lists have equal length; otherwise the log still goes out
		// with just timestamp, channel and network. Each pair is put under the same two keys, so
		// how HttpParams treats repeated keys decides what the body holds for several pairs. A
		// null list throws NullPointerException here.
		if (cdn.size() == cdn_result.size()) {
			for (int i = 0 ; i < cdn.size() ; i++) {
				params.putParam("cdn", cdn.get(i));
				params.putParam("cdn_result", cdn_result.get(i));
				Utils.showLog("AccountService", "CDN", "cdn", String.valueOf(cdn.get(i)));
				Utils.showLog("AccountService", "CDN Result", "result", String.valueOf(cdn_result.get(i)));
			}
		}
		
		client.postGetText("/1/smart/live/cdn_logging", tokenHeaders, params);
	}
	
	/**
	 * 发送DRM初始化日志
	 * @param client_id
	 * @param initDRM_result
	 * @param message
	 *
	 */
	
	public void sendInitDRMLog(String client_id, int initDRM_result, String message) {
		HttpParams params = new HttpParams();
		params.putParam("timestamp", System.currentTimeMillis());
		params.putParam("client_id", client_id);
		// The result code is widened to long, as with code in sendClientErrorLog.
		params.putParam("initdrm_result", (long)initDRM_result);
		params.putParam("message", message);
		client.postGetText("/1/device/init_drm_log", tokenHeaders, params);	
	}
	
	/**
	 * 发送客户端错误码日志
	 * @param client_id
	 * @param code
	 * @param message
	 *
	 */
	public void sendClientErrorLog(String client_id, int code, String message) {
		HttpParams params = new HttpParams();
		params.putParam("timestamp", System.currentTimeMillis());
		params.putParam("client_id", client_id);
		params.putParam("code", (long)code);
		params.putParam("message", message);
		client.postGetText("/1/client/log", tokenHeaders, params);
	}
	
	public List<SubscriptionResult> getOrderList(int status) {
		// Same status filter as checkOrderResult but on a different path; it returns a list of
		// SubscriptionResult, typed through a TypeReference.
		String url = new String("1/order/list");
		HttpParams params = new HttpParams();
		params.putParam("status", status);
		Type type = new TypeReference<List<SubscriptionResult>>() {}.getType();
		return (List<SubscriptionResult>) client.getEntity(url, tokenHeaders, params, type);
	}
	
	public void recordPlayChannel(int channel_id) {
		// Records a play by GET, with the channel id both in the path and as item_id; the response
		// is ignored.
		StringBuilder builder = new StringBuilder("/1/smart/live/");
		builder.append(channel_id).append("/play");
		HttpParams params = new HttpParams();
		params.putParam("item_id", channel_id);
		client.getText(builder.toString(), tokenHeaders, params);
	}

}
