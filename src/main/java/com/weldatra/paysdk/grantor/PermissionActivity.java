/*
 * Screen that asks for the permissions in its "permissions" extra under request code 64, passes
 * the answer to PermissionsUtil.onResult, and then finishes. A result with any other code is
 * ignored and the screen stays open. requestPermissions needs API 23 or later.
 */
package com.weldatra.paysdk.grantor;

import android.app.Activity;
import android.os.Bundle;

/**
 * 透明界面：向用户申请权限，结果交给 PermissionsUtil
 */
public class PermissionActivity extends Activity {

    private static final int REQUEST_CODE = 64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra("permissions"), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            PermissionsUtil.onResult(permissions, grantResults);
            finish();
        }
    }
}
