package com.dorlelor.adsdk.exception;

/**
 * @hide
 */

public class ErrorReporter {

    public static ExceptionHandler getExceptionHandler() {
        return DefaultExceptionHandler.getInstance();
    }

}
