/*
 * Copies a stream in 4096-byte chunks, reporting cumulative progress and checking for cancellation
 * before every read.
 */
package cn.com.lannotro.commons.http;

import cn.com.lannotro.commons.IORuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpPost;

public class HttpStreamHelper {

    private static final int BYTE_BUFFER_SIZE = 4096;

    /**
     * streamListener must be non-null because it is called on every pass; a cancel aborts httpPost
     * and returns quietly without an exception. If each read fills the buffer, 10000 bytes go out
     * as 4096, 4096 and 1808, and transfer receives 4096, 8192 and 10000.
     */
    public static void copyStream(final InputStream is, final OutputStream out, HttpPost httpPost, StreamListener streamListener) {

        if ((is == null) || (out == null)) {
            return;
        }

        byte[] buffer = new byte[BYTE_BUFFER_SIZE];
        long process = 0;
        int len;
        try {
            while (true) {

                if (streamListener.isCancel()) {
                    httpPost.abort();
                    break;
                }

                len = is.read(buffer);

                if (len > 0) {
                    out.write(buffer, 0, len);

                    // Flushing each chunk pushes it out before transfer reports it as sent.
                    out.flush();
                    process += len;

                    streamListener.transfer(process);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            // I/O failures are rethrown as the unchecked IORuntimeException, so callers need not
            // declare IOException.
            throw new IORuntimeException(e);
        }
    }
}
