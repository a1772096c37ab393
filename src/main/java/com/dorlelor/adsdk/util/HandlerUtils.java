package com.dorlelor.adsdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtils {

    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    /**
     * A main-thread handler that holds its callback weakly, so a pending message does not keep
     * the callback alive.
     */
    public static class WeakHandler extends Handler {
        private final WeakReference<MessageCallback> callbackRef;

        public WeakHandler(MessageCallback callback) {
            super(Looper.getMainLooper());
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageCallback callback = callbackRef.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
