package com.welronor.onering.customers

import com.welronor.onering.core.domain.Customer
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.toResult

/**
 * Result-based customer operations on top of the [CreditAuthClient].
 */
object Customers {

    /**
     * Get a customer by AccountId.
     */
    suspend fun getCustomer(client: CreditAuthClient, request: GetCustomer): Result<Customer> =
            toResult { GetCustomerHandler(client, request) }

}
