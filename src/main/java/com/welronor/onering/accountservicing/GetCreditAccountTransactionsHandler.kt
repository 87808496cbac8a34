package com.welronor.onering.accountservicing

import com.welronor.onering.core.TAG
import com.welronor.onering.core.logging.Logging
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

object GetCreditAccountTransactionsHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        logger: Logging,
        request: GetCreditAccountTransactions
    ): TransactionsResponse = coroutineScope {
        // Both requests carry this one tracking id.
        val trackingId = TrackingId.create()

        // Unlike the payment-method lookup below, a failure here is not caught and fails the whole
        // call.
        val accountActivityResponse = withContext(Dispatchers.IO) {
            client.client.get("v1/credit/accounts/activity") {
                trackingIdHeader(trackingId)
                accountIdParameter(request.accountId)
                accountIdTypeParameter(request.accountIdType)
                url.parameters.append("cursor", request.cursor)
            }.body<AccountActivityResponseBody>()
        }

        // Payment method names are optional; a failed lookup leaves the activity unchanged.
        val paymentMethodResponse = try {
            withContext(Dispatchers.IO) {
                client.client.get("v1/credit/billing/payments/methods") {
                    trackingIdHeader(trackingId)
                    accountIdParameter(request.accountId)
                    accountIdTypeParameter(request.accountIdType)
                }.body<PaymentMethodsResponseBody?>()
            }
        } catch (e: Exception) {
            logger.debug(TAG, exception = e)
            null
        }

        // Names are written into the activity objects in place, so this must run before the
        // response is converted.
        accountActivityResponse.activity.forEach { activity ->
            val paymentMethod = activity.findPaymentMethod(paymentMethodResponse)
            if (paymentMethod != null) {
                activity.applyPaymentMethod(paymentMethod)
            }
        }

        accountActivityResponse.toCreditAccountTransactionResponse()
    }

    /**
     * singleOrNull gives null when no method or more than one method has the activity's payment
     * id, so a duplicated id leaves that activity's name unchanged.
     */
    private fun AccountActivityResponseBody.Activity.findPaymentMethod(
        paymentMethods: PaymentMethodsResponseBody?
    ): PaymentMethodsResponseBody.PaymentMethod? =
        paymentMethods?.paymentMethods
            ?.singleOrNull { it.id == paymentInfo?.id }

    /**
     * The nickname wins over the name; activities without paymentInfo stay unchanged.
     */
    private fun AccountActivityResponseBody.Activity.applyPaymentMethod(paymentMethod: PaymentMethodsResponseBody.PaymentMethod) {
        paymentInfo?.name = paymentMethod.nickname ?: paymentMethod.name
    }
}
