/*
 * Stores ad display bookkeeping in preferences. Two show histories, "last_show_ad" and
 * "video_last_show_ad", are strings of ids, each followed by '#'. They are appended to one id at a
 * time and reset to empty. Per-video config, date and index live under keys built by putting the
 * given id before a fixed suffix. Slot and publisher ids are cached in static fields, loaded from
 * preferences on first read, and persisted by setters only when they change.
 */
package com.dorlelor.adsdk.a;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.innermodel.VideoConfig;
import com.dorlelor.adsdk.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdShowRecord {
    private static String slotId = null;
    private static String publisherId = null;


    public static String getLastShowAd(Context context) {
        return PreferenceUtils.getString(context, "last_show_ad", "");
    }

    public static void recordLastShowAd(Context context, String id) {
        String lastShow = getLastShowAd(context);
        // For example, the history "" becomes "7#" after id 7, then "7#9#" after id 9. Repeated
        // ids are appended again.
        PreferenceUtils.putString(context, "last_show_ad", lastShow + id + "#");
    }

    public static void saveVideoConfig(Context context, String videoId, String config) {
        String savedConfig = getVideoConfig(context, videoId);
        // Skips the write when the stored config already equals the new one; a missing key reads
        // as "".
        if (!config.equals(savedConfig)) {
            PreferenceUtils.putString(context, videoId + "_video_config", config);
        }
    }


    public static void clearLastShowAd(Context context) {
        PreferenceUtils.putString(context, "last_show_ad", "");
    }


    public static void recordVideoShowAd(Context context, String id) {
        String lastShow = getVideoLastShowAd(context);
        PreferenceUtils.putString(context, "video_last_show_ad", lastShow + id + "#");
    }

    public static void saveVideoDate(Context context, String dateId, String date) {
        String dateRecord = getVideoDate(context, dateId);
        if (!date.equals(dateRecord)) {
            PreferenceUtils.putString(context, dateId + "_video_date", date);
        }
    }

    public static String getVideoLastShowAd(Context context) {
        return PreferenceUtils.getString(context, "video_last_show_ad", "");
    }


    public static void setSlotId(Context context, String slotId) {
        // An empty cache always causes a write. Before getSlotId has run the cache is null, so the
        // first call writes even if the stored value is the same.
        if (TextUtils.isEmpty(AdShowRecord.slotId) || !AdShowRecord.slotId.equals(slotId)) {
            AdShowRecord.slotId = slotId;
            PreferenceUtils.putString(context, "key_ps_slot_id", slotId);
        }
    }


    public static void clearVideoLastShowAd(Context context) {
        PreferenceUtils.putString(context, "video_last_show_ad", "");
    }


    public static String getSlotId(Context context) {
        if (slotId == null) {
            try {
                // A missing key gives "". In the int fallback, a missing key gives -1, cached as
                // "-1".
                slotId = PreferenceUtils.getString(context, "key_ps_slot_id", "");
            } catch (ClassCastException e) {
                // older versions stored the slot id as an int
                slotId = String.valueOf(PreferenceUtils.getInt(context, "key_ps_slot_id", -1));
            }
        }
        return slotId;
    }
    public static void setPublisherId(Context context, String publisherId) {
        if (TextUtils.isEmpty(AdShowRecord.publisherId) || !AdShowRecord.publisherId.equals(publisherId)) {
            AdShowRecord.publisherId = publisherId;
            PreferenceUtils.putString(context, "key_ps_publisher_id", publisherId);
        }
    }
    public static String getPublisherId(Context context) {
        if (publisherId == null) {
            try {
                // A missing key gives "0", and in the int fallback it also gives "0".
                publisherId = PreferenceUtils.getString(context, "key_ps_publisher_id", "0");
            } catch (ClassCastException e) {
                // older versions stored the publisher id as an int
                publisherId = String.valueOf(PreferenceUtils.getInt(context, "key_ps_publisher_id", 0));
            }
        }
        return publisherId;
    }

    public static String getVideoConfig(Context context, String videoId) {
        return PreferenceUtils.getString(context, videoId + "_video_config", "");
    }

    public static VideoConfig parseVideoConfig(Context context, String videoId) {
        VideoConfig videoConfig = null;
        try {
            // A missing config reads as "", which JSONObject rejects with JSONException; the error
            // is reported and the method returns null.
            JSONObject jsonObject = new JSONObject(getVideoConfig(context, videoId));
            videoConfig = new VideoConfig(jsonObject);
        } catch (JSONException e) {
            ErrorReporter.getExceptionHandler().handleException(e);
        }
        return videoConfig;
    }

    public static void incrementVideoIndex(Context context, String videoId) {
        // Read-modify-write on one key: a missing index counts as 0, so the first call stores 1.
        int index = getVideoIndex(context, videoId);
        ++index;
        String key = videoId + "_video_index";
        PreferenceUtils.putInt(context, key, index);
    }

    public static void resetVideoIndex(Context context, String videoId) {
        String key = videoId + "_video_index";
        PreferenceUtils.putInt(context, key, 0);
    }

    public static int getVideoIndex(Context context, String videoId) {
        String key = videoId + "_video_index";
        return PreferenceUtils.getInt(context, key, 0);
    }

    public static String getVideoDate(Context context, String dateId) {
        return PreferenceUtils.getString(context, dateId + "_video_date", "");
    }
}
