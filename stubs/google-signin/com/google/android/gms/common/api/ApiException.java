package com.google.android.gms.common.api;

/**
 * Stand-in for the Google API failure: its message carries the status code.
 */
public class ApiException extends Exception {
    /**
     * Takes an int here; the real constructor takes a Status.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": sign-in failed");
    }
}
