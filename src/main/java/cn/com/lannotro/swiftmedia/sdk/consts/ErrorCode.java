/*
 * Integer status codes held as implicit public static final constants: client failures use
 * 100001–100005, and server-reported errors use the 1011xx range.
 */
package cn.com.lannotro.swiftmedia.sdk.consts;

public interface ErrorCode {
    // Sdk Error
    int CLIENT_SDK_EXCEPTION = 100001;
    int REQUEST_EXCEPTION = 100002;
    int DESERIALIZE_EXCEPTION = 100003;
    int SERVER_ERROR_EXCEPTION = 100004;
    int STREAM_CANCEL_EXCEPTION = 100005;

    // Server Error
    int TOKEN_INVALID_EXCEPTION = 101110;
    int SEARCH_KEYWORD_INVALID = 101120;
}
