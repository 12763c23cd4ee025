/*
 * Multipart file part that streams the file itself when given a StreamListener, so it can report
 * progress, start from an offset and stop on cancel. Without a listener, writeTo leaves the work
 * to FileBody. With one, writeTo announces the full file length through total, skips getSkipSize
 * bytes, then hands the rest to HttpStreamHelper.copyStream with the HttpPost so that a cancel can
 * abort the request.
 */
package cn.com.lannotro.commons.http;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;

public class HttpFileBody extends FileBody {
    private StreamListener streamListener;
    private HttpPost httpPost;

    public HttpFileBody(File file, String filename, String mimeType, String charset) {
        super(file, filename, mimeType, charset);
    }

    public HttpFileBody(File file, String mimeType, String charset) {
        super(file, mimeType, charset);
    }

    public HttpFileBody(File file, String mimeType) {
        super(file, mimeType);
    }

    public HttpFileBody(File file) {
        super(file);
    }

    public HttpFileBody(File file, StreamListener streamListener, HttpPost httpPost) {
        super(file);
        this.streamListener = streamListener;
        this.httpPost = httpPost;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {

        if (this.streamListener == null) {
            super.writeTo(out);
        } else {
            File postFile = this.getFile();
            InputStream in = new BufferedInputStream(new FileInputStream(postFile));
            try {
                // total always gets the whole file length, while transfer counts only the bytes
                // sent after the skip: a 1000-byte file with skip size 400 reports total 1000 and
                // transfer values up to 600.
                this.streamListener.total(postFile.length());
                long skipSize = this.streamListener.getSkipSize();
                if (skipSize > 0) {
                    in.skip(skipSize);
                }
                HttpStreamHelper.copyStream(in, out, this.httpPost, this.streamListener);
            } finally {
                // The file stream is closed whether the copy finishes, is cancelled or throws.
                IOUtils.closeQuietly(in);
            }
        }
    }
}
