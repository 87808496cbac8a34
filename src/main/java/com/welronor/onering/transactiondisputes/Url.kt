/*
 * Groups the dispute endpoint path strings as compile-time constants that are visible only inside
 * this module.
 */
package com.welronor.onering.transactiondisputes

internal object Url {

    object Path {
        const val DISPUTES = "/v1/credit/billing/disputes/eligible-transactions"
        const val QUESTIONNAIRE = "/v1/credit/billing/disputes/questionnaire"
        const val CREATE_DISPUTE = "/v1/credit/billing/disputes/cases"
        const val CANCEL_DISPUTE = "/v1/credit/billing/disputes/cancel"
        /**
         * Holds the same string as CREATE_DISPUTE, so both constants name one path.
         */
        const val DISPUTE_DETAILS = "/v1/credit/billing/disputes/cases"
        const val UPLOAD_FILES = "/v1/credit/billing/disputes/upload-files"
        const val CREDIT_ACCOUNTS = "v2/credit/accounts"
    }

}
