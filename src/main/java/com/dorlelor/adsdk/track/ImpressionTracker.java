package com.dorlelor.adsdk.track;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.a.AdPreferences;
import com.dorlelor.adsdk.a.AdSettings;
import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.innermodel.VideoAd;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.RequestListeners;
import com.dorlelor.adsdk.network.core.RetryPolicy;
import com.dorlelor.adsdk.network.request.ApiRequest;
import com.dorlelor.adsdk.util.DateUtils;
import com.dorlelor.adsdk.util.DeviceIdUtils;
import com.dorlelor.adsdk.util.EncodeUtils;
import com.dorlelor.adsdk.util.FileUtils;
import com.dorlelor.adsdk.util.HashUtils;
import com.dorlelor.adsdk.util.NetworkManager;
import com.dorlelor.adsdk.util.PackageUtils;
import com.dorlelor.adsdk.util.TelephonyUtils;
import com.dorlelor.adsdk.util.UrlChecker;
import com.dorlelor.adsdk.util.UrlUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @hide
 */

public class ImpressionTracker {
    public final static String TAG = ImpressionTracker.class.getSimpleName();

    public static void trackEvents(final Context context,final long timestamp, String[] trackings){
        if (context == null || trackings == null) {
            return;
        }
        for (String tracking:trackings) {
            if (TextUtils.isEmpty(tracking)){
                continue;
            }
            if (UrlChecker.isUrl(tracking)){
                try {
                    String md5 = HashUtils.md5(tracking);
                    long lastTime = AdPreferences.getLong(context,md5);
                    if (lastTime == timestamp){
                        return;
                    }
                }catch (NoSuchAlgorithmException e){
                    e.printStackTrace();
                }
            }
            trackEvent(context,timestamp,tracking);
        }
    }

