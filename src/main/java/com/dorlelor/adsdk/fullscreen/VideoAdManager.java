/*
 * Runs one full-screen video ad slot. A shared instance picks the first ad in a JSON array whose
 * app isn't installed and whose package isn't in the shown record, and loads it. It then launches
 * VideoAdActivity to play the ad. loadAd must run before showAd. showAd checks a per-day cap kept
 * in AdShowRecord and registers a receiver, which passes started, clicked, completed and closed
 * broadcasts to the VideoListener. mCurrentAd and mPreviousAd are shared by loading and by that
 * receiver, which frees the older ad's cache once the player closes.
 */
package com.dorlelor.adsdk.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlelor.adsdk.VideoAdActivity;
import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.innermodel.VideoAd;
import com.dorlelor.adsdk.innermodel.VideoConfig;
import com.dorlelor.adsdk.listener.VideoListener;
import com.dorlelor.adsdk.model.VideoReward;
import com.dorlelor.adsdk.network.RequestParams;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.RequestListeners;
import com.dorlelor.adsdk.network.core.RetryPolicy;
import com.dorlelor.adsdk.network.request.ApiRequest;
import com.dorlelor.adsdk.util.DateUtils;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.NetworkManager;
import com.dorlelor.adsdk.util.PackageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdManager {
    /**
     * Passed by loadVideo to VideoAd.load; loadVideo does not use the failure code it gets.
     */
    public interface VideoLoadListener {
        void onLoaded();

        void onFailed(int code);
    }

    private static final String TAG = VideoAdManager.class.getSimpleName();
    /**
     * Replaced, not updated, when getInstance gets a different slot, video list or config
     * response.
     */
    private static VideoAdManager sInstance;
    private Context mContext;
    /**
     * Index into mVideoAdList of the ad to load, set by updateStartIndex each time the list is
     * parsed.
     */
    private int mStartIndex;
    private String mPlaceId;
    private String mSlot;
    private String mVideoUrl;
    private String mResponse;
    private List<VideoAd> mVideoAdList;
    private VideoListener mVideoListener;
    private CallbackReceiver mCallbackReceiver;
    private VideoAd mCurrentAd;
    /**
     * Holds the ad that mCurrentAd replaced, so the close broadcast can free its cache after the
     * new ad has played.
     */
    private VideoAd mPreviousAd;
    /**
     * Set by loadAd and read by isLoadTimedOut to drop load callbacks that arrive too late.
     */
    private long mLoadTime;

    private VideoAdManager(Context context, String placeId, String slot, String videoUrl, String response) {
        mContext = context;
        mPlaceId = placeId;
        mSlot = slot;
        mVideoUrl = videoUrl;
        mResponse = response;
    }

    /**
     * Keeps the current instance unless slot, videoUrl or response differs; placeId and context
     * alone never cause a rebuild. A rebuilt instance starts with no listener, no loaded ad and no
     * receiver.
     */
    public static synchronized VideoAdManager getInstance(Context context, String placeId, String slot, String videoUrl, String response) {
        if (context == null) {
            throw new IllegalArgumentException("No context specified");
        }
        if (sInstance == null) {
            sInstance = new VideoAdManager(context, placeId, slot, videoUrl, response);
        } else {
            if (!TextUtils.equals(sInstance.mSlot, slot) || !TextUtils.equals(sInstance.mVideoUrl, videoUrl)
                    || !TextUtils.equals(sInstance.mResponse, response)) {
                sInstance = new VideoAdManager(context, placeId, slot, videoUrl, response);
            }
        }
        return sInstance;
    }

    /**
     * set callback
     *
     * @param listener new callback
     **/
    public void setVideoListener(VideoListener listener) {
        this.mVideoListener = listener;
    }

    public void loadAd() {
        mLoadTime = System.currentTimeMillis();
        // Stores the config before loading, so isUnderDailyLimit and the receiver can later parse
        // the frequency cap and reward settings from AdShowRecord.
        AdShowRecord.saveVideoConfig(mContext, mSlot, mResponse);
        loadVideo();
    }

    private void loadVideo() {
        long lastRequestTime = System.currentTimeMillis();
        // With an empty video list, nothing is loaded and the listener gets no callback at all.
        if (!TextUtils.isEmpty(mVideoUrl)) {
            mVideoAdList = parseVideoAds(mVideoUrl);
            if ((mVideoAdList != null) && (!mVideoAdList.isEmpty())) {
                // mStartIndex is in range here because parseVideoAds ran updateStartIndex on this
                // same non-empty list.
                VideoAd specifiedVideo = mVideoAdList.get(mStartIndex);
                if (specifiedVideo != null) {
                    mPreviousAd = mCurrentAd;
                    mCurrentAd = specifiedVideo;
                    mCurrentAd.setCreateTime(lastRequestTime);
                    mCurrentAd.load(mContext, new VideoLoadListener() {
                        @Override
                        public void onLoaded() {
                            // Callbacks more than 10 s after loadAd are dropped. setVideoListener
                            // must have been called before loadAd, since these paths call the
                            // listener directly.
                            if (!isLoadTimedOut()) {
                                mVideoListener.onVideoLoaded();
                            }
                            // The daily count used by isUnderDailyLimit goes up on each successful
                            // load, not on each show, and it does so even when the callback came
                            // too late.
                            AdShowRecord.incrementVideoIndex(mContext,mSlot);
                        }

                        @Override
                        public void onFailed(int code) {
                            if (!isLoadTimedOut()) {
                                mVideoListener.onAdError("Third-party network failed to provide an ad.");
                            }
                        }
                    });
                } else {
                    mVideoListener.onAdError("Third-party network failed to provide an ad.");
                }
            } else {
                mVideoListener.onAdError("Third-party network failed to provide an ad.");
            }
        }
    }

    /**
     * Builds a VideoAd for each array element and keeps only those whose package isn't installed.
     * On a JSONException the error is reported and the list built so far is returned, which may be
     * empty.
     */
    private List<VideoAd> parseVideoAds(String adResponse) {
        List<VideoAd> videoAdList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(adResponse);
            int length = jsonArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject adjson = jsonArray.optJSONObject(i);
                    VideoAd videoAd = new VideoAd(adjson);
                    if (!PackageUtils.isPackageInstalled(mContext, videoAd.getPackageName())) {
                        videoAdList.add(videoAd);
                    }
                }
            }
        } catch (JSONException e) {
            ErrorReporter.getExceptionHandler().handleException(e);
        }
        if (!videoAdList.isEmpty()) {
            updateStartIndex(mContext, videoAdList);
        }
        return videoAdList;
    }

    private boolean isLoadTimedOut() {
        // 10000 ms from the last loadAd call.
        return (System.currentTimeMillis() - mLoadTime) >= 10000;
    }

    /**
     * Rotates through the list. For [A,B,C] with record "A#B" the index is 2. With "A#B#C" every
     * ad has been shown, so the record is cleared and the index goes back to 0.
     */
    private void updateStartIndex(Context context, List<VideoAd> adList) {
        mStartIndex = findFirstUnshownIndex(context, adList);
        if (mStartIndex == -1) {
            if (context != null) {
                AdShowRecord.clearVideoLastShowAd(context);
            }
            mStartIndex = 0;
        }
    }

    private int findFirstUnshownIndex(Context context, List<VideoAd> adList) {
        if (context != null) {
            String adIDs = AdShowRecord.getVideoLastShowAd(context);
            // The record holds package names joined by "#", and only exact matches count as shown.
            List<String> adIDsList = Arrays.asList(adIDs.split("#"));
            int size = adList.size();
            for (int i = 0; i < size; i++) {
                if (!adIDsList.contains(adList.get(i).getPackageName())) {
                    return i;
                }
            }
            return -1;
        }

        return -1;
    }

    public void showAd() {
        // The daily cap is checked before readiness, so a capped slot reports the limit message
        // even when an ad is loaded.
        if (isUnderDailyLimit()) {
            if (isAdReady()) {
                mCurrentAd.reportImpression(mContext);
                LogUtils.debug(TAG, mCurrentAd.findVideoPath(mContext));
                // register receiver
                registerCallbackReceiver();
                Intent intent = new Intent(mContext, VideoAdActivity.class);
                // NEW_TASK is needed because mContext need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The ad goes in as an intent extra, so VideoAd has to be Parcelable or
                // Serializable.
                intent.putExtra("video_obj", mCurrentAd);
                intent.putExtra("slot", mSlot);
                mContext.startActivity(intent);
                // Set when the player launches, not when playback ends; the close handler relies
                // on this flag to clear mCurrentAd and free mPreviousAd.
                mCurrentAd.setCompleted(true);
                // Adds the package to the record that findFirstUnshownIndex checks, so the next
                // load moves on to another ad.
                AdShowRecord.recordVideoShowAd(mContext, mCurrentAd.getPackageName());
            } else {
                if (mVideoListener != null) {
                    mVideoListener.onAdError("Third-party network failed to provide an ad.");
                }
            }
        } else {
            if (mVideoListener != null) {
                mVideoListener.onAdError("video ad has reached the upper limit");
            }
        }
    }

    /**
     * Leaves mCurrentAd in place, so isAdReady can still return true after destroy.
     */
    public void destroy() {
        if (mVideoAdList != null) {
            mVideoAdList.clear();
            mVideoAdList = null;
        }
        unregisterCallbackReceiver();
    }

    public boolean isAdReady() {
        // Ready only when an ad is loaded and findVideoPath gives a non-empty path for it.
        return !((mCurrentAd == null) || (TextUtils.isEmpty(mCurrentAd.findVideoPath(mContext))));
    }

    /**
     * Compares today's date with the stored date. On a new day it stores today, resets the count
     * and allows the ad. Otherwise a missing config or a cap of 0 means no limit. With a cap of 3,
     * counts 0 to 2 pass and 3 is refused.
     */
    private boolean isUnderDailyLimit() {
        boolean result;
        String today = DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT);
        if (today.equals(AdShowRecord.getVideoDate(mContext,mSlot))) {
            int showCount = AdShowRecord.getVideoIndex(mContext,mSlot);
            VideoConfig videoSetting = AdShowRecord.parseVideoConfig(mContext,mSlot);
            int frequencyCap = (videoSetting != null) ? videoSetting.getFrequencyCap() : 0;
            if ((frequencyCap == 0) || (showCount < frequencyCap)) {
                result = true;
            } else {
                result = false;
            }
        } else {
            AdShowRecord.saveVideoDate(mContext,mSlot,today);
            AdShowRecord.resetVideoIndex(mContext,mSlot);
            result = true;
        }
        return result;
    }

    /**
     * Forwards the player's broadcasts to mVideoListener; it is registered in showAd and
     * unregisters itself on close.
     */
    private class CallbackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dorlelor.video.closed".equals(action)) {
                // release video
                if (mPreviousAd != null) {
                    if (mPreviousAd.isCompleted()) {
                        // The previous ad's cache is kept when it shares a source URL with the
                        // current ad, so the file in use is not deleted.
                        if (!mPreviousAd.getSourceUrl().equals(mCurrentAd.getSourceUrl())) {
                            mPreviousAd.deleteCache(context);
                        }
                        mPreviousAd = null;
                    }
                }
                // Clearing the shown ad makes isAdReady false until the next loadAd.
                if (mCurrentAd.isCompleted()) {
                    mCurrentAd = null;
                }
                unregisterCallbackReceiver();
                LogUtils.debug(TAG, "ACTION_VIDEO_CLOSED");
                mVideoListener.onAdClosed();
            } else if ("com.dorlelor.video.started".equals(action)) {
                LogUtils.debug(TAG, "ACTION_VIDEO_STARTED");
                mVideoListener.onVideoStarted();
            } else if ("com.dorlelor.video.complete".equals(action)) {
                // A reward is given only when the slot config asks for one. In callback mode the
                // server must answer with status 1; any other status, or a request error, gives an
                // empty reward. In the other mode the reward is granted right away.
                VideoConfig setting = AdShowRecord.parseVideoConfig(context, mSlot);
                LogUtils.debug(TAG, "ACTION_VIDEO_COMPLETE");
                if (setting != null && setting.isReward()) {
                    if (setting.isCallback()) {
                        ApiRequest request = new ApiRequest(context, 1, setting.getCallbackUrl(),
                                new RequestListeners.ResponseListener<String>() {
                                    @Override
                                    public void onResponse(String netResponse) {
                                        handleResponse(netResponse);
                                    }
                                    public void handleResponse(String netResponse){
                                        try {
                                            JSONObject jsonObject = new JSONObject(netResponse);
                                            if(jsonObject.optInt("status")==1){
                                                String currencyType = setting.getCurrencyName();
                                                float currencyAmount = setting.getUnitAmount();
                                                // The amount is cut to an int, so 2.9 units becomes
                                                // 2.
                                                mVideoListener.onVideoRewarded(VideoReward.create(currencyType, (int)currencyAmount));
                                            } else {
                                                mVideoListener.onVideoRewarded(VideoReward.empty());
                                            }
                                        } catch (JSONException e) {
                                            ErrorReporter.getExceptionHandler().handleException(e);
                                        }
                                    }
                                },
                                new RequestListeners.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(RequestError error) {
                                        mVideoListener.onVideoRewarded(VideoReward.empty());
                                    }
                                }
                        ) {
                            @Override
                            protected Map<String, String> getParams() throws RequestError {
                                Map<String, String> stringMap = super.getParams();
                                if (stringMap == null) {
                                    stringMap = new HashMap<>();
                                }
                                // Adds the reward parameters to whatever the base request already
                                // supplies, starting a new map if that is null.
                                stringMap.putAll(RequestParams.buildIncentParams(context, mSlot, setting.getCurrencyName(),setting.getUnitAmount()));
                                return stringMap;
                            }
                        };
                        request.setRetryPolicy(new RetryPolicy(10000 * 10, 0, 0));
                        NetworkManager.getInstance(context).add(request);
                    } else {
                        Toast.makeText(context, "客户端", Toast.LENGTH_SHORT).show();
                        String currencyType = setting.getCurrencyName();
                        float currencyAmount = setting.getUnitAmount();
                        mVideoListener.onVideoRewarded(VideoReward.create(currencyType, (int)currencyAmount));
                    }
                }
            } else if ("com.dorlelor.video.clicked".equals(action)) {
                LogUtils.debug(TAG, "ACTION_VIDEO_CLICKED");
                mVideoListener.onAdClicked();
            }
        }
    }

    private void registerCallbackReceiver() {
        LogUtils.debug(TAG, "registerCallbackReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorlelor.video.closed");
        intentFilter.addAction("com.dorlelor.video.started");
        // This action is registered but onReceive has no branch for it.
        intentFilter.addAction("com.dorlelor.video.loaded");
        intentFilter.addAction("com.dorlelor.video.complete");
        intentFilter.addAction("com.dorlelor.video.clicked");
        if (mCallbackReceiver == null) {
            mCallbackReceiver = new CallbackReceiver();
        }
        // From API 33 a runtime receiver must state whether it is exported. Older versions instead
        // limit senders to holders of this package-scoped permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mCallbackReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mCallbackReceiver, intentFilter,
                    mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void unregisterCallbackReceiver() {
        LogUtils.debug(TAG, "unregisterCallbackReceiver");
        try {
            // Setting the field to null makes the next showAd build a new receiver. Exceptions,
            // such as from an already unregistered receiver, are reported instead of thrown.
            if (mCallbackReceiver != null) {
                mContext.unregisterReceiver(mCallbackReceiver);
                mCallbackReceiver = null;
            }
        } catch (Exception e) {
            ErrorReporter.getExceptionHandler().handleException(e);
        }
    }

}
