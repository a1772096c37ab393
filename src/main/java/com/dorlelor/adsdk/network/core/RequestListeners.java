package com.dorlelor.adsdk.network.core;

/**
 * The listener pair of a request; both are called on the main thread.
 */
public class RequestListeners {

    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }
}
