package com.dorlelor.adsdk;

import android.content.Context;

import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.track.ImpressionTracker;
import com.dorlelor.adsdk.util.AdIdUtils;

/**
 * The SDK's init.
 */
public class AdSdk {

    public static void init(Context context, String publisherId) {
        AdShowRecord.setPublisherId(context, publisherId);
        AdIdUtils.fetchAdvertisingId(context);
        if (ImpressionTracker.isDailyReportDue(context)) {
            ImpressionTracker.uploadInstalledApps(context, publisherId);
        }
    }
}
