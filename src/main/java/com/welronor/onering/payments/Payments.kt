/*
 * Exposes payment-account, payment and autopay operations as suspend functions that all share one
 * shape: each takes a CreditAuthClient and a request, builds the matching handler inside toResult,
 * and returns the Result that toResult gives back. The object holds no state of its own, so these
 * calls need no particular order between them.
 */
package com.welronor.onering.payments

import com.welronor.onering.core.toResult
import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.AutopayEligibility
import com.welronor.onering.core.domain.AutopayStatus
import com.welronor.onering.core.domain.PaymentAccount
import com.welronor.onering.core.networking.credit.CreditAuthClient

public object Payments {
    /**
     * The returned Result carries a String for the added payment, as addPaymentAccount's does for
     * an added account.
     */
    public suspend fun addPayment(client: CreditAuthClient, request: AddPayment): Result<String> =
        toResult { AddPaymentHandler(client, request) }

    public suspend fun addPaymentAccount(
        client: CreditAuthClient,
        request: AddPaymentAccount,
    ): Result<String> = toResult { AddPaymentAccountHandler(client, request) }

    public suspend fun deletePaymentAccount(
        client: CreditAuthClient,
        request: DeletePaymentAccount,
    ): Result<Unit> = toResult { DeletePaymentAccountHandler(client, request) }

    /**
     * Takes a plain Account instead of a dedicated request type, as getAutopayEligibility also
     * does.
     */
    public suspend fun unenrollAutopay(
        client: CreditAuthClient,
        request: Account,
    ): Result<AutopayStatus> = toResult { UnenrollAutopayHandler(client, request) }

    public suspend fun cancelPayment(
        client: CreditAuthClient,
        request: CancelPayment,
    ): Result<Unit> = toResult { CancelPaymentHandler(client, request) }

    public suspend fun getAutopayEligibility(
        client: CreditAuthClient,
        request: Account,
    ): Result<AutopayEligibility> = toResult { GetAutopayEligibilityHandler(client, request) }

    public suspend fun getAutopayStatus(
        client: CreditAuthClient,
        request: GetAutopayStatus
    ): Result<AutopayStatus> = toResult { GetAutopayStatusHandler(client, request) }

    public suspend fun enrollAutopay(
        client: CreditAuthClient,
        request: EnrollAutopay
    ): Result<AutopayStatus> = toResult { EnrollAutopayHandler(client, request) }

    /**
     * Builds the same EnrollAutopayHandler with the same EnrollAutopay request type as
     * enrollAutopay, so a modification follows exactly the enrollment path.
     */
    public suspend fun modifyAutopay(
        client: CreditAuthClient,
        request: EnrollAutopay
    ): Result<AutopayStatus> = toResult { EnrollAutopayHandler(client, request) }

    public suspend fun getPaymentAccounts(
        client: CreditAuthClient,
        request: GetPaymentAccounts
    ): Result<List<PaymentAccount>> = toResult { GetPaymentAccountsHandler(client, request) }
}
