/*
 * Collects request parameters in three separate groups: text name-value pairs, named files, and
 * named HttpParamStream entries. Each put method creates its collection on first use. The getters
 * return those same collections, or null for a group whose put method was never called.
 */
package cn.com.lannotro.commons.http;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpParams {
    private Map<String, File> fileParams;
    private Map<String, HttpParamStream> inputStreamParams;
    private List<BasicNameValuePair> params;

    /**
     * 添加请求普通参数
     */
    public void putParam(String name, String... value) {
        // Each non-empty value becomes its own pair under the same name, so putParam("a", "1", "",
        // "2") adds a=1 and a=2; the list is created even when nothing is added.
        if (params == null) {
            params = new ArrayList<BasicNameValuePair>();
        }

        if ((value != null) && (value.length > 0)) {
            for (String v : value) {
                if (StringUtils.isEmpty(v)) {
                    continue;
                }

                params.add(new BasicNameValuePair(name, v));
            }
        }
    }

    /**
     * 添加请求普通参数
     */
    public void putParam(String name, long... value) {
        if (params == null) {
            params = new ArrayList<BasicNameValuePair>();
        }

        // Unlike the String version, every number is kept, zero included: putParam("id", 0L, 7L)
        // adds id=0 and id=7.
        if ((value != null) && (value.length > 0)) {
            for (long v : value) {
                params.add(new BasicNameValuePair(name, String.valueOf(v)));
            }
        }
    }

    /**
     * 添加请求二进制参数
     */
    public void putFileParam(String name, File file) {
        if (fileParams == null) {
            fileParams = new HashMap<String, File>();
        }

        // A repeated name replaces the earlier file, and a null file is ignored, though the map is
        // still created.
        if (file != null) {
            fileParams.put(name, file);
        }
    }

    /**
     * 添加请求二进制参数
     */
    public void putInputStreamParam(String name, HttpParamStream httpParamStream) {
        if (inputStreamParams == null) {
            inputStreamParams = new HashMap<String, HttpParamStream>();
        }

        // The same rules as for files apply: the last entry for a name wins, and null is skipped.
        if (httpParamStream != null) {
            inputStreamParams.put(name, httpParamStream);
        }
    }

    public List<BasicNameValuePair> getParams() {
        return params;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public Map<String, HttpParamStream> getInputStreamParams() {
        return inputStreamParams;
    }
}
