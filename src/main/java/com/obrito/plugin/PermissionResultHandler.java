/*
 * Turns a permission result into a PDF_PERMISSIONS event on the shared PlugInManager when
 * write-storage access was granted.
 */
package com.obrito.plugin;

import android.Manifest;
import android.content.pm.PackageManager;

public abstract class PermissionResultHandler {

    /**
     * Notifies listeners once the storage permission needed for PDFs has been granted.
     */
    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (3577 == requestCode) {
            // Checks every permission/result pair for request code 3577, so repeated grants
            // dispatch the event more than once.
            for (int i = 0, len = permissions.length; i < len; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    PlugInManager.getSharedInstance().dispatchEvent(ApplyEventListener.ApplyEvent.PDF_PERMISSIONS);
                }
            }
        }
    }

}
