/*
 * Holds one transaction as an immutable data class, with nested data classes for identifiers,
 * merchant and payment details, and enums for its kinds and states. Only amount, paymentType,
 * status, transactionDate and transactionType must be given; every other field defaults to null or
 * an empty list. Strings can be mapped onto PaymentType through its companion.
 */
package com.welronor.onering.core.domain

import java.time.LocalDate

data class LOCTransaction(
    val amount: Amount,
    val chargedOnDate: LocalDate? = null,
    val description: String? = null,
    val identifiers: List<Identifier> = emptyList(),
    val merchantDetails: MerchantDetails? = null,
    val modifiedDate: LocalDate? = null,
    val paymentDetails: PaymentDetails? = null,
    val paymentType: PaymentType,
    val postedDate: LocalDate? = null,
    val status: TransactionStatus,
    val transactionDate: LocalDate,
    val transactionType: TransactionType,
    val skuReferenceDetails: List<String> = emptyList(),
    val skuReferenceNumber: String? = null
) {

    /**
     * Empty companion object, so code elsewhere can attach extension functions to
     * LOCTransaction.Companion.
     */
    companion object

    data class Identifier(
        val identifier: String,
        val identifierType: IdentifierType
    ) {
        companion object
    }

    enum class IdentifierType {
        AUTHORIZATION_ID,
        ID,
        NONE,
        PAYMENT_CONFIRMATION_NUMBER,
        PAYMENT_ID,
        PAYMENT_INSTRUMENT_REFERENCE_ID,
        REFERENCE_NUMBER,
        TRANSACTION_ID
    }

    /**
     * Every address part may be null independently, so readers must not assume a complete address.
     */
    data class MerchantDetails(
        val addressLine1: String? = null,
        val addressLine2: String? = null,
        val city: String? = null,
        val name: String? = null,
        val state: String? = null,
        val zip: String? = null
    ) {
        companion object
    }

    data class PaymentDetails(
        val isCancelable: Boolean,
        val paymentAccountId: String? = null,
        val paymentAccountName: String? = null,
        val paymentConfirmationId: String? = null,
        val paymentId: String? = null
    ) {
        companion object
    }

    enum class PaymentType {
        NONE,
        AUTOPAY,
        ONE_TIME_PAYMENT,
        PAYMENT;

        companion object {
            /**
             * Matches the exact, case-sensitive enum name: "AUTOPAY" gives AUTOPAY, but "autopay",
             * null or any unknown string falls through to NONE, and so does "NONE" itself.
             */
            fun getPaymentType(type: String?): PaymentType {
                return when (type) {
                    AUTOPAY.name -> AUTOPAY
                    ONE_TIME_PAYMENT.name -> ONE_TIME_PAYMENT
                    PAYMENT.name -> PAYMENT
                    else -> NONE
                }
            }
        }
    }

    enum class TransactionStatus {
        CANCELED,
        PENDING,
        POSTED,
        PROCESSING,
        SCHEDULED
    }

    enum class TransactionType {
        ADJUSTMENT,
        AUTHORIZATION,
        CASH_ADVANCE,
        FEE,
        INTEREST,
        PAYMENT,
        PURCHASE,
        REFUND
    }
}
