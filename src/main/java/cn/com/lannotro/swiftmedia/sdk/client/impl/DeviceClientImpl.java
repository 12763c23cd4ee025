/*
 * Turns each device operation into an HTTP request against a fixed relative path on the configured
 * server. Either constructor builds one HttpClientDefault that reads JSON bodies and JSON errors
 * through a single Jackson parser, plus one header set that every later request reuses.
 * Registration, rename and delete post form-style parameters and return or drop the plain response
 * text, while the device list is fetched and decoded into a typed list. Callers pick the
 * constructor by whether they hold an auth token.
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
import cn.com.lannotro.swiftmedia.sdk.client.DeviceClient;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.Device;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Device specific methods for ConvSwiftMedia service.
 */
public class DeviceClientImpl implements DeviceClient {

    /**
     * Built once in the constructor and passed unchanged to every request; only the token
     * constructor adds X-Auth-Token.
     */
    private HttpHeaders      headers;
    private HttpClient client;

    public DeviceClientImpl(String serverUrl, String token, String userAgent, int maxConnectionPerRoute,
                            int maxTotalConnection) {
        // A null or empty token fails here with code 101110 before any client is built, so an
        // instance made by this constructor always sends a token header.
        if (StringUtils.isEmpty(token)) {
            throw new ScmsClientException(101110);
        }

        JsonParser jsonParser = new JacksonParser();

        // The error parser is fixed at construction and the success parser is set right after;
        // both share the one parser instance.
        client = new HttpClientDefault(serverUrl, new JsonErrorResponseParser(jsonParser));
        client.setResponseParse(new JsonResponseParser(jsonParser));
        // Pool limits come straight from the factory arguments, per route and in total.
        client.setMaxConnections(maxConnectionPerRoute, maxTotalConnection);

        headers = new HttpHeaders();
        headers.put("Connection", "Close");
        headers.put("Cache", "No-Cache");
        headers.put("X-User-Agent", userAgent);
        headers.put("X-Auth-Token", token);
    }

    /**
     * Client for anonymous users, without auth token.
     */
    public DeviceClientImpl(String serverUrl, String userAgent, int maxConnectionPerRoute,
                            int maxTotalConnection) {

        // Same setup as the token constructor, but with no token check and no auth header.
        JsonParser jsonParser = new JacksonParser();

        client = new HttpClientDefault(serverUrl, new JsonErrorResponseParser(jsonParser));
        client.setResponseParse(new JsonResponseParser(jsonParser));
        client.setMaxConnections(maxConnectionPerRoute, maxTotalConnection);

        headers = new HttpHeaders();
        headers.put("Connection", "Close");
        headers.put("Cache", "No-Cache");
        headers.put("X-User-Agent", userAgent);
    }




    @Override
    public String registerDevice(String clientId, String deviceType){
        HttpParams params = new HttpParams();
        // Each parameter value is passed as a one-element array.
        params.putParam("client_id", new String[]{clientId});
        params.putParam("device_type", new String[]{deviceType});

        // The response body is returned as text, which the interface treats as the device ID.
        return client.postGetText(REGISTERED_DEVICE, headers, params);
    }

    @Override
    public String registerDevice(String clientId, String deviceType, String equipmentName, String mac){
        HttpParams params = new HttpParams();
        params.putParam("client_id", new String[]{clientId});
        params.putParam("device_type", new String[]{deviceType});
        params.putParam("equipment_name", new String[]{equipmentName});
        params.putParam("mac", new String[]{mac});

        // Writes each submitted value to the Android info log under the tag registerDevice.
        Log.i("registerDevice", "client_id "+clientId);
        Log.i("registerDevice", "device_type "+deviceType);
        Log.i("registerDevice", "equipment_name "+equipmentName);
        Log.i("registerDevice", "mac "+mac);

        return  client.postGetText(REGISTERED_DEVICE, headers, params);
    }

    @Override
    public String registerDeviceForAnonymityUser(String clientId, String deviceType){
        HttpParams params = new HttpParams();
        params.putParam("client_id", new String[]{clientId});
        params.putParam("device_type", new String[]{deviceType});

        // Posts the same two parameters as the short registerDevice, but to the anonymity path.
        return client.postGetText(ANONYMITY_REGISTERED_DEVICE, headers, params);
    }




    @Override
    public List<Device> getMyDevices(){

        // The anonymous TypeReference subclass keeps the generic List<Device> type, so the JSON
        // decodes into Device elements rather than raw maps.
        Type type = new TypeReference<List<Device>>() {
        }.getType();

        // No query parameters are sent, so the request carries only the headers.
        HttpParams params = new HttpParams();

        return client.getEntity(MY_DEVICES, headers, params,type);
    }

    @Override
    public void rename(long deviceId,String newName){
        HttpParams params = new HttpParams();
        // The device ID goes out as a one-element long array.
        params.putParam("device_id", new long[]{deviceId});
        params.putParam("new_name", new String[]{newName});

        // The response text is ignored, so nothing is returned to the caller.
        client.postGetText(RENAME_DEVICE, headers, params);
    }

    @Override
    public void delete(long deviceId){
        HttpParams params = new HttpParams();
        params.putParam("device_id", new long[]{deviceId});

        client.postGetText(DELETE_DEVICE, headers, params);
    }

    /**
     * Relative paths handed to the client together with the server URL given at construction.
     */
    private static final String REGISTERED_DEVICE                     = "/1/devices";
    private static final String MY_DEVICES                     = "/1/device/my_devices";
    private static final String RENAME_DEVICE                     = "/1/device/rename";
    private static final String DELETE_DEVICE                     = "/1/device/delete";
    private static final String ANONYMITY_REGISTERED_DEVICE                     = "/1/anonymity/devices";
}
