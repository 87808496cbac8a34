/*
 * Callback run after a dialog has been dismissed.
 */
package com.obrito.plugin;

public interface DismissListener {
    void onDismissed();
}
