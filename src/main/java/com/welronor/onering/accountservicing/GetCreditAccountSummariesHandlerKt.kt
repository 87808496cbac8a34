/*
 * Defines the session header name and the two line-of-business values that are kept. It also maps
 * an accounts response to LOCAccountSummary objects: applyFilter runs first, then each remaining
 * account is copied field by field, with the account type fixed to CREDITCARD.
 */
@file:JvmName("GetCreditAccountSummariesHandlerKt")

package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.domain.AccountType
import com.welronor.onering.core.domain.LOCAccountSummary

internal const val HEADER_SESSION_ID = "x-syf-sessionid"

internal const val RC = "RETAIL_CARD"

internal const val PSCC = "PAYMENT_SOLUTIONS_CARECREDIT"

internal fun GetCreditAccountsResponseBody.toLOCAccountSummaries(excludeUnregistered: Boolean): List<LOCAccountSummary> =
    accounts.applyFilter(excludeUnregistered).map { account ->
        LOCAccountSummary(
            AccountId(account.info.accountId),
            AccountIdType(account.info.accountIdType),
            account.info.accountLast4,
            AccountType.CREDITCARD,
            account.product.lineOfBusiness,
            account.product.displayName,
            account.registration.registered,
            account.registration.eligibleForAutoRegistration,
            account.registration.transferable,
            account.registration.registeredByVirtueOf
        )
    }

internal fun List<GetCreditAccountsResponseBody.Account>.applyFilter(excludeUnregistered: Boolean):
        List<GetCreditAccountsResponseBody.Account> = filter { account ->
    val lineOfBusiness = account.product.lineOfBusiness
    // Any line of business other than the two kept ones is always dropped. Unregistered accounts
    // are dropped only when excludeUnregistered is true, so a RETAIL_CARD account with
    // registered=false stays only when the flag is false.
    when {
        lineOfBusiness != PSCC && lineOfBusiness != RC -> false
        else -> !excludeUnregistered || account.registration.registered
    }
}
