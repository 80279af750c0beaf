/*
 * Turns a throwable's full stack trace into a string and writes it to the error log between two
 * marker lines. The chat code uses it to record caught failures without rethrowing them.
 */
package com.renrovan.sdk.chat;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorUtils {
    private static final String TAG = "chat.ErrorUtils";


    public static String getExceptionInfo(Throwable e) {
        StringWriter sw = new StringWriter();
        // Writes the same text as printStackTrace, including causes, into the StringWriter.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static void printExceptionInfo(Throwable e) {
        Log.e(TAG, "=>printExceptionInfo");
        String msg = ErrorUtils.getExceptionInfo(e);
        Log.e(TAG, msg);
        Log.e(TAG, "<=printExceptionInfo");
    }
}
