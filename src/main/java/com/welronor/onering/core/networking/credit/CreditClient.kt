/*
 * Describes an API client that exposes its credit client settings.
 */
package com.welronor.onering.core.networking.credit

import com.welronor.onering.core.networking.app.ApiClient

interface CreditClient: ApiClient {
    val settings: CreditClientSettings
}
