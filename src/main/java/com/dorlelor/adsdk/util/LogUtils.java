package com.dorlelor.adsdk.util;

import android.util.Log;

import com.dorlelor.adsdk.a.AdSettings;

public class LogUtils {

    public static String getTag(Class<?> cls) {
        return "AdSdk_" + cls.getSimpleName();
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (AdSettings.isDebugMode()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(Exception ex, String tag) {
        Log.w(tag, ex.toString());
    }
}
