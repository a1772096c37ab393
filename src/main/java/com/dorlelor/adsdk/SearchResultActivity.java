/*
 * Shows one web page full-screen in a vertical LinearLayout, over the lock screen and turning the
 * screen on. The page address is the "url" extra, or, when that is empty, the stored
 * "hotword_search_url" prefix followed by the encoded "keyword" extra. Loading is posted to the
 * view's queue rather than started inside onCreate. The nested client keeps every followed link
 * inside the same view, and onDestroy tears down the view and then the layout.
 */
package com.dorlelor.adsdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.PreferenceUtils;
import com.dorlelor.adsdk.view.AdWebView;

/**
 * Search page
 */
public class SearchResultActivity extends Activity {
    private static final String TAG = SearchResultActivity.class.getSimpleName();
    private AdWebView webView;
    private LinearLayout layout;

    /**
     * Returns null when the AdWebView constructor throws NameNotFoundException; the error is
     * reported, and onCreate then neither loads a page nor adds a view.
     */
    private AdWebView createWebView() {
        AdWebView webView = null;
        try {
            webView = new AdWebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new UrlOverrideClient());
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.getExceptionHandler().handleException(e);
        }
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the page appear above the keyguard and wake the display when the activity starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        layout = new LinearLayout(this);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(layout);
        final String url = getIntent().getStringExtra("url");
        webView = createWebView();

        if (webView != null) {
            if (!TextUtils.isEmpty(url)) {
                // The runnable checks the field again because onDestroy may set it to null before
                // the posted task runs.
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl(url);
                        }
                    }
                });

            } else {
                String keyword = getIntent().getStringExtra("keyword");
                // The keyword is percent-encoded before it is appended, so a keyword of "a b" adds
                // "a%20b" to the stored prefix.
                final String searchUrl = PreferenceUtils.getString(this, "hotword_search_url", null) + Uri.encode(keyword);
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl(searchUrl);
                        }
                    }
                });
            }
            // The view is added only when it was created; otherwise the screen shows just the
            // empty layout.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layout.addView(webView, params);
        }
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped before destroy, and the field is cleared afterwards so any
        // still-queued load task skips its work.
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        if (layout != null) {
            layout.removeAllViews();
            layout = null;
        }
        super.onDestroy();
    }

    /**
     * Static, so the client holds no reference to the activity that owns the view.
     */
    private static class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.log(TAG, "shouldOverrideUrlLoading:" + url);
            // Loading the address in the same view and returning true keeps every navigation
            // inside this WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;

        }
    }
}
