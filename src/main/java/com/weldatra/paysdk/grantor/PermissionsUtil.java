/*
 * Checks each requested permission. If all are already granted, it calls the listener at once with
 * the full list. Otherwise it keeps the listener in one static slot and starts PermissionActivity,
 * whose answer is split into granted and denied lists. A second request made before the first is
 * answered replaces the pending listener.
 */
package com.weldatra.paysdk.grantor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请权限：已有的直接回调，其余由 PermissionActivity 向用户申请
 */
public class PermissionsUtil {

    static PermissionListener pendingListener;

    public static void requestPermission(Context context, PermissionListener listener, String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            // checkSelfPermission needs API 23 or later.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.permissionGranted(permissions);
            return;
        }
        pendingListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        // Every permission is asked for again, including those already granted; onResult sorts
        // them by the system's answer.
        intent.putExtra("permissions", permissions);
        context.startActivity(intent);
    }

    /** 把申请结果分为同意与拒绝两组 */
    static void onResult(String[] permissions, int[] grantResults) {
        PermissionListener listener = pendingListener;
        // The slot is cleared before the callbacks run, so a later result with no pending request
        // is dropped.
        pendingListener = null;
        if (listener == null) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // Example: permissions [A, B] with grantResults [GRANTED] makes A granted and B
            // denied, because a missing result counts as denied. Empty arrays, as from a cancelled
            // request, trigger neither callback.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            listener.permissionGranted(granted.toArray(new String[0]));
        }
        if (!denied.isEmpty()) {
            listener.permissionDenied(denied.toArray(new String[0]));
        }
    }
}
