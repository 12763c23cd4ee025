/*
 * Multipart part read from a caller-supplied stream, with an optional declared size and an
 * optional StreamListener. Without a listener, writeTo leaves the work to InputStreamBody. With
 * one, it copies through HttpStreamHelper.copyStream so the listener gets progress and can cancel
 * through the HttpPost. Unlike the file part, it never calls total and applies no skip size.
 */
package cn.com.lannotro.commons.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.InputStreamBody;

public class HttpInputStreamBody extends InputStreamBody {

    /**
     * Declared byte length; the shorter constructors leave it at 0, which counts as unknown.
     */
    private long size;

    private StreamListener streamListener;

    private HttpPost httpPost;
    public HttpInputStreamBody(InputStream in, String mimeType, String filename) {
        super(in, mimeType, filename);
    }

    public HttpInputStreamBody(InputStream in, String filename) {
        super(in, filename);
    }

    public HttpInputStreamBody(InputStream in, String filename, long size) {
        super(in, filename);
        this.size = size;
    }

    public HttpInputStreamBody(InputStream in, String filename, long size, StreamListener streamListener, HttpPost httpPost) {
        super(in, filename);
        this.size = size;
        this.streamListener = streamListener;
        this.httpPost = httpPost;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {

        if (this.streamListener == null) {
            super.writeTo(out);
        } else {
            InputStream postStream = this.getInputStream();

            InputStream in = new BufferedInputStream(postStream);
            try {
                HttpStreamHelper.copyStream(in, out, this.httpPost, this.streamListener);
            } finally {
                // Closing the buffered wrapper also closes the caller's stream, so that stream
                // cannot be reused after writing.
                IOUtils.closeQuietly(in);
            }
        }
    }

    @Override
    public long getContentLength() {
        // Any size not above zero reports -1, meaning the length is unknown: 0 gives -1, and 2048
        // gives 2048.
        return size > 0 ? size : -1;
    }
}
