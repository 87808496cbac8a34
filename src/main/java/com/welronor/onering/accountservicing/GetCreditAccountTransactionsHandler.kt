/*
 * Fetches one page of credit account activity, fills each entry's payment name from the account's
 * payment methods, and turns the raw response into LOCTransaction domain objects. The activity
 * request runs first and the payment methods request second, both on the IO dispatcher and both
 * under one tracking id. If the payment methods call fails, the mapping still goes ahead without
 * names. The names are written into the activity's paymentInfo before conversion, so the
 * enrichment must finish before toCreditAccountTransactionResponse reads them.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.TAG
import com.welronor.onering.core.domain.Amount
import com.welronor.onering.core.domain.LOCTransaction
import com.welronor.onering.core.logging.Logging
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.get
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

object GetCreditAccountTransactionsHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        logger: Logging,
        request: GetCreditAccountTransactions
    ): TransactionsResponse = coroutineScope {
        // One tracking id is created per call and sent on both requests, so the two requests can
        // be matched to each other.
        val trackingId = TrackingId.create()

        val accountActivityResponse = withContext(Dispatchers.IO) {
            client.client.get("v1/credit/accounts/activity") {
                trackingIdHeader(trackingId)
                accountIdParameter(request.accountId)
                accountIdTypeParameter(request.accountIdType)
                // The caller's cursor is sent unchanged, and the response's nextCursor is returned
                // to the caller for use on the next page.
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
            // The error is logged at debug level and the handler continues with null, so
            // activities keep whatever paymentInfo name they came with.
            logger.debug(TAG, t = e)
            null
        }

        // Each match changes paymentInfo in place, which is why this loop runs before the response
        // is converted.
        accountActivityResponse.activity.forEach { activity ->
            val paymentMethod = activity.findPaymentMethod(paymentMethodResponse)
            if (paymentMethod != null) {
                activity.applyPaymentMethod(paymentMethod)
            }
        }

        accountActivityResponse.toCreditAccountTransactionResponse()
    }

    /**
     * Matches on the activity's paymentInfo id and returns null when there is no methods response,
     * no matching method, or more than one method with that id, since singleOrNull rejects
     * duplicates.
     */
    private fun AccountActivityResponseBody.Activity.findPaymentMethod(
        paymentMethods: PaymentMethodsResponseBody?
    ): PaymentMethodsResponseBody.PaymentMethod? =
        paymentMethods?.paymentMethods
            ?.singleOrNull { it.id == paymentInfo?.id }

    private fun AccountActivityResponseBody.Activity.applyPaymentMethod(paymentMethod: PaymentMethodsResponseBody.PaymentMethod) {
        // A nickname takes priority over the method name, and nothing is written when paymentInfo
        // is null.
        paymentInfo?.name = paymentMethod.nickname ?: paymentMethod.name
    }
}

/**
 * Activities keep their response order, and the page cursor is copied across unchanged.
 */
internal fun AccountActivityResponseBody.toCreditAccountTransactionResponse(): TransactionsResponse {
    return TransactionsResponse(
        pageMetaData.nextCursor,
        activity.map { it.toLOCTransaction() }
    )
}

/**
 * Example: a PENDING amount "-25.00" becomes "25.00" while a POSTED "-25.00" stays as it is;
 * trimStart removes every leading minus sign, not just the first.
 */
private fun formatAmount(amount: String, status: LOCTransaction.TransactionStatus): String {
    // Leading negative signs are stripped only for PENDING transactions.
    return if (status == LOCTransaction.TransactionStatus.PENDING) amount.trimStart('-') else amount
}

/**
 * Only the text before the first "T" is parsed as an ISO date, so a date-time string loses its
 * time part, and a value with no "T" is parsed whole.
 */
private fun parseDate(value: String) =
    LocalDate.parse(value.split("T").first())

/**
 * Picks the date for a transaction: postedDate when present, falling back to createdDate.
 */
private fun AccountActivityResponseBody.Activity.bestTransactionDate(): LocalDate =
    parseDate(postedDate ?: createdDate!!)

internal fun AccountActivityResponseBody.Activity.toLOCTransaction(): LOCTransaction {
    // valueOf throws on an unknown status and there is no fallback, so one unrecognised status
    // fails the whole page; the same holds for the transaction type below.
    val currentStatus = LOCTransaction.TransactionStatus.valueOf(status)
    return LOCTransaction(
        amount = Amount(formatAmount(amount, currentStatus)),
        chargedOnDate = createdDate?.let { parseDate(it) },
        description = description,
        identifiers = identifiers
            .filter { it.id != null }
            .map {
                // Identifiers with a null id are dropped by the filter above, so the non-null
                // assertion here cannot fail.
                LOCTransaction.Identifier(
                    identifier = it.id!!,
                    identifierType = try {
                        LOCTransaction.IdentifierType.valueOf(it.idType)
                    } catch (e: IllegalArgumentException) {
                        // An unrecognised idType becomes NONE instead of failing the conversion.
                        LOCTransaction.IdentifierType.NONE
                    }
                )
            },
        merchantDetails = transactionInfo?.merchant?.toMerchantDetails(),
        modifiedDate = paymentInfo?.modifiedDate?.let { parseDate(it) },
        paymentDetails = paymentInfo?.toPaymentDetails(identifiers, currentStatus),
        paymentType = LOCTransaction.PaymentType.getPaymentType(paymentType),
        postedDate = postedDate?.let { parseDate(it) },
        status = currentStatus,
        transactionDate = bestTransactionDate(),
        transactionType = LOCTransaction.TransactionType.valueOf(type),
        skuReferenceDetails = transactionInfo?.skuReferenceDetails ?: listOf(),
        skuReferenceNumber = transactionInfo?.skuReferenceNumber
    )
}

internal fun AccountActivityResponseBody.Activity.TransactionInfo.Merchant.toMerchantDetails(): LOCTransaction.MerchantDetails {
    return LOCTransaction.MerchantDetails(
        addressLine1 = this.addressLine1,
        addressLine2 = this.addressLine2,
        city = this.city,
        name = this.name,
        state = this.state,
        zip = this.zip
    )
}

internal fun AccountActivityResponseBody.Activity.PaymentInfo.toPaymentDetails(
    identifiers: List<AccountActivityResponseBody.Activity.Identifier>,
    status: LOCTransaction.TransactionStatus
): LOCTransaction.PaymentDetails {
    // each value is null unless exactly one identifier of its type is present
    val paymentId = identifiers.filter { it.idType == "PAYMENT_ID" }.singleOrNull()?.id
    // This receives the full identifier list, so two identifiers of the same type make the value
    // null.
    val confirmationNumber =
        identifiers.filter { it.idType == "PAYMENT_CONFIRMATION_NUMBER" }.singleOrNull()?.id

    // Only PENDING payments are cancelable, and paymentAccountName holds whatever
    // applyPaymentMethod wrote, if it ran.
    return LOCTransaction.PaymentDetails(
        isCancelable = status == LOCTransaction.TransactionStatus.PENDING,
        paymentAccountId = id,
        paymentAccountName = name,
        paymentConfirmationId = confirmationNumber,
        paymentId = paymentId
    )
}
