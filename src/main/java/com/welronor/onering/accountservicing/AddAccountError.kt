/*
 * Maps a code string to a ResponseError.Unprocessable. invoke matches the code against fixed
 * values and picks one Error entry. It passes that entry's msg and enum name on. Any unlisted code
 * falls back to UNPROCESSABLE_ERROR_MSG.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.networking.ResponseError

object AddAccountError {
    /**
     * As an operator invoke, callers write AddAccountError(code) like a constructor call.
     */
    operator fun invoke(code: String): ResponseError.Unprocessable {
        // Some codes share an entry: 600004 and 600009 both give ACCOUNT_NOT_AVAILABLE, and 600005
        // and 600010 both give INVALID_ID. 600007 and 600008 reach else.
        val chosenError =
            when (code) {
                "600001" -> Error.INVALID_CLIENT

                "600002" -> Error.ACCOUNT_CONDITION_ERROR

                "600003" -> Error.INVALID_DATA

                "600004" -> Error.ACCOUNT_NOT_AVAILABLE

                "600005" -> Error.INVALID_ID

                "600006" -> Error.UNQUALIFIED

                "600009" -> Error.ACCOUNT_NOT_AVAILABLE

                "600010" -> Error.INVALID_ID

                "600011" -> Error.ACCOUNT_ALREADY_ADDED

                "600012" -> Error.INVALID_REASON

                "600013" -> Error.MAX_ATTEMPTS_REACHED

                else -> Error.UNPROCESSABLE_ERROR_MSG
            }
        // For example, code 600013 gives msg "Max attempts reached." and name
        // MAX_ATTEMPTS_REACHED.
        return ResponseError.Unprocessable(chosenError.msg, chosenError.name)
    }

    /**
     * Renaming a constant changes the second value sent, because invoke uses its name.
     */
    enum class Error(val msg: String) {
        ACCOUNT_CONDITION_ERROR("Account condition does not allow add account."),
        INVALID_CLIENT("Client does not allow add account."),
        INVALID_DATA("Incorrect information entered. Account can’t be added."),
        MAX_ATTEMPTS_REACHED("Max attempts reached."),
        UNQUALIFIED("Lead account does not qualify to show linked accounts."),
        ACCOUNT_ALREADY_ADDED("Account already added."),
        ACCOUNT_NOT_AVAILABLE("lead/ keyed in account not found in IDRS, hence unable to add || Source/Target Account not available from idrs db"),
        INVALID_ID("syf ids do not match, hence unable to add. || Source & Target Account doesn't have same syfid OR TargetRelationship not matching with db"),
        INVALID_REASON("Invalid Reason Code"),
        UNPROCESSABLE_ERROR_MSG("We are unable to add the account at this time. Please try again later."),
    }
}
