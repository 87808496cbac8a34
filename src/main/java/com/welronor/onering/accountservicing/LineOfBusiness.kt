package com.welronor.onering.accountservicing

/**
 * Identifies the line of business for an account.
 */
public enum class LineOfBusiness {
    /**
     * Retail Card accounts.
     */
    RETAIL_CARD,

    /**
     * Payment Solutions - CareCredit accounts.
     */
    PAYMENT_SOLUTIONS_CARECREDIT
}
