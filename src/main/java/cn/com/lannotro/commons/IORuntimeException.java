package cn.com.lannotro.commons;

/**
 * Unchecked wrapper of an IOException, so stream helpers need not declare it.
 */
public class IORuntimeException extends RuntimeException {

    public IORuntimeException(String message) {
        super(message);
    }

    public IORuntimeException(Throwable cause) {
        super(cause);
    }
}
