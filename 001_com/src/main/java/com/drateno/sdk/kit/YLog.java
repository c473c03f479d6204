/*
 * Logs through android.util.Log at four levels, all under the tag "Drateno", so one logcat filter
 * shows every SDK message.
 */
package com.drateno.sdk.kit;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class YLog {

    private static final String TAG = "Drateno";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
