/*
 * Pairs a list of LOCTransaction values with a cursor that may be null.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.LOCTransaction

data class TransactionsResponse(
    val cursor: String?,
    val listLOCTransaction: List<LOCTransaction>,
)
