package cn.com.lannotro.commons.http;

import java.io.InputStream;

/**
 * A stream sent as a multipart part, with its size.
 */
public class HttpParamStream {
    private InputStream inputStream;
    private long size;

    public HttpParamStream(InputStream inputStream, long size) {
        this.inputStream = inputStream;
        this.size = size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getSize() {
        return size;
    }
}
