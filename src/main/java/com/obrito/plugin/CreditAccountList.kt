/*
 * Keeps the current credit accounts together with the login response that produced them; update
 * replaces both together and clear empties both.
 */
package com.obrito.plugin

import com.obrito.plugin.model.CreditAccount

class CreditAccountList {
    private val accounts: MutableList<CreditAccount> = mutableListOf()
    var loginResponse: ApiResponse? = null
        private set

    fun update(list: List<CreditAccount>, loginResponse: ApiResponse) {
        with (accounts) {
            clear()
            addAll(list)
        }
        this.loginResponse = loginResponse
    }

    fun clear() {
        accounts.clear()
        loginResponse = null
    }

    fun hasMultipleAccounts(): Boolean {
        return (accounts.size > 1)
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    fun getAccounts(): List<CreditAccount> = accounts.toList()

    fun replaceAccount(updatedCreditAccount: CreditAccount) {
        // Matches on the last four digits only: the first match is replaced, and an account with
        // no match is ignored.
        val index = accounts.indexOfFirst {
            it.accountLastFour == updatedCreditAccount.accountLastFour
        }
        if (index != -1) {
            accounts[index] = updatedCreditAccount
        }
    }
}
