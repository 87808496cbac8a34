/*
 * Serializable response pairing one enrollment type, held as text, with the enum list of available
 * enrollment types.
 */
package com.welronor.onering.statements

import com.welronor.onering.core.domain.EStatementEnrollmentType
import kotlinx.serialization.Serializable

/**
 * Nothing here checks that enrollmentType matches an entry of availableEnrollmentTypes.
 */
@Serializable
data class StatementsEnrollmentResponseBody(
    val enrollmentType: String,
    val availableEnrollmentTypes: List<EStatementEnrollmentType>
)
