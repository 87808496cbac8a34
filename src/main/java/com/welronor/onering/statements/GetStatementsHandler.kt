/*
 * Fetches an account's statements from the credit API and maps each one into a domain Statement.
 * The request carries a new tracking id and the account's id and id type, and asks for
 * change-in-terms data. The decoded body goes through toStatements, which applies toStatement to
 * each entry in order.
 */
package com.welronor.onering.statements

import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.domain.Amount
import com.welronor.onering.core.domain.Statement
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import java.time.LocalDate

internal object GetStatementsHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        account: Account,
    ): List<Statement> {
        return client
            .client
            .get(
                urlString = "v1/credit/accounts/statements",
            ) {
                trackingIdHeader(
                    trackingId = TrackingId.create(),
                )
                accountIdParameter(
                    accountId = AccountId(account.id),
                )
                accountIdTypeParameter(
                    accountIdType = AccountIdType(account.idType),
                )
                // Always sent as true; the response's changeInTerms value is copied into each
                // Statement.
                parameter(
                    key = "includeChangeInTerms",
                    value = true,
                )
            }
            .body<StatementsResponseBody>()
            .toStatements()
    }
}

internal fun StatementsResponseBody.toStatements(): List<Statement> {
    // Keeps the response order, and an empty statements list gives an empty result.
    return statements.map(transform = StatementsResponseBody.Statement::toStatement)
}

/**
 * LocalDate.parse accepts only ISO yyyy-MM-dd text and throws DateTimeParseException otherwise,
 * which fails the whole list. The amount is wrapped in Amount unchanged.
 */
internal fun StatementsResponseBody.Statement.toStatement(): Statement {
    return Statement(
        date = LocalDate.parse(statementDate),
        insert = statementDetails.statementInsert,
        amount = Amount(value = statementDetails.statementAmount),
        startDate = LocalDate.parse(statementDetails.statementStartDate),
        endDate = LocalDate.parse(statementDetails.statementEndDate),
        changeInTerms = statementDetails.changeInTerms,
        ebillAvailable = statementDetails.ebillAvailable,
    )
}
