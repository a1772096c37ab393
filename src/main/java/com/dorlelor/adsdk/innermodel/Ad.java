/*
 * Holds one ad built either from a server JSON object or from a Parcel, and handles what happens
 * when it is clicked. performAction picks the click path from jump and redirect. With both at 1,
 * handleRedirect opens a direct link at once, or resolves clickUrl through WebViewLoader and
 * passes the result to RedirectCallback. With only jump at 1, the package URL is opened and
 * clickUrl is loaded in the background. Any other jump opens clickUrl in a browser. The
 * actionListener stored by performAction is fired after a launch, and the pending flag set by
 * subclasses makes the callback keep the result instead of launching it.
 */
package com.dorlelor.adsdk.innermodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.dorlelor.adsdk.a.AdPreferences;
import com.dorlelor.adsdk.a.AdSettings;
import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.model.BaseAd;
import com.dorlelor.adsdk.track.ImpressionTracker;
import com.dorlelor.adsdk.util.CacheManager;
import com.dorlelor.adsdk.util.IntentLauncher;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.UrlChecker;
import com.dorlelor.adsdk.util.WebViewLoader;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad extends BaseAd implements Parcelable{
    /**
     * Required by Parcelable; rebuilds the ad through the protected Parcel constructor, so both
     * must agree with writeToParcel.
     */
    public static final Parcelable.Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel source) {
            return new Ad(source);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
    private static final String TAG = LogUtils.getTag(Ad.class);
    /**
     * Set by RedirectCallback to the resolved URL when the ad is pending, instead of that URL
     * being opened; it is written to and read from the parcel.
     */
    private String redirectUrl;
    /**
     * When true, redirect results are stored (in redirectUrl, or under packageName in
     * AdPreferences on failure) rather than launched right away.
     */
    protected boolean pending;
    /**
     * Passed with every batch of tracking URLs; the JSON constructor leaves it at 0 until
     * setCreateTime or a parcel gives it a value.
     */
    private long createTime;
    /**
     * Stays null when the JSON has no "click_track_url" array or it is empty.
     */
    protected String clickTrackUrls[];
    private String[] impressionTrackUrls;
    protected String packageName;
    /**
     * 1 selects the package or redirect flow in performAction, and any other value opens clickUrl
     * in a browser; the JSON default is 1.
     */
    protected int jump;
    /**
     * Only read when jump is 1: 1 resolves clickUrl through handleRedirect, and any other value
     * opens the package URL directly.
     */
    protected int redirect;

    private String realAction;
    /**
     * Kept on the ad, not passed along, so that RedirectCallback can still fire it when an
     * asynchronous redirect finishes.
     */
    private ActionListener actionListener;

    public interface ActionListener {
        void onAction();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each array is preceded by its
     * length, and a length of 0 leaves the array null.
     */
    protected Ad(Parcel in) {
        title = in.readString();
        description = in.readString();
        callToAction = in.readString();
        coverImageUrl = in.readString();
        iconUrl = in.readString();
        subtitle = in.readString();
        packageName = in.readString();
        clickUrl = in.readString();
        jump = in.readInt();
        redirect = in.readInt();
        pending = in.readByte() != 0;
        redirectUrl = in.readString();
        createTime = in.readLong();
        realAction = in.readString();
        int length = in.readInt();
        if (length > 0) {
            impressionTrackUrls = new String[length];
            in.readStringArray(impressionTrackUrls);
        }

        length = in.readInt();
        if (length > 0) {
            clickTrackUrls = new String[length];
            in.readStringArray(clickTrackUrls);
        }
    }

    /**
     * Missing string keys become empty strings through optString, while jump and redirect default
     * to 1, so an ad with no flags takes the redirect path.
     */
    public Ad(JSONObject jsonObject) {
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
        clickUrl = jsonObject.optString("click_url");
        iconUrl = jsonObject.optString("icon_url");
        coverImageUrl = jsonObject.optString("coverimage_url");
        callToAction = jsonObject.optString("calltoaction");
        packageName = jsonObject.optString("packagename");

        jump = jsonObject.optInt("jump", 1);
        redirect = jsonObject.optInt("redirect", 1);
        realAction = jsonObject.optString("real_action");

        // An array is allocated only when non-empty; optString turns non-string entries into their
        // string form and missing ones into "".
        JSONArray clickArray = jsonObject.optJSONArray("click_track_url");
        if (clickArray != null && clickArray.length() > 0) {
            final int length = clickArray.length();
            clickTrackUrls = new String[length];
            for (int i = 0; i < length; i++) {
                clickTrackUrls[i] = clickArray.optString(i);
            }
        }
        JSONArray impressionArray = jsonObject.optJSONArray("impression_track_url");
        if (impressionArray != null && impressionArray.length() > 0) {
            final int length = impressionArray.length();
            impressionTrackUrls = new String[length];
            for (int i = 0; i < length; i++) {
                impressionTrackUrls[i] = impressionArray.optString(i);
            }
        }
    }

    /**
     * do you what with the click
     *
     * @param context current Context
     */
    public void performAction(Context context, final ActionListener listener) {
        // Only the application context reaches the launchers and RedirectCallback, so a pending
        // load holds no Activity.
        try {
            final Context cxt = context.getApplicationContext();
            actionListener = listener;
            // Example: jump=1 and redirect=1 goes to handleRedirect; jump=1 and redirect=0 opens
            // the package URL, then reports the click; jump=0 opens clickUrl in a browser.
            if (jump == 1) {
                if (redirect == 1) {
                    handleRedirect(cxt);
                } else {
                    IntentLauncher.openUri(cxt, UrlChecker.getPackageUrl(packageName));
                    notifyListener();
                    // The user goes straight to the package URL, but clickUrl is still requested
                    // in the background so the click reaches the ad server.
                    reportAppClick(cxt);
                }
            } else {
                IntentLauncher.openBrowser(cxt, clickUrl);
                notifyListener();
                LogUtils.debug(TAG, "openBrowser");
            }

            // Click tracking is sent on every path once the action has started, even while a
            // redirect is still loading.
            ImpressionTracker.trackEvents(cxt, createTime, clickTrackUrls);
        } catch (Exception e) {
            ErrorReporter.getExceptionHandler().handleException(e);
        }
    }

    private void notifyListener() {
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    /**
     * Direct links open at once; any other clickUrl is loaded by the shared WebViewLoader with the
     * AdSettings timeout, and the outcome arrives in RedirectCallback.
     */
    protected void handleRedirect(Context context) {
        if (UrlChecker.isDirectLink(clickUrl) && redirect == 1) {
            openLink(context.getApplicationContext(), clickUrl);
        } else {
            RedirectCallback callback = new RedirectCallback(this, context.getApplicationContext());

            WebViewLoader.getInstance().load(context, clickUrl, "android",
                    callback, AdSettings.getAdTimeout(context));
            LogUtils.debug(TAG, "doRedirect");
        }
    }

    /**
     * Normalizes the link through UrlChecker before launching it, then fires the listener.
     */
    private void openLink(Context context, String link) {
        String url = UrlChecker.normalize(link);
        IntentLauncher.openUri(context, url);
        notifyListener();
    }

    /**
     * Passes no callback and a -1 timeout, so the outcome of this load is never read.
     */
    private void reportAppClick(Context context) {
        WebViewLoader.getInstance().load(context, clickUrl, "android", null, -1L);
        LogUtils.debug(TAG, "postAppUrl");
    }


    /**
     * Static, with a weak reference to the ad, so a slow load does not keep the Ad alive; if the
     * ad has been collected, the result is dropped and the loader is not destroyed.
     */
    private static class RedirectCallback implements WebViewLoader.LoadCallback {
        private Context context;
        private WeakReference<Ad> adRef;

        RedirectCallback(Ad ad, Context context) {
            adRef = new WeakReference<>(ad);
            this.context = context;
        }

        @Override
        public void onLoadResult(int result, String validUrl) {
            Ad ad = adRef.get();
            if (ad != null) {
                // 0: the redirect chain resolved to validUrl
                if (result == 0) {
                    if (ad.pending) {
                        ad.redirectUrl = validUrl;
                    } else {
                        ad.openLink(context, validUrl);
                    }
                } else {
                    // On failure, a pending ad saves the package URL under its package name, and
                    // VideoAd.completePlayback reads it back from there later.
                    if (ad.pending) {
                        AdPreferences.saveString(context, ad.packageName,
                                UrlChecker.getPackageUrl(ad.packageName));
                    } else {
                        IntentLauncher.openUri(context, UrlChecker.getPackageUrl(ad.packageName));
                        ad.notifyListener();
                    }
                }
                // The loader is a shared singleton, so it is torn down after each handled result.
                WebViewLoader.getInstance().destroy();
            }
        }
    }

    public String getPackageName() {
        return packageName;
    }


    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Sends the impression URLs, tagged with createTime; VideoAd overrides this method with its
     * own tracking.
     */
    public void reportImpression(Context context) {
        ImpressionTracker.trackEvents(context, createTime, impressionTrackUrls);
        LogUtils.debug(TAG, "postImpression");
    }

    public void loadIcon(Context context, ImageView imageView) {
        CacheManager.load(context, imageView, iconUrl);
    }

    public String[] getImpressionTrackUrls() {
        return impressionTrackUrls;
    }

    public String getRealAction() {
        return realAction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must mirror Ad(Parcel), and VideoAd appends its own fields after these.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(callToAction);
        dest.writeString(coverImageUrl);
        dest.writeString(iconUrl);
        dest.writeString(subtitle);
        dest.writeString(packageName);
        dest.writeString(clickUrl);
        dest.writeInt(jump);
        dest.writeInt(redirect);
        dest.writeByte((byte) (pending ? 1 : 0));
        dest.writeString(redirectUrl);
        dest.writeLong(createTime);
        dest.writeString(realAction);

        // A null array is written as a single 0, which the reader turns back into null.
        if (impressionTrackUrls == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(impressionTrackUrls.length);
            dest.writeStringArray(impressionTrackUrls);
        }

        if (clickTrackUrls == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(clickTrackUrls.length);
            dest.writeStringArray(clickTrackUrls);
        }
    }
}
