package com.dorlelor.adsdk.exception;

import android.text.TextUtils;

import com.dorlelor.adsdk.a.AdSettings;
import com.dorlelor.adsdk.util.LogUtils;

/**
 * @hide
 */

public class DefaultExceptionHandler implements ExceptionHandler {
    private static DefaultExceptionHandler instance;

    private DefaultExceptionHandler(){
    }

    public static synchronized DefaultExceptionHandler getInstance(){
        if (instance == null){
            instance = new DefaultExceptionHandler();
        }
        return instance;
    }

    @Override
    public void handleException(Exception ex) {
        this.handleException(ex,"");
    }

    @Override
    public void handleException(Exception ex, String message) {
        if (AdSettings.isDebugMode()){
            ex.printStackTrace();
        }
        LogUtils.logException(ex, TextUtils.isEmpty(message) ? "tag_default":message);
    }
}
