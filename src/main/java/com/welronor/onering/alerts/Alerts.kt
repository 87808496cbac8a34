package com.welronor.onering.alerts

import com.welronor.onering.core.domain.Alert
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.toResult

/**
 * APIs for getting and modifying a cardholder's Alert preferences.
 */
public object Alerts {
    /**
     * Get all Alerts
     *
     * @param client The `CreditAuthClient` holding the user's auth token and other common data.
     * @param request The data required to get the alerts
     * @return The result of getting the user's alert preferences
     */
    public suspend fun getAlerts(client: CreditAuthClient, request: GetAlerts): Result<List<Alert>> =
        toResult { GetAlertsHandler(client, request) }

    /**
     * Modify Alerts
     *
     * @param client The `CreditAuthClient` holding the user's auth token and other common data.
     * @param request The new alert preferences
     * @return The result of updating the user's alert preferences
     */
    public suspend fun modifyAlerts(
        client: CreditAuthClient,
        request: ModifyAlerts,
    ): Result<Unit> = toResult { ModifyAlertsHandler(client, request) }
}
