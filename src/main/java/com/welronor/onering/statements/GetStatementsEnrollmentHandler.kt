package com.welronor.onering.statements

import com.welronor.onering.core.domain.EStatementEnrollmentType
import com.welronor.onering.core.domain.StatementsEnrollment

/**
 * Enum valueOf throws IllegalArgumentException for any name without a matching constant, so one
 * unknown type fails the whole mapping.
 */
internal fun StatementsEnrollmentResponseBody.toStatementsEnrollment(): StatementsEnrollment {
    return StatementsEnrollment(
        enrollmentType = EStatementEnrollmentType.valueOf(
            value = this.enrollmentType,
        ),
        availableEnrollmentTypes = this
            .availableEnrollmentTypes
            .map { enrollmentTypeResponse ->
                EStatementEnrollmentType.valueOf(enrollmentTypeResponse.name)
            },
    )
}
