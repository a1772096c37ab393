/*
 * Turns a JSON ad response string into ad objects and hands them to whichever listener type was
 * set, through messages posted at the front of a handler queue. requestAd parses the response and
 * drops ads whose package is already installed. For single-ad listeners it also picks a start
 * index: the first ad whose package is not in the stored show record. Clicks on registered views
 * or on the built native view go to performAction, which calls back onAction. showAd launches the
 * full-screen activity and registers a receiver that relays click and close broadcasts.
 * setAdListener must come before requestAd, because the listener type decides the message kind and
 * whether the start index is computed.
 */
package com.dorlelor.adsdk.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlelor.adsdk.InterstitialAdActivity;
import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.innermodel.Ad;
import com.dorlelor.adsdk.listener.AdListener;
import com.dorlelor.adsdk.listener.AdLoadedListener;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.listener.ListAdListener;
import com.dorlelor.adsdk.listener.NativeAdListener;
import com.dorlelor.adsdk.model.BaseAd;
import com.dorlelor.adsdk.util.CollectionUtils;
import com.dorlelor.adsdk.util.HandlerUtils;
import com.dorlelor.adsdk.util.NetworkManager;
import com.dorlelor.adsdk.util.PackageUtils;
import com.dorlelor.adsdk.util.ScreenUtils;
import com.dorlelor.adsdk.util.ViewUtils;
import com.dorlelor.adsdk.view.AdViewEvents;
import com.dorlelor.adsdk.view.NativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the action listener passed to Ad.performAction, so clicks reach onAction, and as the
 * callback that receives the handler's load-result messages.
 */
public class InterstitialAd implements Ad.ActionListener, HandlerUtils.MessageCallback {
    /**
     * Message codes handled in handleMessage: 1 is a single-ad result, 2 is a list result, 3 is an
     * error text.
     */
    private HandlerUtils.WeakHandler mHandler;
    private AdListener mAdListener;
    private Context mContext;
    private String mSlotID;
    private String mAppID;
    private String mAdResponse;
    /**
     * Index into mAdList of the ad delivered, shown and registered for single-ad listeners;
     * updateStartIndex sets it only for those, so list listeners leave it at 0.
     */
    private int mStartIndex;
    /**
     * Cap on how many ads a list listener receives; zero or a negative value means every parsed
     * ad.
     */
    private int mRequestCount;
    private List<BaseAd> mAdList;
    private ArrayList<View> mClickableView;
    /**
     * Cached native view, built once by createAdView and returned again on later calls.
     */
    private NativeAdView mMediaLayout;
    private InterstitialCallbackReceiver mBroadcastReceiver;
    public InterstitialAd(Context context, String slotID, String appID, String adResponse) {
        // A count of -1 means no cap in getRequestedAds.
        this(context, slotID, appID, adResponse, -1);
    }

    public InterstitialAd(Context context, String slotID, String appID, String adResponse, int requestCount) {
        if (context == null) {
            throw new IllegalArgumentException("No context specified");
        }
        // The application context holds no activity, which is why showAd must add
        // FLAG_ACTIVITY_NEW_TASK.
        mContext = context.getApplicationContext();
        mSlotID = slotID;
        mAppID = appID;
        mAdResponse = adResponse;
        mRequestCount = requestCount;
        // Messages obtained from this handler are dispatched back to handleMessage.
        mHandler = new HandlerUtils.WeakHandler(this);
    }

    private Message obtainMessage(int what, Object obj) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.obj = obj;
        return message;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                List<BaseAd> resultAdList = (List<BaseAd>) msg.obj;
                if (resultAdList != null && !resultAdList.isEmpty()) {
                    // msg.obj is the whole mAdList, and the ad is picked by mStartIndex; with
                    // three ads where the record lists only the first package, the index is 1 and
                    // the second ad is delivered.
                    BaseAd adNative = resultAdList.get(mStartIndex);
                    // The listener type decides what is passed: a built native view, a bare
                    // notification, or the raw ad object.
                    if (mAdListener instanceof NativeAdListener) {
                        ((NativeAdListener) mAdListener).onAdLoaded(createAdView(adNative));
                    } else if (mAdListener instanceof InterstitialListener) {
                        ((InterstitialListener) mAdListener).onAdLoaded();
                    } else if (mAdListener instanceof AdLoadedListener) {
                        ((AdLoadedListener) mAdListener).onAdLoaded(adNative);
                    }
                }
                break;
            case 2:
                // Code 2 is sent only when isSingleAdListener returned false, so the listener is a
                // ListAdListener and this cast holds.
                ListAdListener listener = (ListAdListener) mAdListener;
                List<BaseAd> adList = (List<BaseAd>) msg.obj;
                if (adList != null && !adList.isEmpty()) {
                    listener.onAdLoaded(adList);
                }
                break;

