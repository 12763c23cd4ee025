/*
 * Turns an error response body into an ErrorResponse; HttpClientBase calls it for replies with
 * status 500.
 */
package cn.com.lannotro.commons.http;

public interface ErrorResponseParser {
    ErrorResponse parse(String response);
}
