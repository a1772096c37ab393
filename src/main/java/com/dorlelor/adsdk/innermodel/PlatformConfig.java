/*
 * Describes one ad platform entry from JSON: its weight, platform name, custom class and placement
 * settings. getPlacementParams flattens the placement object, plus the video_config and data
 * strings, into a single string map for the platform to use.
 */
package com.dorlelor.adsdk.innermodel;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlatformConfig implements Serializable {

    private int weight;
    private String platform;
    private JSONObject placementId;
    private String customClass;
    private String videoConfig;
    private String data;

    /**
     * A null object leaves weight at 0 and every string null; otherwise optString turns missing
     * keys into "", never null.
     */
    public PlatformConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            weight = jsonObject.optInt("weight");
            platform = jsonObject.optString("platform");
            customClass = jsonObject.optString("custom_cls");
            placementId = jsonObject.optJSONObject("placement_id");
            videoConfig = jsonObject.optString("video_config");
            data = jsonObject.optString("data");
        }
    }

    public int getWeight() {
        return weight;
    }

    public String getCustomClass() {
        return customClass;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Copies every non-empty key of the placement object as a string. Example: placement_id
     * {"id":"a"} with no video_config or data gives {id=a, video_config=, data=}, because
     * optString stored "" for the missing keys.
     */
    public Map<String, String> getPlacementParams() {
        List<String> keyList = new ArrayList<>();
        if (placementId != null) {
            final Iterator<String> it = placementId.keys();
            while (it.hasNext()) {
                keyList.add(it.next());
            }
        }
        Map<String, String> placementIdMap = new HashMap<>();
        for (String item : keyList) {
            if (!TextUtils.isEmpty(item)) {
                placementIdMap.put(item, placementId.optString(item));
            }
        }

        // These are put last, so they replace any placement keys with the same name.
        if (videoConfig != null) {
            placementIdMap.put("video_config", videoConfig);
        }

        if (data != null) {
            placementIdMap.put("data", data);
        }

        return placementIdMap;
    }
}
