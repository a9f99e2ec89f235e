/*
 * Thin static wrappers over android.util.Log, one per priority, passing tag and message through
 * with no filtering.
 */
package com.weldatra.paysdk.utils;

import android.util.Log;

public class MCLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
