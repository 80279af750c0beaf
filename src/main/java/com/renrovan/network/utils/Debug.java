/*
 * Writes debug-level log lines under one fixed tag through android.util.Log.
 */
package com.renrovan.network.utils;

import android.util.Log;

public class Debug {
    private static final String TAG = "network.Debug";

    public static void D(String msg) {
        Log.d(TAG, msg);
    }
}
