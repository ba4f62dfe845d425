package com.ml.mladsdk;

/**
 * 权限回调
 */

public interface PermissionCallback
{
    // 同意权限
    void onGranted();

    // 拒绝权限
    void onDenied();
}
