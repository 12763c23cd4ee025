/*
 * Unchecked exception offering the usual message and cause constructors, each passed straight to
 * RuntimeException.
 */
package cn.com.lannotro.commons.http;

public class StreamCancelException extends RuntimeException {
    public StreamCancelException() {
    }

    public StreamCancelException(String message) {
        super(message);
    }

    public StreamCancelException(String message, Throwable cause) {
        super(message, cause);
    }

    public StreamCancelException(Throwable cause) {
        super(cause);
    }
}
