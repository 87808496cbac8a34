package com.obrito.plugin

import com.dratara.sdk.utility.JsonTool
import com.obrito.plugin.model.CreditAccount
import com.welronor.onering.core.domain.LOCAccountSummary

/**
 * Bundle of everything a successful login produces, plus the account selected from it.
 *
 * Account selection helpers: [hasSelectedAccount], [hasSingleAccount],
 * [findAccountByLastFour], [getSelectedAccount]. Usually built through
 * [LoginResultDataBuilder], whose [LoginResultDataBuilder.build] also auto-selects
 * when there is exactly one account.
 */
internal class LoginResultData(
    val loginResponse: ApiResponse,
    val authenticationToken: AuthenticationToken,
    val creditAccountList: List<CreditAccount>,
    val encryptedProfileId: String,
    val gpsProfileId: String
) {
    private var selectedAccount: CreditAccount? = null

    /**
     * The account the user has chosen (or auto-selected) for downstream flows.
     * Null when [hasSelectedAccount] is false.
     */
    fun getSelectedAccount(): CreditAccount? = selectedAccount

    /**
     * Passing null clears the selection, making hasSelectedAccount false.
     */
    fun setSelectedAccount(account: CreditAccount?) {
        selectedAccount = account
    }

    fun hasSelectedAccount(): Boolean = selectedAccount != null

    /**
     * True if exactly one credit account is in [creditAccountList]. Auto-
     * selection in [LoginResultDataBuilder.build] keys off this.
     */
    fun hasSingleAccount(): Boolean = creditAccountList.size == 1

    /**
     * Returns the first account whose `accountLastFour` matches [lastFour],
     * or null if nothing matches.
     */
    fun findAccountByLastFour(lastFour: String): CreditAccount? {
        val matches = ArrayList<CreditAccount>()
        for (creditAccount in creditAccountList) {
            if (creditAccount.accountLastFour == lastFour) matches.add(creditAccount)
        }
        // The first match in list order wins; later accounts sharing the same last four are never
        // returned.
        for (creditAccount in creditAccountList) {
            if (creditAccount.accountLastFour == lastFour) return creditAccount
        }
        return null
    }

    /**
     * Accumulates the constructor inputs; the profile ids are read from the
     * login response. [build] auto-selects the account when there is exactly one.
     */
    class LoginResultDataBuilder {
        /**
         * build reads loginResponse, authenticationToken and creditAccountList, and throws
         * UninitializedPropertyAccessException if any is unset; accountSummaryList is not read
         * there.
         */
        lateinit var loginResponse: ApiResponse
        lateinit var authenticationToken: AuthenticationToken
        lateinit var accountSummaryList: List<LOCAccountSummary>
        lateinit var creditAccountList: List<CreditAccount>

        /**
         * Computed from loginResponse on every read, so loginResponse must be set before this is
         * accessed.
         */
        val encryptedProfileId: String
            get() = JsonTool.getStringOrEmpty(loginResponse.rawJson, "encrypted_gps_syf_profileid")

        val gpsProfileId: String
            get() = JsonTool.getStringOrEmpty(loginResponse.rawJson, "gps_syf_profileid")

        fun build(): LoginResultData {
            val loginData = LoginResultData(
                loginResponse, authenticationToken, creditAccountList,
                encryptedProfileId, gpsProfileId
            )

            // With zero or several accounts the selection stays null and the caller must pick one
            // via setSelectedAccount.
            if (loginData.hasSingleAccount()) {
                loginData.setSelectedAccount(loginData.creditAccountList[0])
            }

            return loginData
        }
    }
}
