package com.dorlelor.adsdk.network.core;

/**
 * The one error of the SDK's request layer: a failed connection, an HTTP error status or a
 * response that cannot be parsed.
 */
public class RequestError extends Exception {
    private final int statusCode;

    public RequestError(String message) {
        this(0, message);
    }

    public RequestError(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public RequestError(Throwable cause) {
        super(cause.toString(), cause);
        this.statusCode = 0;
    }

    /**
     * The HTTP status, or 0 when no response came.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
