/*
 * Contract for screens that build their own View from a Context and report whether they take full
 * width.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

public interface ViewProvider {
    View createView(Context context);

    boolean isFullWidth();

    interface Titled {
        String getTitle();
    }
}
