/*
 * Holds one account record as an immutable value, together with the nested enums and small data
 * classes it refers to. It has no behaviour of its own, so equality, hashing and copy all come
 * from the constructor properties.
 */
package com.welronor.onering.core.domain

import java.time.LocalDate

/**
 * Only autopayEnrollment, cardArt and conditions have defaults. maximumPaymentDate and network are
 * nullable but have no default, so callers must pass null explicitly to state that they are
 * absent.
 */
data class LOCAccount(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val accountNumberDisplay: String,
    val accountType: AccountType,
    val autopayEnrollment: Boolean? = null,
    val availableCredit: Amount,
    val cardActivationRequired: Boolean,
    val cardArt: CardArt? = null,
    val clientId: String,
    val conditions: List<Conditions> = emptyList(),
    val creditLimit: Amount,
    val creditLineIncreaseEligible: Boolean,
    val currentBalance: Amount,
    val eStatementEnrollment: Boolean,
    val eStatementEnrollmentType: EStatementEnrollmentType,
    val isAllowable: Boolean,
    val lineOfBusiness: String,
    val maximumPaymentDate: LocalDate?,
    val messages: List<Message>,
    val network: Network?,
    val paymentInformation: PaymentInformation,
    val primaryHolder: PrimaryHolder,
    val productName: String,
    val productType: ProductType
) {
    enum class Network {
        CARECREDIT,
        CARECREDIT_DUAL_CARD,
        SYNCHRONY_CAR_CARE,
        SYNCHRONY_HOME,
        SYNCHRONY_OUTDOORS,
        VISA_CREDIT_CARD
    }

    enum class ProductType {
        DUAL_CARD,
        LIMITED_USE_DUAL_CARD,
        PRIVATE_LABEL,
        INSTALLMENT_LOAN
    }

    data class PrimaryHolder(
        val name: Name
    ) {
        companion object
    }

    /**
     * Stored in a List, so an account can carry several conditions at once, and nothing here
     * prevents duplicates.
     */
    enum class Conditions {
        OPEN,
        SHELL,
        CLOSED,
        AUTH_PROHIBITED,
        CLOSED_WITH_BALANCE,
        CHARGED_OFF,
        DELINQUENT,
        OVERLIMIT,
        CREDIT_BALANCE,
        UPGRADING,
        CREDIT_LINE_INCREASE_ELIGIBLE,
        PRE_DELIVERY,
        DORMANT
    }

    /**
     * priority is a plain Int, with no range check or sort order applied here.
     */
    data class Message(
        val body: String? = null,
        val displayType: DisplayType,
        val priority: Int,
        val title: String,
        val type: Type
    ) {
        companion object {}
        enum class DisplayType {
            PRIMARY,
            SECONDARY
        }

        enum class Type {
            ALERT,
            INFORMATION,
            CONFIRMATION
        }
    }

    data class CardArt(
        val imageUri: String? = null
    ) {
        companion object
    }

    /**
     * An empty companion gives a Companion receiver that extension functions can target, and the
     * nested empty companions do the same.
     */
    companion object
}
