/*
 * Request data for GetStatementByDateHandler, where statementInsert is sent only when it is
 * non-null.
 */
package com.welronor.onering.statements

import com.welronor.onering.core.domain.Account

data class GetStatementByDate(
    val account: Account,
    val statementDate: String,
    val statementInsert: String? = null
)
