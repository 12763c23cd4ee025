/*
 * Calls a device-management HTTP API with one header set that carries the auth token and user
 * agent. The constructor rejects an empty token, builds the HTTP client with Jackson-based
 * response and error parsers and connection limits, and prepares the headers that every call
 * reuses. Rename and delete post id parameters and ignore the reply text; the listing call asks
 * the client to decode the response into a list.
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
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyDeviceClientImpl implements MyDeviceClient {
    private HttpClient client;
    private HttpHeaders headers;

    public MyDeviceClientImpl(String baseUrl, String authToken, String agent,
            int maxPerRoute, int maxTotal) {
        // StringUtils.isEmpty is true for both null and "", so either value throws
        // ScmsClientException with code 101110 before any client is built.
        if (StringUtils.isEmpty(authToken) == true) {
            throw new ScmsClientException(101110);
        }

        JsonParser jParser = new JacksonParser();
        client = new HttpClientDefault(baseUrl,
                new JsonErrorResponseParser(jParser));
        client.setResponseParse(new JsonResponseParser(jParser));
        client.setMaxConnections(maxPerRoute, maxTotal);

        headers = new HttpHeaders();
        headers.put("Connection", "Close");
        headers.put("Cache", "No-Cache");
        headers.put("X-User-Agent", agent);
        headers.put("X-Auth-Token", authToken);
    }

    @Override
    public void renameDevice(long deviceId, String newDeviceName) {
        HttpParams params = new HttpParams();
        // Values are passed as one-element arrays, the form putParam takes here.
        params.putParam("device_id", new long[] { deviceId });
        params.putParam("new_name", new String[] { newDeviceName });

        // The returned text is not used.
        client.postGetText("/1/device/rename", headers, params);
    }

    @Override
    public void deleteDevice(long deviceId) {
        HttpParams params = new HttpParams();
        params.putParam("device_id", new long[] { deviceId });

        client.postGetText("/1/device/delete", headers, params);
    }

    @Override
    public List<MyDevice> getMyDevices() {
        // The anonymous TypeReference subclass keeps the generic List<MyDevice> type for
        // getEntity; the cast back to a list is unchecked.
        Type type = new TypeReference<List<MyDevice>>() {
        }.getType();
        List<MyDevice> myDevices = (List<MyDevice>) client.getEntity(
                "/1/device/my_devices", headers, new HttpParams(), type);
        return myDevices;
    }

}
