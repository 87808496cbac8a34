/*
 * Fetches one customer profile over HTTP and turns the service's response body into the domain
 * Customer. A single GET carries a newly created tracking ID plus the request's account ID and its
 * type, the body is deserialized into GetProfileResponseBody, and a private extension maps it
 * field by field. Nothing here catches exceptions, so they propagate to the caller.
 */
package com.welronor.onering.customers

import com.welronor.onering.core.domain.Customer
import com.welronor.onering.core.domain.Name
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url

private const val PATH = "/v1/credit/accounts/profile"

object GetCustomerHandler {

    suspend operator fun invoke(client: CreditAuthClient, request: GetCustomer): Customer =
            with(request) {
                val response: GetProfileResponseBody = client.client.get {
                    url(PATH)
                    // Each invocation creates its own tracking ID rather than reusing one.
                    trackingIdHeader(TrackingId.create())
                    accountIdParameter(accountId)
                    accountIdTypeParameter(accountIdType)
                }.body()
                // The single mailing address becomes a one-element address list.
                response.toCustomer()
            }
}

/**
 * Convert a result from the service to a domain object.
 */
private fun GetProfileResponseBody.toCustomer() = Customer(
        listOf(Customer.Address(line1 = profile.mailingAddress.line1,
                                line2 = profile.mailingAddress.line2,
                                city = profile.mailingAddress.city,
                                state = profile.mailingAddress.state,
                                zipCode = profile.mailingAddress.zipCode)),
        profile.email,
        eligibility,
        Name(profile.firstName, profile.lastName),
        profile.phoneNumbers.map {
            // valueOf throws IllegalArgumentException when the type string matches no constant
            // name exactly, failing the whole conversion.
            Customer.TelephoneNumber(it.number, Customer.TelephoneNumber.ContactType.valueOf(it.type))
        },
        profile.annualNetIncome,
        profile.annualIncomeLastUpdated
)
