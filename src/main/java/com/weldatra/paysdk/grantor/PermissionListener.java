/*
 * Receives permission outcomes as arrays of granted or denied permission names.
 */
package com.weldatra.paysdk.grantor;

/**
 * 权限结果监听。
  *
 */
public interface PermissionListener {
    void permissionGranted(String[] aGrantedPermission);
    void permissionDenied(String[] aDeniedPermission);
}
