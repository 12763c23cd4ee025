/*
 * Part of the stand-in backend server (see StubServer): an error it answers with status 500 and
 * {"code":..,"message":".."}.
 */
package stubs.server;

class StubError extends RuntimeException {
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;
    /** Wrong account or password, the code the app keeps as LOGIN_ACCOUNT_PSW_ERROR. */
    static final int LOGIN_FAILED = 500;
    static final int TOKEN_INVALID = 101110;
    static final int SEARCH_KEYWORD_INVALID = 101120;
    static final int WRONG_PASSWORD = 101130;
    static final int PURCHASE_REQUIRED = 102001;
    static final int ORDER_STATE = 102002;
    static final int PAYMENT_REFUSED = 102003;
    static final int DRM_REFUSED = 103001;
    static final int SMS_CODE_INVALID = 104001;
    static final int NUMBER_INVALID = 104002;
    static final int NUMBER_REGISTERED = 104003;

    final int code;

    StubError(int code, String message) {
        super(message);
        this.code = code;
    }
}
