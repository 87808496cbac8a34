package com.obrito.plugin

import android.os.Parcelable

/**
 * An action handed to the navigator (a push notification, a quick-screen script) that it carries
 * out once; isProcessed is set when it has been.
 */
interface Processable : Parcelable {
    var isProcessed: Boolean
}
