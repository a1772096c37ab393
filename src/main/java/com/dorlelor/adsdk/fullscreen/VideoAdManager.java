package com.dorlelor.adsdk.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlelor.adsdk.VideoAdActivity;
import com.dorlelor.adsdk.exception.ExceptionHandler;
import com.dorlelor.adsdk.innermodel.VideoAd;
import com.dorlelor.adsdk.innermodel.VideoSetting;
import com.dorlelor.adsdk.listener.VideoListener;
import com.dorlelor.adsdk.model.VideoReward;
import com.dorlelor.adsdk.network.RequestParams;
import com.dorlelor.adsdk.network.base.NetError;
import com.dorlelor.adsdk.network.base.NetResponse;
import com.dorlelor.adsdk.network.base.TimeoutPolicy;
import com.dorlelor.adsdk.network.request.ApiRequest;
import com.dorlelor.adsdk.prefs.AdPreferences;
import com.dorlelor.adsdk.util.AppUtils;
import com.dorlelor.adsdk.util.DateUtils;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.NetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdManager {
    public interface VideoLoadListener {
        void onLoaded();

        void onFailed(int code);
    }

    private static final String TAG = VideoAdManager.class.getSimpleName();
    private static VideoAdManager sInstance;
    private Context mContext;
    private int mStartIndex;
    private String mPlaceId;
    private String mSlot;
    private String mVideoUrl;
    private String mResponse;
    private List<VideoAd> mVideoAdList;
    private VideoListener mVideoListener;
    private CallbackReceiver mCallbackReceiver;
    private VideoAd mCurrentAd;
    private VideoAd mPreviousAd;
    private long mLoadTime;

    private VideoAdManager(Context context, String placeId, String slot, String videoUrl, String response) {
        mContext = context;
        mPlaceId = placeId;
        mSlot = slot;
        mVideoUrl = videoUrl;
        mResponse = response;
    }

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
        AdPreferences.saveVideoSetting(mContext, mSlot, mResponse);
        loadVideo();
    }

    private void loadVideo() {
        long lastRequestTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(mVideoUrl)) {
            mVideoAdList = parseVideoAds(mVideoUrl);
            if ((mVideoAdList != null) && (!mVideoAdList.isEmpty())) {
                VideoAd specifiedVideo = mVideoAdList.get(mStartIndex);
                if (specifiedVideo != null) {
                    mPreviousAd = mCurrentAd;
                    mCurrentAd = specifiedVideo;
                    mCurrentAd.setRequestTime(lastRequestTime);
                    mCurrentAd.loadVideo(mContext, new VideoLoadListener() {
                        @Override
                        public void onLoaded() {
                            if (!isLoadTimedOut()) {
                                mVideoListener.onVideoLoaded();
                            }
                            AdPreferences.increaseVideoCount(mContext,mSlot);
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

    private List<VideoAd> parseVideoAds(String adResponse) {
        List<VideoAd> videoAdList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(adResponse);
            int length = jsonArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject adjson = jsonArray.optJSONObject(i);
                    VideoAd nativeAd = new VideoAd(adjson);
                    if (!AppUtils.isAppInstalled(mContext, nativeAd.getPackageName())) {
                        videoAdList.add(nativeAd);
                    }
                }
            }
        } catch (JSONException e) {
            ExceptionHandler.getInstance().handleException(e);
        }
        if (!videoAdList.isEmpty()) {
            updateStartIndex(mContext, videoAdList);
        }
        return videoAdList;
    }

    private boolean isLoadTimedOut() {
        return (System.currentTimeMillis() - mLoadTime) >= 10000;
    }

    private void updateStartIndex(Context context, List<VideoAd> adList) {
        mStartIndex = findFirstUnshownIndex(context, adList);
        if (mStartIndex == -1) {
            if (context != null) {
                AdPreferences.clearShownVideoAds(context);
            }
            mStartIndex = 0;
        }
    }

    private int findFirstUnshownIndex(Context context, List<VideoAd> adList) {
        if (context != null) {
            String adIDs = AdPreferences.getShownVideoAds(context);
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
        if (isUnderDailyLimit()) {
            if (isAdReady()) {
                mCurrentAd.trackShow(mContext);
                LogUtils.d(TAG, mCurrentAd.getVideoPath(mContext));
                // register receiver
                registerCallbackReceiver();
                Intent mStartIntent = new Intent(mContext, VideoAdActivity.class);
                mStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mStartIntent.putExtra("video_obj", (Parcelable) mCurrentAd);
                mStartIntent.putExtra("slot", mSlot);
                mContext.startActivity(mStartIntent);
                mCurrentAd.setShown(true);
                AdPreferences.addShownVideoAd(mContext, mCurrentAd.getPackageName());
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

    public void destroy() {
        if (mVideoAdList != null) {
            mVideoAdList.clear();
            mVideoAdList = null;
        }
        unregisterCallbackReceiver();
    }

    public boolean isAdReady() {
        return !((mCurrentAd == null) || (TextUtils.isEmpty(mCurrentAd.getVideoPath(mContext))));
    }

    private boolean isUnderDailyLimit() {
        boolean result;
        String currentTime = DateUtils.format(System.currentTimeMillis(), DateUtils.DAY_FORMAT);
        if (currentTime.equals(AdPreferences.getVideoDate(mContext,mSlot))) {
            int showCount = AdPreferences.getVideoCount(mContext,mSlot);
            VideoSetting videoSetting = AdPreferences.getVideoSetting(mContext,mSlot);
            int scheduleCount = (videoSetting != null) ? videoSetting.getDailyLimit() : 0;
            if ((scheduleCount == 0) || (scheduleCount == 1) || (showCount < scheduleCount)) {
                result = true;
            } else {
                result = false;
            }
        } else {
            AdPreferences.saveVideoDate(mContext,mSlot,currentTime);
            AdPreferences.resetVideoCount(mContext,mSlot);
            result = true;
        }
        return result;
    }

    private class CallbackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dorlelor.video.closed".equals(action)) {
                // release video
                if (mPreviousAd != null) {
                    if (mPreviousAd.isShown()) {
                        if (!mPreviousAd.getVideoUrl().equals(mCurrentAd.getVideoUrl())) {
                            mPreviousAd.deleteVideo(context);
                        }
                        mPreviousAd = null;
                    }
                }
                if (mCurrentAd.isShown()) {
                    mCurrentAd = null;
                }
                unregisterCallbackReceiver();
                LogUtils.d(TAG, "ACTION_VIDEO_CLOSED");
                mVideoListener.onAdClosed();
            } else if ("com.dorlelor.video.started".equals(action)) {
                LogUtils.d(TAG, "ACTION_VIDEO_STARTED");
                mVideoListener.onVideoStarted();
            } else if ("com.dorlelor.video.complete".equals(action)) {
                VideoSetting setting = AdPreferences.getVideoSetting(context, mSlot);
                LogUtils.d(TAG, "ACTION_VIDEO_COMPLETE");
                if (setting != null && setting.isRewardEnabled()) {
                    if (setting.isServerVerify()) {
                        ApiRequest cr = new ApiRequest(context, 1, "http://api.adserver.example/v4/api/incent_callback",
                                new NetResponse.SuccessListener() {
                                    @Override
                                    public void onSuccess(Object netResponse) {
                                        handleResponse((String)netResponse);
                                    }
                                    public void handleResponse(String netResponse){
                                        try {
                                            JSONObject jsonObject = new JSONObject(netResponse);
                                            if(jsonObject.optInt("status")==1){
                                                String currencyType = setting.getCurrencyType();
                                                float currencyAmount = setting.getCurrencyAmount();
                                                mVideoListener.onVideoRewarded(VideoReward.create(currencyType, (int)currencyAmount));
                                            } else {
                                                mVideoListener.onVideoRewarded(VideoReward.empty());
                                            }
                                        } catch (JSONException e) {
                                            ExceptionHandler.getInstance().handleException(e);
                                        }
                                    }
                                },
                                new NetResponse.FailureListener() {
                                    @Override
                                    public void onFailure(NetError error) {
                                    }
                                }
                        ) {
                            @Override
                            protected Map<String, String> getParams() throws NetError {
                                Map<String, String> stringMap = super.getParams();
                                if (stringMap == null) {
                                    stringMap = new HashMap<>();
                                }
                                stringMap.putAll(RequestParams.buildIncentParams(context, setting.getRewardId(), setting.getCurrencyType(),setting.getCurrencyAmount()));
                                return stringMap;
                            }
                        };
                        cr.setTimeoutPolicy(new TimeoutPolicy(10000 * 10, 0, 0));
                        NetworkManager.getInstance(context).add(cr);
                    } else {
                        Toast.makeText(context, "客户端", Toast.LENGTH_SHORT).show();
                        String currencyType = setting.getCurrencyType();
                        float currencyAmount = setting.getCurrencyAmount();
                        mVideoListener.onVideoRewarded(VideoReward.create(currencyType, (int)currencyAmount));
                    }
                }
            } else if ("com.dorlelor.video.clicked".equals(action)) {
                LogUtils.d(TAG, "ACTION_VIDEO_CLICKED");
                mVideoListener.onAdClicked();
            }
        }
    }

    private void registerCallbackReceiver() {
        LogUtils.d(TAG, "registerCallbackReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorlelor.video.closed");
        intentFilter.addAction("com.dorlelor.video.started");
        intentFilter.addAction("com.dorlelor.video.loaded");
        intentFilter.addAction("com.dorlelor.video.complete");
        intentFilter.addAction("com.dorlelor.video.clicked");
        if (mCallbackReceiver == null) {
            mCallbackReceiver = new CallbackReceiver();
        }
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mCallbackReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mCallbackReceiver, intentFilter);
        }
    }

    private void unregisterCallbackReceiver() {
        LogUtils.d(TAG, "unregisterCallbackReceiver");
        try {
            if (mCallbackReceiver != null) {
                mContext.unregisterReceiver(mCallbackReceiver);
                mCallbackReceiver = null;
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handleException(e);
        }
    }

}
