package com.dorlelor.adsdk.util;

import android.text.TextUtils;

public class UrlChecker {
    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String PLAY_DETAILS = "play.google.com/store/apps/details?id=";

    public static boolean isUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * A direct link opens the store page itself, with no redirect to follow.
     */
    public static boolean isDirectLink(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("market://") || url.contains(PLAY_DETAILS));
    }

    /**
     * Turns a store web link into the store's own market:// link; other links stay as they are.
     */
    public static String normalize(String url) {
        if (!TextUtils.isEmpty(url) && url.contains(PLAY_DETAILS)) {
            return MARKET_DETAILS + url.substring(url.indexOf(PLAY_DETAILS) + PLAY_DETAILS.length());
        }
        return url;
    }

    public static String getPackageUrl(String packageName) {
        return MARKET_DETAILS + packageName;
    }
}
