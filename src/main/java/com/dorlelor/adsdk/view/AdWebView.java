/*
 * A WebView that records when it has been destroyed and then ignores loadUrl(String). A static
 * block loads the platform AsyncTask class once, when this class is first initialised, and reports
 * any failure instead of throwing.
 */
package com.dorlelor.adsdk.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.dorlelor.adsdk.exception.ErrorReporter;

/**
 * 广告加载web类
 */
public class AdWebView extends WebView {

    static {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {
            ErrorReporter.getExceptionHandler().handleException(e);
        }
    }

    /**
     * Set only by destroy and read only by loadUrl(String).
     */
    private boolean destroyed = false;

    public AdWebView(Context context) throws PackageManager.NameNotFoundException {
        super(context);
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    @Override
    public void loadUrl(String url) {
        if (!destroyed) {
            super.loadUrl(url);
        }
    }
}
