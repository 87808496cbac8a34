/*
 * Exposes credit account operations as suspend functions on an object with no fields. Each one
 * hands its arguments unchanged to a matching handler call and wraps that call in toResult, so
 * callers get a Result of the declared type. No state is shared between calls, so they need no set
 * order.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.toResult
import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.LOCAccount
import com.welronor.onering.core.domain.LOCAccountSummary
import com.welronor.onering.core.logging.Logging
import com.welronor.onering.core.networking.credit.CreditAuthClient

object AccountServicing {
    suspend fun getCreditAccountSummaries(client: CreditAuthClient, request: GetCreditAccountSummaries): Result<List<LOCAccountSummary>> {
        return toResult { GetCreditAccountSummariesHandler(client, request) }
    }

    suspend fun getCreditAccount(client: CreditAuthClient, request: GetCreditAccount): Result<LOCAccount> {
        return toResult { GetCreditAccountHandler(client, request) }
    }

    /**
     * This is the only operation that also takes a logger, which it passes to its handler along
     * with the client and request.
     */
    suspend fun getCreditAccountTransactions(client: CreditAuthClient, logger: Logging, request: GetCreditAccountTransactions): Result<TransactionsResponse> {
        return toResult { GetCreditAccountTransactionsHandler(client, logger, request) }
    }

    /**
     * Unlike the others, this passes the Account itself rather than a request object.
     */
    suspend fun getAvailablePromotions(client: CreditAuthClient, account: Account): Result<List<Promotion>> {
        return toResult { GetAvailablePromotionsHandler(client, account) }
    }

    suspend fun getAccountFeatures(client: CreditAuthClient, request: GetAccountFeatures): Result<AccountFeatures> {
        return toResult { GetAccountFeaturesHandler(client, request) }
    }

    /**
     * A successful Result carries only Unit, so the caller learns just whether the call succeeded.
     */
    suspend fun addMissingAccount(client: CreditAuthClient, request: AddMissingAccountRequest): Result<Unit> {
        return toResult { AddMissingAccountHandler(client, request) }
    }

    /**
     * Sends a list of registration requests in one call and yields a list of responses.
     */
    suspend fun accountRegistrationRequest(client: CreditAuthClient, request: List<AccountRegistrationRequest>): Result<List<AccountRegistrationResponse>> {
        return toResult { AccountRegistrationRequestHandler(client, request) }
    }

    suspend fun editProfile(client: CreditAuthClient, request: EditProfileRequest): Result<EditProfileResponse> {
        return toResult { EditProfileHandler(client, request) }
    }
}
