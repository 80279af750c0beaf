/*
 * Writes a throwable to the Android log at error level as three entries under one tag, so the
 * stack trace sits between a start line and an end line.
 */
package com.renrovan.network.utils;

import android.util.Log;

public class ErrorUtils {
    private static final String TAG = "network.ErrorUtils";

    /**
     * Logs the message, when there is one, and the full stack trace at error level between start
     * and end markers.
     */
    public static void printExceptionInfo(Throwable e, String message) {
        // A null message drops the colon part entirely.
        Log.e(TAG, "=>printExceptionInfo" + (message != null ? ": " + message : ""));
        Log.e(TAG, Log.getStackTraceString(e));
        Log.e(TAG, "<=printExceptionInfo");
    }
}
