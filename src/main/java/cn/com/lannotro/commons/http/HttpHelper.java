/*
 * Static helpers that append query strings to URLs, build query strings from name-value pairs, and
 * set a servlet response's length.
 */
package cn.com.lannotro.commons.http;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {

    /**
     * 设置响应内容长度
     */
    public static void setResponseContentLength(HttpServletResponse response, long contentLength) {
        if (response == null) {
            return;
        }

        // setContentLength takes an int, so larger lengths are written as header text instead:
        // 3000000000 becomes Content-Length: 3000000000.
        if (contentLength <= Integer.MAX_VALUE) {
            response.setContentLength((int)contentLength);
        } else {
            response.setHeader("Content-Length", Long.toString(contentLength));
        }
    }

    /**
     *
     * HTTP格式参数追加
     */
    public static String appendParams(String url, String params) {

        // A null or empty url, or empty params, returns url unchanged.
        if ((StringUtils.isEmpty(url)) || (StringUtils.isEmpty(params))) {
            return url;
        }

        // The params go after a single '?'; a url that already has a query gets '&' instead.
        if (!url.endsWith("?") && !url.endsWith("&")) {
            url += url.contains("?") ? "&" : "?";
        }

        url += params;

        return url;
    }

    public static String mapToQueryString(List<BasicNameValuePair> params) {

        String paramStr;

        // A null or empty list yields an empty string.
        if ((params == null) || (params.size() <= 0)) {
            paramStr = "";
        } else {
            int i = 0;
            int size = params.size();

            StringBuilder sb = new StringBuilder();
            for (BasicNameValuePair pair : params) {
                String key = pair.getName();
                String value = pair.getValue();

                if (StringUtils.isNotEmpty(key)) {
                    // Names and values are form-encoded with the platform default charset, so a
                    // value of a b becomes a+b.
                    key = URLEncoder.encode(key);
                    value = URLEncoder.encode(value);

                    sb.append(key).append("=").append(value);
                }


                // The index check puts & between entries but not after the last one: [a=1, b=2]
                // gives a=1&b=2.
                if (i != (size - 1)) {
                    sb.append("&");
                }
                i++;
            }

            paramStr = sb.toString();
        }

        return paramStr;
    }
}
