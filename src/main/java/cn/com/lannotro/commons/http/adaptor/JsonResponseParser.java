/*
 * Converts an HTTP response body, given as a stream or as text, into an object of the requested
 * type with the injected JsonParser. Any runtime failure of that parser becomes an
 * HttpClientException with the parse-response status.
 */
package cn.com.lannotro.commons.http.adaptor;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.commons.http.HttpConstants;
import cn.com.lannotro.commons.http.ResponseParser;
import cn.com.lannotro.commons.json.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;

/**
 * ResponseParser reading JSON bodies. The stream is always closed, so the connection goes back
 * to the pool.
 */
public class JsonResponseParser implements ResponseParser {
    private final JsonParser parser;

    public JsonResponseParser(JsonParser parser) {
        this.parser = parser;
    }

    @Override
    public <T> T parse(Type resultType, InputStream is) {
        try {
            return parser.parse(is, resultType);
        } catch (RuntimeException e) {
            // JacksonParser reports malformed JSON as IllegalArgumentException, so this catch is
            // where it becomes a client error.
            throw new HttpClientException(HttpConstants.CLINT_ERROR_STATUS.PARSE_RESPONSE_ERROR, e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    public <T> T parse(Type resultType, String resultData) {
        try {
            return parser.parse(resultData, resultType);
        } catch (RuntimeException e) {
            throw new HttpClientException(HttpConstants.CLINT_ERROR_STATUS.PARSE_RESPONSE_ERROR, e);
        }
    }
}
