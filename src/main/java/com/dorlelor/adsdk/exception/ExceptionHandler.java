package com.dorlelor.adsdk.exception;

/**
 * @hide
 */

public interface ExceptionHandler {
    void handleException(Exception ex);
    void handleException(Exception ex, String message);
}
