package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.Amount
import com.welronor.onering.core.domain.LOCTransaction
import java.time.LocalDate

internal fun AccountActivityResponseBody.toCreditAccountTransactionResponse(): TransactionsResponse {
    return TransactionsResponse(
        pageMetaData.nextCursor,
        activity.map { it.toLOCTransaction() }
    )
}

/**
 * trimStart removes every leading '-', so a PENDING "-12.50" becomes "12.50" and "--3" becomes
 * "3".
 */
private fun formatAmount(amount: String, status: LOCTransaction.TransactionStatus): String {
    // Leading negative signs are stripped only for PENDING transactions.
    return if (status == LOCTransaction.TransactionStatus.PENDING) amount.trimStart('-') else amount
}

/**
 * Keeps only the text before the first "T", dropping any time part. A value without "T" is parsed
 * whole.
 */
private fun parseDate(value: String) =
    LocalDate.parse(value.split("T").first())

/**
 * Picks the date for a transaction: postedDate when present, falling back to createdDate.
 */
private fun AccountActivityResponseBody.Activity.bestTransactionDate(): LocalDate =
    parseDate(postedDate ?: createdDate!!)

/**
 * transactionDate throws a NullPointerException when both postedDate and createdDate are null. The
 * separate date field is null when createdDate is null.
 */
fun AccountActivityResponseBody.Activity.toLOCTransaction(): LOCTransaction {
    // valueOf throws IllegalArgumentException for an unrecognised status, which fails the whole
    // mapping. The same holds for type below, unlike idType, which falls back to NONE.
    val currentStatus = LOCTransaction.TransactionStatus.valueOf(status)
    return LOCTransaction(
        amount = Amount(formatAmount(amount, currentStatus)),
        date = createdDate?.let { parseDate(it) },
        description = description,
        identifiers = identifiers
            .filter { it.id != null }
            .map {
                // Identifiers with a null id were dropped by the filter above, so the !! does not
                // throw here.
                LOCTransaction.Identifier(
                    id = it.id!!,
                    idType = try {
                        LOCTransaction.IdentifierType.valueOf(it.idType)
                    } catch (e: IllegalArgumentException) {
                        LOCTransaction.IdentifierType.NONE
                    }
                )
            },
        merchantDetails = transactionInfo?.merchant?.toMerchantDetails(),
        paymentDate = paymentInfo?.modifiedDate?.let { parseDate(it) },
        paymentDetails = paymentInfo?.toPaymentDetails(identifiers, currentStatus),
        paymentType = LOCTransaction.PaymentType.getPaymentType(paymentType),
        postedDate = postedDate?.let { parseDate(it) },
        status = currentStatus,
        transactionDate = bestTransactionDate(),
        type = LOCTransaction.TransactionType.valueOf(type),
        skuReferenceDetails = transactionInfo?.skuReferenceDetails ?: listOf(),
        skuReferenceNumber = transactionInfo?.skuReferenceNumber
    )
}

fun AccountActivityResponseBody.Activity.TransactionInfo.Merchant.toMerchantDetails(): LOCTransaction.MerchantDetails {
    return LOCTransaction.MerchantDetails(
        address1 = this.addressLine1,
        address2 = this.addressLine2,
        city = this.city,
        name = this.name,
        state = this.state,
        zip = this.zip
    )
}

fun AccountActivityResponseBody.Activity.PaymentInfo.toPaymentDetails(
    identifiers: List<AccountActivityResponseBody.Activity.Identifier>,
    status: LOCTransaction.TransactionStatus
): LOCTransaction.PaymentDetails {
    // each value is null unless exactly one identifier of its type is present
    val paymentId = identifiers.filter { it.idType == "PAYMENT_ID" }.singleOrNull()?.id
    val confirmationNumber =
        identifiers.filter { it.idType == "PAYMENT_CONFIRMATION_NUMBER" }.singleOrNull()?.id

    // Cancellation is offered only while the transaction is PENDING.
    return LOCTransaction.PaymentDetails(
        allowedToCancel = status == LOCTransaction.TransactionStatus.PENDING,
        id = id,
        moneySourceId = name,
        confirmationNumber = confirmationNumber,
        paymentId = paymentId
    )
}
