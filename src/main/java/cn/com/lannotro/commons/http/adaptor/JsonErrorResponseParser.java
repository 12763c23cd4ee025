package cn.com.lannotro.commons.http.adaptor;

import cn.com.lannotro.commons.http.ErrorResponse;
import cn.com.lannotro.commons.http.ErrorResponseParser;
import cn.com.lannotro.commons.json.JsonParser;

import java.util.Map;

/**
 * Reads an error body {"code":..,"message":".."}; a body of another form gives code 500 and the
 * body itself as the message.
 */
public class JsonErrorResponseParser implements ErrorResponseParser {
    private final JsonParser parser;

    public JsonErrorResponseParser(JsonParser parser) {
        this.parser = parser;
    }

    @Override
    public ErrorResponse parse(String response) {
        try {
            Map<?, ?> map = parser.parse(response, Map.class);
            Object code = map.get("code");
            Object message = map.get("message");
            if (code instanceof Number && message != null) {
                return new ErrorResponse(((Number) code).intValue(), message.toString());
            }
        } catch (RuntimeException e) {
            // not JSON: fall back to the raw body
        }
        return new ErrorResponse(500, response);
    }
}
