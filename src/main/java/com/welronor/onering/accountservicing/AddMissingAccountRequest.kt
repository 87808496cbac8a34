package com.welronor.onering.accountservicing

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * An empty account number passes, because the digit check runs once per character.
 */
data class AddMissingAccountRequest(
    val accountNumber: String,
    val ssn: String,
    val dateOfBirth: String,
    val accountIdType: AccountTypeEnum,
) {
    /**
     * Validate some fields:
     * - Account Number: Must only contain numbers
     * - SSN: Must only contain numbers and only 4 characters in length
     * - Date of Birth: Must align with format - 'YYYY-MM-DD'
     */
    init {
        // Ensure the account Number only contains digits
        accountNumber.forEach { char ->
            check(char.isDigit()) { "Account number must only contain digits." }
        }

        // Ensure the SSN only contains digits and is only 4 characters in length
        check(ssn.all { it.isDigit() } && ssn.length == 4) {
            "SSN must only contain digits and only 4 characters in length."
        }

        // Ensure the date of birth is in the format 'YYYY-MM-DD'
        try {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            // A date like 2024-2-5 is rejected because MM and dd each need two digits.
            LocalDate.parse(dateOfBirth, formatter)
        } catch (e: DateTimeParseException) {
            // Rethrown as IllegalStateException so that every failure here has the same type as
            // the check calls above.
            throw IllegalStateException("Date of Birth must align with format - 'YYYY-MM-DD'.")
        }
    }
}
