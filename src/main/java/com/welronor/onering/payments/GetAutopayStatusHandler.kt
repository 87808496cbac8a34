/*
 * Fetches an account's autopay status and maps the decoded response to the domain AutopayStatus.
 * The handler sends one GET request with a fresh tracking id and the request's account id and id
 * type. The extension functions then convert the body top-down: the top-level mapper copies
 * enrollment and hands each of the two nullable nested sections to its own mapper.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.domain.AutopayStatus
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import com.welronor.onering.core.toUSD
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

object GetAutopayStatusHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: GetAutopayStatus
    ): AutopayStatus {
        // Unlike the eligibility request, no type parameter is added, and the ids arrive already
        // wrapped instead of being built from an Account.
        val response = HttpStatement(
            HttpRequestBuilder().apply {
                url("/v1/credit/billing/payments/autopay")
                trackingIdHeader(TrackingId.create())
                accountIdParameter(request.accountId)
                accountIdTypeParameter(request.accountIdType)
                method = HttpMethod.Get
            },
            client.client
        ).execute()
        return response.body<GetAutopayStatusResponseBody>().toAutopayStatus()
    }
}

/**
 * A section that is null in the response stays null in the result instead of failing.
 */
fun GetAutopayStatusResponseBody.toAutopayStatus(): AutopayStatus {
    return AutopayStatus(
        enrollment = enrollment,
        enrollmentDetails = enrollmentDetails?.toEnrollmentDetails(),
        paymentMethod = paymentMethod?.toPaymentMethod()
    )
}

fun GetAutopayStatusResponseBody.EnrollmentDetails.toEnrollmentDetails(): AutopayStatus.EnrollmentDetails {
    // valueOf needs paymentOption to match an enum constant name exactly, including case. Any
    // other string throws IllegalArgumentException and aborts the whole status mapping.
    return AutopayStatus.EnrollmentDetails(
        effectiveCurrentCycle = effectiveCurrentCycle,
        nextDueDate = nextDueDate,
        paymentAmount = paymentAmount.toUSD(),
        paymentOption = AutopayStatus.EnrollmentDetails.PaymentOption.valueOf(paymentOption)
    )
}

fun GetAutopayStatusResponseBody.PaymentMethod.toPaymentMethod(): AutopayStatus.PaymentMethod {
    return AutopayStatus.PaymentMethod(
        name = name,
        nickname = nickname
    )
}
