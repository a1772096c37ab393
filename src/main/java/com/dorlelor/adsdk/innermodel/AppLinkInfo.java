/*
 * Carries one app link entry read from JSON: the link, package name, platform, flag and cache
 * duration.
 */
package com.dorlelor.adsdk.innermodel;

import android.text.TextUtils;

import org.json.JSONObject;

public class AppLinkInfo {

    private String cacheDuration;
    private String appLink;
    private String packageName;
    private String clickUrl;
    private String flag;
    private String platform;

    public AppLinkInfo() {

    }

    /**
     * The argument must be a JSONObject, or the cast throws ClassCastException; missing keys give
     * empty strings.
     */
    public AppLinkInfo(Object json) {
        JSONObject data = (JSONObject) json;
        appLink = data.optString("app_link");
        packageName = data.optString("packageName");
        clickUrl = data.optString("pingStart_click_url");
        flag = data.optString("f");
        cacheDuration = data.optString("g");
        platform = data.optString("platform");
    }

    /**
     * A missing or empty "g" value becomes "14400000", and that default is stored back in the
     * field.
     */
    public String getCacheDuration() {
        if (TextUtils.isEmpty(cacheDuration)) {
            cacheDuration = "14400000";
        }
        return cacheDuration;
    }

    /**
     * True only when "f" is exactly the string "1".
     */
    public boolean isFlag() {
        return "1".equals(flag);
    }


    public String getPackageName() {
        return packageName;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getPlatform() {
        return platform;
    }


}
