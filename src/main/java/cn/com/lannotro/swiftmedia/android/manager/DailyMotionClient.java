/*
 * Fetches DailyMotion video listings and channel categories over HTTPS and turns the JSON replies
 * into page objects with Gson. The constructor builds one HttpClient with an https scheme and
 * 3-second timeouts, and all three fetch methods share it. Each fetch builds a URL from the
 * configured API base, issues a GET, and returns the parsed page on status 200 or null on any
 * other status; network and protocol errors propagate as exceptions.
 */
package cn.com.lannotro.swiftmedia.android.manager;

import android.util.Log;

import cn.com.lannotro.swiftmedia.android.utils.SimpleSSLSocketFactory;
import cn.com.lannotro.swiftmedia.sdk.model.DMCategoryPage;
import cn.com.lannotro.swiftmedia.sdk.model.DailyMotionPage;
import cn.com.lannotro.swiftmedia.sdk.util.ScmsConfigUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class DailyMotionClient {

	private HttpClient dmClient = null;

	public DailyMotionClient() {
		dmClient = new DefaultHttpClient();
		// sslClient returns a new client that shares the first one's connection manager and params
		// object, so the timeouts set below land on that same params object.
		dmClient = sslClient(dmClient);
		// Both timeouts are in milliseconds: 3000 ms to connect and 3000 ms of socket inactivity
		// while reading.
		dmClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		dmClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
	}

	public DailyMotionPage getDMAllList(int page, int itemCount)
			throws ClientProtocolException, IOException {
		StringBuilder strBuilder = new StringBuilder();
		// Owners, fields, filters and sort are fixed; only page and limit vary. For page=2 and
		// itemCount=20 the URL ends in &sort=visited&page=2&limit=20.
		strBuilder
				.append(ScmsConfigUtil.getDailyMotionApiUrl() + "/videos?owners=ABSCBNEntertainment,ABSCBNStarmusic,ABSCBNSports,ABSCBNStarCinema&fields=embed_url,id%2Cthumbnail_360_url%2Ctitle%2C&filters=official&sort=visited");
		strBuilder.append("&page=");
		strBuilder.append(page);
		strBuilder.append("&limit=");
		strBuilder.append(itemCount);
		HttpGet httpPost = new HttpGet(strBuilder.toString());
		DailyMotionPage page1 = null;

		HttpResponse httpResp = dmClient.execute(httpPost);

		// Only a 200 response is parsed; any other status is logged and null is returned, so
		// callers must check for null.
		if (httpResp.getStatusLine().getStatusCode() == 200) {

			String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");

			Type classType = new TypeToken<DailyMotionPage>() {
			}.getType();
			Gson gson = new Gson();
			page1 = gson.fromJson(result, classType);

		} else {
			Log.i("HttpPost", "HttpPost方式请求失败");
		}
		return page1;

	}
	
	public DMCategoryPage getDMCategory()
			throws ClientProtocolException, IOException {
		StringBuilder strBuilder = new StringBuilder();
		// No page or limit parameters are sent, unlike the two video queries.
		strBuilder
				.append(ScmsConfigUtil.getDailyMotionApiUrl() + "/channels?fields=id,name%2C&sort=popular");
		HttpGet httpPost = new HttpGet(strBuilder.toString());
		DMCategoryPage page = null;

		HttpResponse httpResp = dmClient.execute(httpPost);

		if (httpResp.getStatusLine().getStatusCode() == 200) {

			String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");

			Type classType = new TypeToken<DMCategoryPage>() {
			}.getType();
			Gson gson = new Gson();
			page = gson.fromJson(result, classType);

		} else {
			Log.i("HttpPost", "HttpPost方式请求失败");
		}
		return page;

	}
	
	public DailyMotionPage getDMItemList(String categoryId, int page, int count)
			throws ClientProtocolException, IOException {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(ScmsConfigUtil.getDailyMotionApiUrl() + "/channel/");
		// File.separator is '/' on Android, so categoryId "news" gives a path of
		// /channel/news/videos?...; the id is appended without URL escaping.
		strBuilder.append(categoryId).append(File.separator);
		strBuilder
				.append("videos?fields=embed_url,id%2Cthumbnail_360_url%2Ctitle%2C&filters=official&sort=visited");
		strBuilder.append("&page=");
		strBuilder.append(page);
		strBuilder.append("&limit=");
		strBuilder.append(count);
		HttpGet httpPost = new HttpGet(strBuilder.toString());
		DailyMotionPage dmPage = null;

		HttpResponse httpResp = dmClient.execute(httpPost);

		if (httpResp.getStatusLine().getStatusCode() == 200) {

			String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");

			Type classType = new TypeToken<DailyMotionPage>() {
			}.getType();
			Gson gson = new Gson();
			dmPage = gson.fromJson(result, classType);

		} else {
			Log.i("HttpPost", "HttpPost方式请求失败");
		}
		return dmPage;

	}

	/**
	 * Registers an https scheme on port 443 backed by SimpleSSLSocketFactory with the default TLS
	 * context and browser-compatible hostname checks. It then wraps the original client's
	 * connection manager and params in a new DefaultHttpClient. Any exception during setup is
	 * swallowed, and null is returned.
	 */
	private HttpClient sslClient(HttpClient client) {
		DefaultHttpClient client1 = null;
		try {
			// default trust managers: server certificates are verified
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null);
			SSLSocketFactory ssf = new SimpleSSLSocketFactory(ctx);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = client.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", ssf, 443));
			client1 = new DefaultHttpClient(ccm, client.getParams());
		} catch (Exception ex) {
		}
		return client1;
	}

}
