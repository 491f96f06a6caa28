/*
 * Sends debug and error log lines under the fixed tag gh_debug, only while the compile-time DEBUG
 * switch is true.
 */
package com.prinodex.ch65wanapp.base.download.utils;

import android.util.Log;

/**
 * Log祛除类
 *
 */
public class Trace {
    public static final String TAG = "gh_debug";
    private static final boolean DEBUG = true;

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
