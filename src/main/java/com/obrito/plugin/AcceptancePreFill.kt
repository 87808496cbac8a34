/*
 * Wraps copied apply pre-fill data with an acceptance id, an optional fill value and a
 * case-insensitive check for a plcc product type.
 */
package com.obrito.plugin

import java.util.Locale

internal class AcceptancePreFill(val acceptanceId: String, data: ApplyPreFillData)
    : ApplyPreFillData(data) {
    var fillValue: String? = null

    fun hasAcceptanceId(): Boolean {
        return !acceptanceId.isBlank()
    }

    val isPlcc: Boolean get() {
        productType?.toLowerCase(Locale.ROOT)?.let { type ->
            return type == "plcc"
        } ?: return false
    }
}
