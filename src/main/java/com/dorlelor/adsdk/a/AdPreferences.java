/*
 * Persists SDK state through PreferenceUtils: advertising id, user agent, last report time, a
 * first-init flag, generic string and long values, and a set of failed reports. The advertising
 * id, user agent and report time are also cached in static fields. Getters fill the cache from
 * storage when it is empty, and setters update it and write only when the value changes.
 */
package com.dorlelor.adsdk.a;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.util.PreferenceUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared preference for AdSDK
 */
public class AdPreferences {
    private static String advertisingId = null;
    private static Long lastReportTime = null;
    private static String userAgent = null;

    public static void setKeyAdvertisingId(Context context, String adId) {
        // The write is skipped only when the cached id equals the new one, so the first call after
        // startup always writes.
        if (advertisingId == null || !TextUtils.equals(advertisingId, adId)) {
            advertisingId = adId;
            PreferenceUtils.putString(context, "key_advertising_id", adId);
        }
    }


    public static void setKeyUserAgent(Context context, String userAgent) {
        // An empty cached agent always triggers a write, even when the new value is also empty.
        if (TextUtils.isEmpty(AdPreferences.userAgent) || !TextUtils.equals(AdPreferences.userAgent, userAgent)) {
            AdPreferences.userAgent = userAgent;
            PreferenceUtils.putString(context, "key_user_agent", userAgent);
        }
    }

    public static String getUserAgent(Context context) {
        // An empty cache, including an empty stored value, causes a fresh read on every call.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = PreferenceUtils.getString(context, "key_user_agent", "");
        }
        return userAgent;
    }


    public static void setFirstInitSdk(Context context, boolean initialized) {
        PreferenceUtils.putBoolean(context, "key_first_init_sdk", initialized);
    }

    public static boolean isFirstInitSdk(Context context) {
        return PreferenceUtils.getBoolean(context, "key_first_init_sdk", false);
    }

    public static String getString(Context context, String key) {
        return PreferenceUtils.getString(context, key, "");
    }

    public static long getLong(Context context, String key) {
        return PreferenceUtils.getLong(context, key, 0L);
    }

    public static void saveString(Context context, String key, String value) {
        // The stored value is compared before writing, so saving "" for an absent key skips the
        // write because absent reads as "".
        if (!getString(context, key).equals(value)) {
            PreferenceUtils.putString(context, key, value);
        }
    }

    public static void saveLong(Context context, String key, long value) {
        // Absent keys read as 0, so saving 0 for a new key writes nothing.
        if (getLong(context, key) != value) {
            PreferenceUtils.putLong(context, key, value);
        }
    }

    public static long getLastReportTime(Context cxt) {
        // A null cache means not yet loaded, and 0 means no time was stored.
        if (lastReportTime == null) {
            lastReportTime = PreferenceUtils.getLong(cxt, "key_last_report_time", 0L);
        }
        return lastReportTime;
    }

    public static void setLastReportTime(Context context, long time) {
        if (lastReportTime == null || lastReportTime != time) {
            lastReportTime = time;
            PreferenceUtils.putLong(context, "key_last_report_time", time);
        }

    }

    public static String getAdvertisingId(Context context) {
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = PreferenceUtils.getString(context, "key_advertising_id", "");
        }
        return advertisingId;
    }

    public static Set<String> getUnsuccessReports(Context context) {
        return PreferenceUtils.getStringSet(context, "key_unsuccess_report");
    }


    public static void saveUnsuccessReport(Context context,long time,String reportUrl) {
        // Each entry is encoded as time, "#", URL; time 1500 and URL "r" give "1500#r", and
        // identical pairs collapse to one set entry.
        PreferenceUtils.addToStringSet(context, "key_unsuccess_report", time + "#" + reportUrl);
    }

    public static void removeUnsuccessReport(Context context,long time,String reportUrl) {
        Set<String> unsucessReport = getUnsuccessReports(context);
        if (unsucessReport != null) {
            // Removal needs the same time and URL used when saving.
            String reportStr = time + "#" + reportUrl;
            if (unsucessReport.contains(reportStr)) {
                // The removal is done on a copy, so the set returned by the read is never
                // modified.
                Set<String> reports = new HashSet<>(unsucessReport);
                reports.remove(reportStr);
                PreferenceUtils.putStringSet(context, "key_unsuccess_report", reports);
            }
        }
    }

}
