/*
 * A plain map from header name to header value.
 */
package cn.com.lannotro.commons.http;

import java.util.HashMap;

public class HttpHeaders extends HashMap<String, String> {
}
