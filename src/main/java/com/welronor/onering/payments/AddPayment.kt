package com.welronor.onering.payments

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.domain.Amount
import java.time.ZonedDateTime

data class AddPayment
/**
 * An [AddPayment] cannot be created with invalid values: init checks them.
 */
constructor(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val amount: Amount,
    val date: ZonedDateTime,
    val paymentAccountId: String
) {
    companion object {
        /**
         * Payment dates must be later than one day before the current time.
         */
        fun validateDate(value: ZonedDateTime): Boolean = value.isAfter(
            ZonedDateTime.now().minusDays(1)
        )
    }

    // Runs after the constructor sets every property, so an existing AddPayment passed
    // both checks once. Date is compared to the clock at construction and never rechecked.
    init {
        require(validateAmount(amount.value)) { "Invalid AddPayment.amount: '$amount'" }
        require(validateDate(date)) { "Invalid AddPayment.date: '$date'" }
    }
}
