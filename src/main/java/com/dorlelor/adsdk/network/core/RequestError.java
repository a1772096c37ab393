package com.dorlelor.adsdk.network.core;

/**
 * The one error of the SDK's request layer: a failed connection, an HTTP error status or a
 * response that cannot be parsed.
 */
public class RequestError extends Exception {

    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause.toString(), cause);
    }
}
