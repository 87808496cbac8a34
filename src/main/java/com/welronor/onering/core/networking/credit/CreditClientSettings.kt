/*
 * Holds the credit client's connection settings, checked when built; all three timeouts default to
 * one minute and the proxy to none.
 */
package com.welronor.onering.core.networking.credit

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

data class CreditClientSettings(
    val appId: String,
    val connectTimeout: Duration = 1.minutes,
    val correlationId: String,
    val hostname: String,
    val proxy: String? = null,
    val requestTimeout: Duration = 1.minutes,
    val socketTimeout: Duration = 1.minutes,
    val userAgent: String = "Ktor client"
) {
    /**
     * Throws IllegalArgumentException for a blank appId, correlationId or hostname, or a proxy
     * given as blank; for example proxy " " fails while null passes.
     */
    init {
        require(appId.isNotBlank())
        require(correlationId.isNotBlank())
        require(hostname.isNotBlank())
        require(proxy == null || proxy.isNotBlank())
    }
}
