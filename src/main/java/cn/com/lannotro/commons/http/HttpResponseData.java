/*
 * Wraps a response body stream; getStream returns it as is, and getResponseData reads it into a
 * string through StreamUtil.
 */
package cn.com.lannotro.commons.http;

import cn.com.lannotro.commons.stream.StreamUtil;

import java.io.InputStream;

public class HttpResponseData {
    private InputStream is;
    private String responseData;

    public HttpResponseData(InputStream is) {
        this.is = is;
    }

    public InputStream getStream() {
        return is;
    }

    public String getResponseData() {
        return StreamUtil.streamToString(is);
    }
}
