/*
 * Holds one statement enrollment type alongside a list of available enrollment types.
 */
package com.welronor.onering.core.domain

data class StatementsEnrollment(
    val enrollmentType: EStatementEnrollmentType,
    val availableEnrollmentTypes: List<EStatementEnrollmentType>
)
