/*
 * Holds the request paths for account-servicing endpoints, each written without a leading slash
 * and starting with its API version; being compile-time constants, they can be used wherever a
 * constant string is required.
 */
package com.welronor.onering.accountservicing

internal object Url {
    internal object Path {
        const val CREDIT_ACCOUNTS: String = "v2/credit/accounts"
        const val ACCOUNT_SUMMARY: String = "v2/credit/accounts/summary"
        /**
         * Uses v1, while the account list and summary paths use v2.
         */
        const val ACCOUNT_TRANSACTIONS: String = "v1/credit/accounts/activity"
        const val PAYMENT_METHODS: String = "v1/credit/billing/payments/methods"
        const val ACCOUNT_FEATURES: String = "v1/utility/account-management/product/features"
        const val ADD_MISSING_ACCOUNT: String = "v1/credit/accounts/mismatch/addMissingAccount"
        const val AVAILABLE_PROMOTIONS: String = "v1/credit/accounts/manage-promotions/available"
        const val EDIT_PROFILE = "v1/credit/accounts/profile"
        const val ACCOUNT_ASSOCIATION_SYNC = "v1/credit/profiles/account-associations/sync"
    }
}
