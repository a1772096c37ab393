package com.dorlelor.adsdk.util;

public class UrlUtils {

    /**
     * Appends key=value, the value url-encoded. A key that does not start with '&' gets the
     * separator it needs: none at the start or after '?' or '&', '&' once a query has begun,
     * else '?'.
     */
    public static void appendParam(StringBuilder builder, String key, String value) {
        if (!key.startsWith("&") && builder.length() > 0) {
            char last = builder.charAt(builder.length() - 1);
            if (last != '?' && last != '&') {
                builder.append(builder.indexOf("?") >= 0 ? '&' : '?');
            }
        }
        builder.append(key).append('=').append(EncodeUtils.encode(value));
    }
}
