/*
 * Unchecked exception that pairs a message and optional cause with an int status code, which
 * callers read through getStatusCode.
 */
package cn.com.lannotro.swiftmedia.sdk.exception;

public class ScmsClientException extends RuntimeException {
    /**
     * Stays 0 when built through a constructor without a statusCode argument, such as the
     * no-argument, message-only or cause-only forms.
     */
    private int statusCode;

    public ScmsClientException() {
        super();
    }

    public ScmsClientException(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    public ScmsClientException(int statusCode, String s) {
        super(s);
        this.statusCode = statusCode;
    }

    /**
     * The only two-argument form without a code, so statusCode remains 0 here.
     */
    public ScmsClientException(String s, Throwable t) {
        super(s, t);
    }

    public ScmsClientException(int statusCode, Throwable throwable) {
        super(throwable);
        this.statusCode = statusCode;
    }

    public ScmsClientException(int statusCode, String s, Throwable throwable) {
        super(s, throwable);
        this.statusCode = statusCode;
    }

    public ScmsClientException(String s) {
        super(s);
    }

    public ScmsClientException(Throwable throwable) {
        super(throwable);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
