/*
 * Pairs a numeric error code with its message, and BaseRuntimeException reads both values from it.
 */
package cn.com.lannotro.commons.exception;

public interface ErrorCode {
    public int getErrorCode();
    public String getMessage();
}
