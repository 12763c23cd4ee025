package cn.com.lannotro.commons.json;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Reads JSON into objects of a given type.
 */
public interface JsonParser {

    <T> T parse(InputStream is, Type type);

    <T> T parse(String json, Type type);
}
