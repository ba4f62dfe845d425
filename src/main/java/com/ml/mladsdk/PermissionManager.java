package com.ml.mladsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * 权限管理. The activity that asks must hand its onRequestPermissionsResult on to
 * onRequestPermissionsResult here, which answers the waiting request with the same code.
 */
public class PermissionManager {

    private static Context context;
    private static ArrayList<PermissionRequest> pendingRequests = new ArrayList<>(); // 等待结果的请求

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls onGranted at once when every permission is already held. Otherwise asks for the
     * missing ones with a new request's code and waits for onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        PermissionRequest request = new PermissionRequest(missing, callback);
        pendingRequests.add(request);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), request.getRequestCode());
    }

    /**
     * Results with an unknown code are ignored. Any refused permission, or an empty result (the
     * request was cancelled), counts as denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int index = pendingRequests.indexOf(new PermissionRequest(requestCode));
        if (index < 0) {
            return;
        }
        PermissionRequest request = pendingRequests.remove(index);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            request.getCallback().onGranted();
        } else {
            request.getCallback().onDenied();
        }
    }
}
