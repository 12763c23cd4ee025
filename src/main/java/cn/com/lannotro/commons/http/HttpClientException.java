/*
 * Unchecked exception that can carry an HTTP or client-side status code alongside the usual
 * message and cause. Constructors that take an int code store it in statusCode; the others leave
 * it at the default of 0.
 */
package cn.com.lannotro.commons.http;

public class HttpClientException extends RuntimeException {
    private int statusCode;

    public HttpClientException() {
    }

    public HttpClientException(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    public HttpClientException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpClientException(int statusCode, String message, Throwable t) {
        super(message, t);
        this.statusCode = statusCode;
    }

    public HttpClientException(int statusCode, Throwable object) {
        super(object);
        this.statusCode = statusCode;
    }

    public HttpClientException(String message) {
        super(message);
    }

    public HttpClientException(String message, Throwable t) {
        super(message, t);
    }

    public HttpClientException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns 0 when the exception was built without a code, so callers cannot tell that apart
     * from an explicit 0.
     */
    public int getStatusCode() {
        return this.statusCode;
    }
}
