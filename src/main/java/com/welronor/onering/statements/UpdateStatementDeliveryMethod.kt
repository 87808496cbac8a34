/*
 * Pairs an account with a statement delivery method value.
 */
package com.welronor.onering.statements

import com.welronor.onering.core.domain.Account

data class UpdateStatementDeliveryMethod(
    val account: Account,
    val statementDeliveryMethod: StatementDeliveryMethod
)
