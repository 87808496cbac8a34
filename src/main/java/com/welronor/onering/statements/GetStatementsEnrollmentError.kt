/*
 * Maps an error code to an enum with a message, sending only 610004 to EBILL_INELIGIBLE and any
 * other code to GENERIC_ERROR.
 */
package com.welronor.onering.statements

enum class GetStatementsEnrollmentError(val msg: String) {
    EBILL_INELIGIBLE(""),
    GENERIC_ERROR("We are unable to complete your request at this time. Please try again later.");

    companion object {
        fun fromCode(code: String): GetStatementsEnrollmentError {
            return when (code) {
                "610004" -> EBILL_INELIGIBLE
                else -> GENERIC_ERROR
            }
        }
    }
}
