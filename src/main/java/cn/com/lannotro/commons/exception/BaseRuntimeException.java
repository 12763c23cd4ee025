/*
 * A runtime exception that carries an integer status code along with its message and cause. The
 * code comes either from the caller or from an ErrorCode's code and message. It is 0 unless a
 * constructor sets it, and getStatusCode reads it back.
 */
package cn.com.lannotro.commons.exception;

public class BaseRuntimeException extends RuntimeException {
    private int statusCode = 0;

    /**
     * Only the code is set here, so both the message and the cause stay null.
     */
    public BaseRuntimeException(int statusCode) {
        this.statusCode = statusCode;
    }

    public BaseRuntimeException(ErrorCode err){
        super(err.getMessage());
        this.statusCode = err.getErrorCode();
    }

    public BaseRuntimeException(ErrorCode err,Throwable t){
        super(err.getMessage(), t);
        this.statusCode = err.getErrorCode();
    }

    public BaseRuntimeException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public BaseRuntimeException(int statusCode, String message, Throwable t) {
        super(message, t);
        this.statusCode = statusCode;
    }

    public BaseRuntimeException(int statusCode, Throwable cause) {
        super(cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
