/*
 * Shared constants for HTTP work, grouped into nested interfaces: header names and header values,
 * standard response statuses, and client-side error codes.
 */
package cn.com.lannotro.commons.http;

public interface HttpConstants {

    /**
     * Holds header names alongside a few header values, such as Close and
     * application/octet-stream.
     */
    public interface KEYS {

        public static final String AUTHORIZATION = "Authorization";

        public static final String NO_CACHE = "No-Cache";

        public static final String CACHE = "Cache";

        public static final String CONNECTION = "Connection";

        public static final String CONNECTION_CLOSE = "Close";

        public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

        public static final String CONTENT_LENGTH = "Content-Length";

        public static final String USER_AGENT = "User-Agent";
    }

    public interface VALUES {

        public static final String NO_CACHE = "No-Cache";


        public static final String CONNECTION_CLOSE = "Close";

    }

    public interface STATUS {

        /**
         * Standard HTTP success and internal server error codes.
         */
        public static final int STATUS_SUCCESS = 200;
        public static final int STATUS_ERROR = 500;
    }

    public interface CLINT_ERROR_STATUS {

        /**
         * These codes lie above the HTTP status range, and both parse and request failures use
         * 700, so the number alone does not tell them apart.
         */
        public static final int PARSE_RESPONSE_ERROR = 700;
        public static final int REQUEST_ERROR = 700;

    }
}