    private static void trackEvent(final Context context,final long timestamp,final String tracking){
        ApiRequest request = new ApiRequest(context, 0, tracking, new RequestListeners.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (UrlChecker.isUrl(tracking)) {
                    try {
                        if (response.equals("success")) {
                            AdPreferences.removeUnsuccessReport(context, timestamp, tracking);
                            String md5 = HashUtils.md5(tracking);
                            AdPreferences.saveLong(context, md5, timestamp);
                            resendUnsuccessReports(context);
                        } else {
                            AdPreferences.saveUnsuccessReport(context, timestamp, tracking);
                        }
                    } catch (NoSuchAlgorithmException e) {
                        ErrorReporter.getExceptionHandler().handleException(e);
                    }
                }
            }
        }, new RequestListeners.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                AdPreferences.saveUnsuccessReport(context, timestamp, tracking);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws RequestError {
                Map<String, String> headers = super.getHeaders();
                if (headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                long now = System.currentTimeMillis();
                String time = DateUtils.format(now, DateUtils.DATE_TIME_FORMAT);
                headers.put("timestamp",time);
                return headers;
            }
        };
        request.setTag("track");
        request.setRetryPolicy(new RetryPolicy(5000, 0,0
        ));
        NetworkManager.getInstance(context).add(request);
    }

    private static void resendUnsuccessReports(Context context) {
        Set<String> reports = AdPreferences.getUnsuccessReports(context);
        if (reports != null) {
            for (String report : reports) {
                // each record is stored as "timestamp#url"
                String[] parts = report.split("#");
                trackEvent(context, Long.parseLong(parts[0]), parts[1]);
            }
        }
    }

    public static void trackVideoAd(Context context, VideoAd videoAd, boolean isImpression){
        long size = FileUtils.getFileSize(videoAd.findVideoPath(context));
        videoAd.setFileSize(size);
        String[] videoUrls = null;
        if (isImpression){
            videoUrls = videoAd.getImpressionTrackUrls();
        }else {
            videoUrls = new String[]{videoAd.getTrackUrl()};
        }
        String[] trackUrls = new String[videoUrls.length];
        for (int i =0; i<videoUrls.length;i++){
            trackUrls[i] = videoUrls[i];
            if(UrlChecker.isUrl(videoUrls[i])){
                trackUrls[i] = appendVideoParams(videoAd,videoUrls[i]);
            }
        }
        trackEvents(context,videoAd.getCreateTime(),trackUrls);
    }

    private static String appendVideoParams(VideoAd videoAd,String videoUrl){
        StringBuilder b = new StringBuilder();
        b.append(videoUrl);
        UrlUtils.appendParam(b,"video_filesize",String.valueOf(videoAd.getFileSize()));
        UrlUtils.appendParam(b,"video_loadtime",String.valueOf(videoAd.getLoadTime()));
        UrlUtils.appendParam(b,"video_totaltime",String.valueOf(videoAd.getEndTime()));
        UrlUtils.appendParam(b,"video_showtime",String.valueOf(videoAd.getPlayTime()));
        return b.toString();
    }



    /**
     * upload user's info
     */
    private final static String UPLOAD_USERS_INFO_URI = "/v3/event/collection_apps";

    /**
     * upload user's info
     */
    public static void  uploadInstalledApps(final Context context, final String publisherId){
        if (context != null){
            long time = System.currentTimeMillis();
            AdPreferences.setLastReportTime(context,time);
            ApiRequest request = new ApiRequest(context, 1, AdSettings.getServer() + UPLOAD_USERS_INFO_URI,
                    new RequestListeners.ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    }, new RequestListeners.ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {

                }
            }){
                @Override
                protected Map<String, String> getParams() throws RequestError {
                    Map<String,String> params = super.getParams();
                    ArrayList<String> list = PackageUtils.getNonSystemPackages(context);
                    StringBuilder appsBuilder = new StringBuilder();
                    for (String item:list){
                        appsBuilder.append(item);
                        appsBuilder.append(",");
                    }
                    if (params == null || params.equals(Collections.emptyMap())) {
                        params = new HashMap<String, String>();
                    }
                    params.put("apps",appsBuilder.toString());
                    params.put("gaid", AdPreferences.getAdvertisingId(context));
                    params.put("aid",DeviceIdUtils.getAndroidId(context));
                    params.put("root",String.valueOf(DeviceIdUtils.isRooted()));
                    params.put("versioncode","3.4.0");
                    params.put("app_versioncode",String.valueOf(PackageUtils.getVersionCode(context)));
                    params.put("publisher_id",publisherId);
                    params.put("app_name",context.getPackageName());
                    params.put("model",EncodeUtils.encode(android.os.Build.MODEL));
                    params.put("brand",EncodeUtils.encode(android.os.Build.BRAND));
                    params.put("osv",android.os.Build.VERSION.RELEASE);
                    params.put("dpi",Float.toString(context.getResources().getDisplayMetrics().densityDpi));
                    return params;

                }
            };
            request.setTag("data");
            NetworkManager.getInstance(context).add(request);
        }
    }

    /**
     * report analysis event
     *
     */
    private final static String REPORT_ANALYSIS = "/v3/event/analysis";
    public static void reportAnalysis(final Context context, final String platform, final String eventName, final String desc) {
        if (EncodeUtils.isNetworkAvailable(context) && AdSettings.isAdReportEnabled(context)) {
            ApiRequest request = new ApiRequest(context, 1, AdSettings.getServer() + REPORT_ANALYSIS,
                    new RequestListeners.ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    }, new RequestListeners.ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {

                }
            }) {
                @Override
                public byte[] getBody() throws RequestError {
                    return buildAnalysisParams(context, platform, eventName, desc).getBytes();
                }
            };
            NetworkManager.getInstance(context).add(request);
        }
    }

    /**
     * Returns whether more than 24 hours have passed since the last report.
     */
    public static boolean isDailyReportDue(Context context) {
        if (context == null) {
            return false;
        }
        long now = DateUtils.now();
        if (!AdPreferences.isFirstInitSdk(context)){
            AdPreferences.setFirstInitSdk(context,true);
            AdPreferences.setLastReportTime(context,now);
        }
        long lastReportTime = AdPreferences.getLastReportTime(context);
        if (now - lastReportTime > android.text.format.DateUtils.DAY_IN_MILLIS) {
            return true;
        }else {
            return false;
        }
    }
    private static String buildAnalysisParams(Context context, String platform, String eventName, String desc){
        StringBuilder params = new StringBuilder();
        UrlUtils.appendParam(params, "publisherId", String.valueOf(AdShowRecord.getPublisherId(context)));
        UrlUtils.appendParam(params, "&slotId", String.valueOf(AdShowRecord.getSlotId(context)));
        UrlUtils.appendParam(params, "&version_code","3.4.0");
        UrlUtils.appendParam(params, "&gaid",AdPreferences.getAdvertisingId(context));
        UrlUtils.appendParam(params, "&aid", DeviceIdUtils.getAndroidId(context));
        UrlUtils.appendParam(params,"&app_name",context.getPackageName());
        UrlUtils.appendParam(params,"&app_versioncode",String.valueOf(PackageUtils.getVersionCode(context)));
        String operatorCode = TelephonyUtils.getOperatorCode(context);
        if (!TextUtils.isEmpty(operatorCode)) {
            int mccLength = Math.min(3, operatorCode.length());
            UrlUtils.appendParam(params, "&mcc", EncodeUtils.encode(operatorCode.substring(0, mccLength)));
            UrlUtils.appendParam(params, "&mnc", EncodeUtils.encode(operatorCode.substring(mccLength)));
        }
        UrlUtils.appendParam(params, "&platform", platform);
        UrlUtils.appendParam(params, "&event", eventName);
        UrlUtils.appendParam(params, "&extra", desc);
        return params.toString();
    }

}
