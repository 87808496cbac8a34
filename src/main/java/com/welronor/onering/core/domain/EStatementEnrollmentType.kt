package com.welronor.onering.core.domain

/**
 * Enum constants represent type of enrollment
 * specified by the user for account statements.
 */
enum class EStatementEnrollmentType {
    /** User prefers receiving paper statements. */
    PAPER,

    /** User prefers receiving statements electronically. */
    ELECTRONIC,

    /** User prefers option to receive statements electronically and via paper. */
    ELECTRONIC_AND_PAPER;
}
