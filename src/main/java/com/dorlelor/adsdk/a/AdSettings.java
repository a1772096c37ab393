/*
 * Static SDK settings backed by PreferenceUtils. Ad timeout, service period and service delay are
 * cached in nullable Long fields: the first getter call reads the preference with a default, and
 * each setter writes the preference only when the value differs from the cache. The report flag
 * and the last request time are read from preferences on every call. Debug mode is kept in memory,
 * and isDebugMode returns only that field, which starts out false.
 */
package com.dorlelor.adsdk.a;

import android.content.Context;

import com.dorlelor.adsdk.util.PreferenceUtils;

/**
 * settings for AdSDK
 */
public class AdSettings {
    private static boolean debugMode = false;

    /**
     * Null means the value has not yet been read from preferences.
     */
    private static Long adTimeout = null;

    private static Long serviceDelayTime = null;
    private static Long servicePeriod = null;


    public static boolean isAdReportEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, "ps_ad_report", false);
    }

    public static void setAdReportEnabled(Context context, boolean enabled) {
        PreferenceUtils.putBoolean(context, "ps_ad_report", enabled);
    }

    /**
     * The SDK's server base: the system property adsdk.server, by default the SDK's own server.
     */
    public static String getServer() {
        return System.getProperty("adsdk.server", "https://api.dorlelor.com");
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static long getAdTimeout(Context context) {
        if (adTimeout == null) {
            // Defaults to 6000 when nothing is stored; the result stays cached for the rest of the
            // process.
            adTimeout = PreferenceUtils.getLong(context, "ps_ad_timeout", 6000L);
        }
        return adTimeout;
    }

    public static void setAdTimeout(Context cxt, long time) {
        // The null check comes first because comparing a null Long with a long would unbox it and
        // throw.
        if (adTimeout == null || adTimeout != time) {
            adTimeout = time;
            PreferenceUtils.putLong(cxt, "ps_ad_timeout", time);
        }
    }

    public static void setDebugMode(Context context, boolean debug) {
        // Writes only on a change, so calling it again with the current value does not touch
        // preferences.
        if (debugMode != debug) {
            debugMode = debug;
            PreferenceUtils.putBoolean(context, "ps_ad_debug", debug);
        }
    }


    public static long getServicePeriod(Context context) {
        if (servicePeriod == null) {
            // The default is 3*60*60*1000 = 10,800,000.
            servicePeriod = PreferenceUtils.getLong(context, "ps_service_period", 3 * 60 * 60 * 1000L);
        }
        return servicePeriod;
    }

    public static void setServicePeriod(Context context, long servicePeriod) {
        if (AdSettings.servicePeriod == null || AdSettings.servicePeriod != servicePeriod) {
            AdSettings.servicePeriod = servicePeriod;
            PreferenceUtils.putLong(context, "ps_service_period", servicePeriod);
        }
    }

    public static long getServiceDelayTime(Context context) {
        if (serviceDelayTime == null) {
            serviceDelayTime = PreferenceUtils.getLong(context, "ps_service_delay_time", 6 * 1000L);
        }
        return serviceDelayTime;
    }

    public static void setServiceDelayTime(Context context, long delayTime) {
        if (serviceDelayTime == null || serviceDelayTime != delayTime) {
            serviceDelayTime = delayTime;
            PreferenceUtils.putLong(context, "ps_service_delay_time", delayTime);
        }
    }

    public static long getLastRequest(Context context) {
        // Returns 0 when no request time has been stored.
        return PreferenceUtils.getLong(context, "ps_last_request", 0L);
    }

    public static void setLastRequest(Context context, long time) {
        PreferenceUtils.putLong(context, "ps_last_request", time);
    }
}