            case 3:
                if (mAdListener != null) {
                    // For code 3, msg.obj carries the error text.
                    mAdListener.onAdError((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(null, view);
    }

    public void setAdListener(AdListener adListener) {
        // A null argument is ignored, so any earlier listener stays in place.
        if (adListener != null) {
            mAdListener = adListener;
        }
    }

    private View createAdView(BaseAd ad) {
        final Ad adItem = (Ad) ad;
        // Later calls reuse the cached view and only report another impression; the title, icon
        // and click handler are not rebuilt, even for a different ad.
        if (mMediaLayout != null) {
            adItem.reportImpression(mContext);
            return mMediaLayout;
        }
        mMediaLayout = new NativeAdView(mContext);
        adItem.loadIcon(mContext, mMediaLayout.getIconView());
        mMediaLayout.setTitle(adItem.getTitle());
        mMediaLayout.setDescription(adItem.getDescription());
        mMediaLayout.setCallToAction(adItem.getCallToAction());

        mMediaLayout.getActionView().setOnClickListener(new AdViewEvents.ViewClickListener() {
            @Override
            public void onButtonClick() {
                // Passing this as the listener routes performAction's callback to onAction and
                // then to onAdClicked.
                adItem.performAction(mContext, InterstitialAd.this);
            }
        });
        // Recording the package lets findFirstUnshownIndex skip this ad on the next parse.
        AdShowRecord.recordLastShowAd(mContext, adItem.getPackageName());
        adItem.reportImpression(mContext);
        return mMediaLayout;
    }

    public void registerViewForInteraction(BaseAd ad, View view) {
        // With no explicit ad, falls back to the ad at mStartIndex from the last requestAd; before
        // any successful load, it reports an error and returns.
        if (ad == null) {
            if (mAdList != null && !mAdList.isEmpty()) {
                ad = mAdList.get(mStartIndex);
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError("no ad to register action");
                }
                return;
            }
        }
        if (ad == null || view == null) {
            if (mAdListener != null) {
                mAdListener.onAdError("no ad or view to register action");
            }
            return;
        }

        Ad adItem = (Ad) ad;

        adItem.reportImpression(mContext);
        AdShowRecord.recordLastShowAd(mContext, adItem.getPackageName());
        // The list is reset first, so views from an earlier registration drop out of the set that
        // unregisterView clears, though their click listeners remain.
        mClickableView = CollectionUtils.clearOrCreate(mClickableView);
        final List<View> clickViews = ViewUtils.collectViews(mClickableView, view);
        setClickListeners(adItem, clickViews);
    }

    private void setClickListeners(final Ad ad, final List<View> clickableViewList) {
        for (final View v : clickableViewList) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // destroy nulls mContext, so the clicked view's own context is used instead.
                    if (mContext == null) {
                        mContext = view.getContext();
                    }
                    ad.performAction(mContext, InterstitialAd.this);
                }
            });
        }
    }

    public void loadAd() {
        requestAd();
    }

    public void requestAd() {
        // Every outcome is posted at the front of the queue, so listeners are called later from
        // the handler and never inside requestAd.
        if (!TextUtils.isEmpty(mAdResponse)) {
            mAdList = parseAds(mAdResponse);
            if ((mAdList != null) && (!mAdList.isEmpty())) {
                // isSingleAdListener throws IllegalArgumentException when no listener is set; on a
                // non-empty parse it has already run inside updateStartIndex.
                if (isSingleAdListener()) {
                    mHandler.sendMessageAtFrontOfQueue(obtainMessage(1, mAdList));
                } else {
                    mHandler.sendMessageAtFrontOfQueue(obtainMessage(2, getRequestedAds(mAdList)));
                }
            } else {
                // Reached when parsing gives nothing: invalid JSON, an empty array, or every ad's
                // package already installed.
                mHandler.sendMessageAtFrontOfQueue(obtainMessage(3, "Third-party network failed to provide an ad."));
            }
        } else {
            mHandler.sendMessageAtFrontOfQueue(obtainMessage(3, "Third-party network failed to provide an ad."));
        }
    }

    private List<BaseAd> parseAds(String adResponse) {
        // A single timestamp is shared by all ads from this response as their creation time.
        long lastRequestTime = System.currentTimeMillis();
        List<BaseAd> nativeAdList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(adResponse);
            int length = jsonArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject adjson = jsonArray.optJSONObject(i);
                    Ad nativeAd = new Ad(adjson);
                    nativeAd.setCreateTime(lastRequestTime);
                    // Installed apps are filtered out; with 4 ads and 1 installed, 3 remain, and
                    // all indices refer to this filtered list.
                    if (!PackageUtils.isPackageInstalled(mContext, nativeAd.getPackageName())) {
                        nativeAdList.add(nativeAd);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error keeps any ads added before it, so the returned list may be partial.
            ErrorReporter.getExceptionHandler().handleException(e);
        }
        if (!nativeAdList.isEmpty()) {
            updateStartIndex(mContext,nativeAdList);
        }
        return nativeAdList;
    }
  

    private boolean isSingleAdListener() {
        if (mAdListener == null) {
            throw new IllegalArgumentException("not specified a callback");
        }
        return !(mAdListener instanceof ListAdListener);
    }

    private List<BaseAd> getRequestedAds(List<BaseAd> ads) {
        List<BaseAd> adList = new ArrayList<>();
        // For example, mRequestCount 2 with 5 ads gives the first 2, 10 with 5 gives 5, and -1
        // gives all 5; ads are taken from the head of the list, not from mStartIndex.
        int requestCount = mRequestCount > 0 ? Math.min(mRequestCount, ads.size()) : ads.size();
        for (int i = 0; i < requestCount; i++) {
            adList.add(ads.get(i));
        }
        return adList;
    }

    private void updateStartIndex(Context context, List<BaseAd> adList) {
        if (isSingleAdListener()) {
            mStartIndex = findFirstUnshownIndex(context, adList);
            // Every ad is in the show record, so the record is cleared and rotation restarts at
            // the first ad.
            if (mStartIndex == -1) {
                if (context != null) {
                    AdShowRecord.clearLastShowAd(context);
                }
                mStartIndex = 0;
            }
        }
    }

    private int findFirstUnshownIndex(Context context, List<BaseAd> adList) {
        if (context != null) {
            String adIDs = AdShowRecord.getLastShowAd(context);
            // The record is a '#'-separated list of package names, matched exactly against each
            // ad's package.
            List<String> adIDsList = Arrays.asList(adIDs.split("#"));
            int size = adList.size();
            for (int i = 0; i < size; i++) {
                if (!adIDsList.contains(((Ad) adList.get(i)).getPackageName())) {
                    return i;
                }
            }
            return -1;
        }

        // Without a context, -1 makes updateStartIndex fall back to 0 without clearing the record.
        return -1;
    }


    @Override
    public void onAction() {
        // Reached through Ad.performAction, which is given this object as its listener; it is
        // reported as a click.
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }


    public boolean isAdLoaded() {
        return !CollectionUtils.isEmpty(mAdList);
    }

    public void showAd() {
        Intent intent = new Intent(mContext, InterstitialAdActivity.class);
        // Requires a successful load first, and the ad at mStartIndex must be Parcelable for this
        // cast.
        intent.putExtra("ad", (Parcelable) mAdList.get(mStartIndex));
        intent.putExtra("predefinedOrientationKey", ScreenUtils.getOrientation(mContext));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiver is registered after the launch so the activity's click and close broadcasts
        // reach the listener.
        mContext.startActivity(intent);
        // register receiver
        registerCallbackReceiver();
    }

    private void registerCallbackReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorlelor.interstitial_callback");
        // Keeping one instance means unregisterCallbackReceiver removes the same object that was
        // registered.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new InterstitialCallbackReceiver();
        }
        // Android 13 and later need an explicit not-exported flag for runtime receivers; older
        // versions instead name a permission built from the package name, which senders must hold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, intentFilter,
                    mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void unregisterCallbackReceiver() {
        // Any exception from unregistering is caught and reported, so destroy and the close path
        // do not throw from here.
        try {
            if (mBroadcastReceiver != null) {
                mContext.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        } catch (Exception e) {
            ErrorReporter.getExceptionHandler().handleException(e);
        }
    }

    public void unregisterView() {
        // Detaches the click listeners and blanks the text and images of the views collected at
        // the last registration.
        if (!CollectionUtils.isEmpty(mClickableView)) {
            for (View view : mClickableView) {
                view.setOnClickListener(null);
                if (view instanceof TextView) {
                    TextView text = (TextView) view;
                    text.setText("");
                    text.invalidate();
                } else if (view instanceof ImageView) {
                    ImageView image = (ImageView) view;
                    image.setImageBitmap(null);
                    image.invalidate();
                }

            }
        }
    }

    public void destroy() {
        if (mMediaLayout != null) {
            mMediaLayout.removeAllViews();
            mMediaLayout = null;
        }
        if (mAdList != null) {
            mAdList.clear();
            mAdList = null;
        }
        if (mClickableView != null) {
            mClickableView.clear();
            mClickableView = null;
        }
        unregisterCallbackReceiver();
        // Cancels pending network requests under the tag "data"; this must run before mContext is
        // nulled, because getInstance uses it.
        NetworkManager.getInstance(mContext).cancelAll("data");
        if (mContext != null) {
            mContext = null;
        }
    }

    /**
     * An inner class so it can read mAdListener and unregister itself.
     */
    private class InterstitialCallbackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dorlelor.interstitial_callback".equals(action)) {
                String callbackAction = intent.getStringExtra("action_interstitial_callback_type");
                if (mAdListener != null) {
                    // A click is forwarded to any listener type, but a close casts to
                    // InterstitialListener.
                    if ("interstitial_callback_click".equals(callbackAction)) {
                        mAdListener.onAdClicked();
                    } else if ("interstitial_callback_close".equals(callbackAction)) {
                        ((InterstitialListener) mAdListener).onAdClosed();
                        // A close ends this show, so the receiver is removed and later broadcasts
                        // are ignored until the next showAd.
                        unregisterCallbackReceiver();
                    }
                }
            }
        }
    }

}
