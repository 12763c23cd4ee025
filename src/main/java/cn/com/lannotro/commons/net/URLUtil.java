package cn.com.lannotro.commons.net;

/**
 * URL helpers.
 */
public class URLUtil {

    /**
     * Joins a base URL and a request uri with exactly one "/" between them.
     */
    public static String joinRequestURI(String base, String uri) {
        if (uri == null || uri.length() == 0) {
            return base;
        }
        if (base == null || base.length() == 0) {
            return uri;
        }
        boolean baseSlash = base.endsWith("/");
        boolean uriSlash = uri.startsWith("/");
        if (baseSlash && uriSlash) {
            return base + uri.substring(1);
        }
        if (!baseSlash && !uriSlash) {
            return base + "/" + uri;
        }
        return base + uri;
    }
}
