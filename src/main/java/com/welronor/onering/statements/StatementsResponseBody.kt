/*
 * Describes a kotlinx-serializable statements response: a list of statements, each pairing a date
 * string with details such as amount, period dates and two flags.
 */
package com.welronor.onering.statements

import kotlinx.serialization.Serializable

@Serializable
data class StatementsResponseBody(
        val statements: List<Statement>
) {
    @Serializable
    data class Statement(
            val statementDate: String,
            val statementDetails: StatementDetails
    )

    @Serializable
    data class StatementDetails(
            val statementInsert: String? = null,
            val statementAmount: String,
            val statementStartDate: String,
            val statementEndDate: String,
            val changeInTerms: Boolean,
            val ebillAvailable: Boolean
    )
}
