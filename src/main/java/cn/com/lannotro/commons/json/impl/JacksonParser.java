/*
 * Adapts one ObjectMapper, built once and reused by both methods, to the JsonParser interface;
 * each call turns the reflect Type into a Jackson JavaType, so generic targets such as a List of a
 * class keep their element type.
 */
package cn.com.lannotro.commons.json.impl;

import cn.com.lannotro.commons.json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JsonParser on Jackson. Unknown properties are ignored.
 */
public class JacksonParser implements JsonParser {
    private final ObjectMapper mapper;

    public JacksonParser() {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public <T> T parse(InputStream is, Type type) {
        try {
            return mapper.readValue(is, mapper.getTypeFactory().constructType(type));
        } catch (IOException e) {
            // Jackson's read and mapping failures are IOExceptions; they leave unchecked, so
            // JsonParser callers need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public <T> T parse(String json, Type type) {
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructType(type));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
