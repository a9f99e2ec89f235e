/*
 * Provides two static checks: whether an active connected network exists, and whether a tap comes
 * too soon after the previous one, using a process-wide timestamp.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

public class NetUtil {

    private static final long DOUBLE_CLICK_TIME = 500;
    /**
     * Shared by every caller, so a tap on one screen affects the next check on another.
     */
    private static long lastClickTime;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network (null) counts as unavailable, as does one that is present but not
        // connected.
        return info != null && info.isConnected();
    }

    /** 两次点击间隔过短 */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Calls at 1000 ms and 1400 ms elapsed make the second return true, because 400 < 500. The
        // timestamp updates even on fast taps, so taps every 400 ms keep returning true.
        boolean fast = now - lastClickTime < DOUBLE_CLICK_TIME;
        lastClickTime = now;
        return fast;
    }
}
