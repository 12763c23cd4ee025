package cn.com.lannotro.commons.http;

/**
 * Code and message of an error answer, as an ErrorResponseParser reads them.
 */
public class ErrorResponse {
    private int code;
    private String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
