/*
 * Exposes four statement operations as suspend entry points, each taking a CreditAuthClient plus
 * either a request object or an Account. Every entry point passes its arguments unchanged to a
 * matching handler inside a toResult block, so callers receive a Result typed to that handler's
 * output.
 */
package com.welronor.onering.statements

import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.Statement
import com.welronor.onering.core.domain.StatementsEnrollment
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.toResult

public object Statements {
    /**
     * Yields the statement content as raw bytes rather than a parsed Statement.
     */
    public suspend fun getStatementByDate(
        client: CreditAuthClient,
        request: GetStatementByDate,
    ): Result<ByteArray> =
        toResult {
            GetStatementByDateHandler(
                client,
                request,
            )
        }

    /**
     * The Result carries only success or failure, with no data.
     */
    public suspend fun updateStatementDeliveryMethod(
        client: CreditAuthClient,
        request: UpdateStatementDeliveryMethod,
    ): Result<Unit> =
        toResult {
            UpdateStatementDeliveryMethodHandler(
                client,
                request,
            )
        }

    /**
     * Lists statements for the given Account, with no request object needed.
     */
    public suspend fun getStatements(
        client: CreditAuthClient,
        account: Account,
    ): Result<List<Statement>> =
        toResult {
            GetStatementsHandler(
                client,
                account,
            )
        }

    public suspend fun getStatementsEnrollment(
        client: CreditAuthClient,
        account: Account,
    ): Result<StatementsEnrollment> =
        toResult {
            GetStatementsEnrollmentHandler(
                client,
                account,
            )
        }
}
