/*
 * Static helpers for the notification permission and for a device-profile request. The permission
 * is asked for only on API 33 and above, and only when it is not yet granted, using REQUEST_CODE.
 * onPermissionResult matches that code on the way back and logs whether the user allowed
 * notifications. buildDeviceProfileRequest packages a push registration id, and nowAsInt truncates
 * the clock to an int.
 */
package com.obrito.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

public abstract class NotificationPermissionHelper {

    public static final int REQUEST_CODE = 3578;

    public static boolean requestNotificationPermissionIfNeeded(Activity activity) {
        // Below API 33 no runtime grant is needed for notifications, so the method returns false
        // without asking.
        if (isNotificationPermissionRequired()) {
            int status = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.POST_NOTIFICATIONS);
            if (status != PackageManager.PERMISSION_GRANTED) {
               ActivityCompat.requestPermissions(activity,
                       new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
               // true means a prompt was shown. The answer arrives later through
               // onPermissionResult.
               return true;
            }
        }
        return false;
    }

    public static boolean isNotificationPermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static void onPermissionResult(
            PlugInManager host, int requestCode,
            String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }

        // The label starts as "dont allow" and becomes "allow" only when the first result is
        // granted. A null or empty results array, as when the request is interrupted, keeps "dont
        // allow".
        TrackingEvent event = host.getEventTracker()
                .buildLabeledEvent("alert settings", "permission to use notifications system alert", "dont allow");
        if (grantResults != null && grantResults.length > 0) {
            if (PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                event.el("allow");
            }
        }
        event.send();
    }

    public static ApiRequest buildDeviceProfileRequest(GpShopperSdk host, String pushId) {
        ApiRequest request = new ApiRequest(host, "device_profile_save");
        request.getHeaderObject().addProperty("latitude", 1);
        request.getHeaderObject().addProperty("longitude", 1);
        JsonObject supData = new JsonObject();
        supData.addProperty("gcm_android_reg_id", pushId);
        request.addProperty("supplemental", supData);
        return request;
    }

    /**
     * @return the bottom 32 bits of the current time
     */
    public static int nowAsInt() {
        long nowBig = System.currentTimeMillis();
        // The narrowing cast can give negative values, and it wraps every 2^32 ms, which is about
        // 49.7 days.
        return (int) nowBig;
    }
}
