/*
 * Endpoint paths; only ALERT_PREFERENCES begins with a slash.
 */
package com.welronor.onering.alerts

object Url {
    object Path {
        const val ALERTS_PREFERENCES = "v1/alerts/preferences"

        const val ALERT_PREFERENCES = "/v1/experience/alert-preferences"
    }
}
