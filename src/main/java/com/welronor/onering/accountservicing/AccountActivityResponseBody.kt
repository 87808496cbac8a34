/*
 * Holds the JSON shape of one page of account activity for kotlinx.serialization: page metadata
 * with a nullable cursor plus a list of activity entries. Each entry carries its amount, status
 * and type as text, plus optional identifiers, payment details and transaction details with
 * merchant fields. All values stay strings, so no amount or date parsing happens here.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.Serializable

@Serializable
internal data class AccountActivityResponseBody(
    val pageMetaData: PageMetaData,
    val activity: List<Activity> = emptyList(),
) {
    @Serializable
    data class PageMetaData(
        val nextCursor: String?,
    )

    @Serializable
    data class Activity(
        val amount: String,
        val createdDate: String? = null,
        val description: String? = null,
        val identifiers: List<Identifier> = emptyList(),
        val paymentInfo: PaymentInfo?,
        val paymentType: String? = null,
        val postedDate: String? = null,
        val status: String,
        val transactionInfo: TransactionInfo?,
        val type: String,
    ) {
        @Serializable
        data class Identifier(
            val id: String? = null,
            val idType: String,
        )

        @Serializable
        data class PaymentInfo(
            val id: String? = null,
            var name: String? = null,
            val modifiedDate: String? = null,
        )

        @Serializable
        data class TransactionInfo(
            val merchant: Merchant?,
            val skuReferenceDetails: List<String>? = null,
            val skuReferenceNumber: String? = null,
        ) {
            @Serializable
            data class Merchant(
                val addressLine1: String? = null,
                val addressLine2: String? = null,
                val city: String? = null,
                val name: String? = null,
                val state: String? = null,
                val zip: String? = null,
            )
        }
    }
}
