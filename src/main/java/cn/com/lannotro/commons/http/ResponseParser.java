/*
 * Turns a response, given as a stream or as text, into an object of the requested Type.
 */
package cn.com.lannotro.commons.http;

import java.io.InputStream;
import java.lang.reflect.Type;

public interface ResponseParser {

    <T> T parse(Type resultType, InputStream is);

    <T> T parse(Type resultType, String resultData);

}
