package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrito.plugin.model.CreditAccount
import com.obrito.plugin.utility.SypiLog

/**
 * Account selection after a login that found several accounts: one row per account of the
 * session. A tapped primary account opens at once; another one is first checked with the server
 * ("multi_account_select"), which either lets it open ("account") or asks for its CVV or SSN
 * (the [AccountSelectPresenter] screen).
 *
 * @param loginFlow true when the list follows a login, where accounts other than the primary must
 *                  be verified; false when a logged-in user switches card, which opens any account
 */
internal class AccountSelectScreen @JvmOverloads constructor(
    private val sypi: SypiContext,
    private val loginFlow: Boolean,
    private val selectRequest: MultiAccountSelectRequest = MultiAccountSelectRequest(sypi)
) : ViewProvider, ToolbarConfigurable, AccountListAdapter.ItemListener {

    override fun isFullWidth(): Boolean = true

    override fun configureToolbar(config: ToolbarControl) {
        val title = sypi.profileFlow.getRef("accountSelect", "title").value
        config.setTitle(if (title.isNullOrEmpty()) config.titleView.context.getString(R.string.sypi_account_select_title) else title)
    }

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.sypi_account_select, null, false)
        val styles = sypi.profileFlow
        val adapter = AccountListAdapter(this, styles)
        adapter.setItems(sypi.sessionStore.getAccounts().map { AccountListAdapter.Item(it) })
        view.findViewById<RecyclerView>(R.id.rvAccounts).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        adapter.notifyDataSetChanged()
        sypi.eventTracker.buildScreenView("account select").send()
        return view
    }

    override fun onItemClick(item: AccountListAdapter.Item) {
        val account = item.creditAccount
        if (!loginFlow || account.isPrimaryAccount) {
            openAccount(account)
        } else {
            sypi.activeView.showLoading()
            sypi.runInBackground { verifyAccount(account) }
        }
    }

    fun openAccount(account: CreditAccount) {
        AccountRepository.getInstance(sypi).selectAccount(account)
    }

    /**
     * Runs off the UI thread: asks the server whether the account may open; the answer is
     * handled on the UI thread.
     */
    fun verifyAccount(account: CreditAccount) {
        val response = try {
            selectRequest.sendRequest(account.cipherGuid, account.accountLastFour, account.accountType)
        } catch (e: Exception) {
            SypiLog.logStackTrace(e)
            null
        }
        sypi.postToUiThread {
            sypi.activeView.hideLoading()
            handleSelectResponse(account, response)
        }
    }

    /**
     * "account" opens the account, "cvv" or "ssn" asks for that verification first; anything
     * else shows the server's message.
     */
    fun handleSelectResponse(account: CreditAccount, response: ApiResponse?) {
        if (response == null) {
            ErrorDialogs.showDefaultError()
            return
        }
        val code = response.statusCodeValue
        when {
            code in 300..399 && "account" == response.action -> openAccount(account)
            code in 300..399 && ("cvv" == response.action || "ssn" == response.action) -> {
                val presenter = AccountSelectPresenter(sypi, "cvv" == response.action, account)
                sypi.activeView.navigate(FlowScreen.ACCOUNT_SELECT, presenter)
            }
            code in 200..299 -> openAccount(account)
            else -> ErrorDialogs.showServiceError(response)
        }
    }
}
