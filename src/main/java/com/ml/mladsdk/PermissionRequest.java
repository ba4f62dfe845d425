/*
 * Holds one runtime permission request: the permission names, the callback for the result, and an
 * int code. Equality and hash depend only on the code, so an instance built from a code alone is
 * equal to any request carrying that code.
 */
package com.ml.mladsdk;

import java.util.ArrayList;
import java.util.Random;

/**
 * 权限请求
 */
public class PermissionRequest {
    private static Random random;  // 随机数
    private ArrayList<String>   permissions; // 权限数组
    private PermissionCallback callback;     // 权限回调
    private int                 requestCode; // 权限请求码

    public PermissionRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public PermissionRequest(ArrayList<String> permissions, PermissionCallback callback) {
        this.permissions = permissions;
        this.callback = callback;

        if (random == null) {
            random = new Random();
        }

        // A bound of Short.MAX_VALUE + 1 gives a code from 0 to 32767; the Random is created once
        // and shared by all instances.
        requestCode = random.nextInt(Short.MAX_VALUE + 1);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public PermissionCallback getCallback() {
        return callback;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object instanceof PermissionRequest) {
            return ((PermissionRequest) object).requestCode == this.requestCode;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return requestCode;
    }

}
