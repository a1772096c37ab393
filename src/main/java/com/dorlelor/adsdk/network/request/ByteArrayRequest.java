package com.dorlelor.adsdk.network.request;

import com.dorlelor.adsdk.network.core.Request;
import com.dorlelor.adsdk.network.core.RequestListeners;

/**
 * A GET whose response is handed on as raw bytes.
 */
public class ByteArrayRequest extends Request<byte[]> {

    public ByteArrayRequest(String url, RequestListeners.ResponseListener<byte[]> listener,
                            RequestListeners.ErrorListener errorListener) {
        super(0, url, listener, errorListener);
    }

    @Override
    public byte[] parseResponse(byte[] data) {
        return data;
    }
}
