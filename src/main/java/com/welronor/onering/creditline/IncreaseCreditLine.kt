package com.welronor.onering.creditline

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType

/**
 * A request to increase the credit limit of an account.
 *
 * @param accountId account ID provided at the prequal or inquiry screen.
 * @param accountIdType the accountIdType who provided the account ID.
 * @param requestedLimit requested credit limit (a whole number, use [toUSD] to format as US dollars)
 * @param income applicant's gross monthly income
 */
public data class IncreaseCreditLine(
    val accountId: AccountId,
    val accountIdType: AccountIdType,
    val requestedLimit: String,
    val income: Int,
) {
    public companion object {
        /**
         * Accepts one or more digits with no sign, separator or decimal point: "2500" passes,
         * while "2,500", "-5" and "" fail.
         */
        public fun validateRequestedLimit(value: String): Boolean =
            value.matches(Regex("^\\d+$"))
    }

    /**
     * Every instance holds a digits-only requestedLimit; construction fails with
     * IllegalArgumentException otherwise.
     */
    init {
        require(validateRequestedLimit(requestedLimit)) {
            "Invalid IncreaseCreditLine.requestedLimit: '$requestedLimit'"
        }
    }
}
