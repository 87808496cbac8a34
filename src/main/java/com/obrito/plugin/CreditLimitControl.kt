/*
 * Runs the credit-limit increase request screen. createView builds a new CreditLimitRequestView,
 * links it back to this control, fills it from desiredLimit and annualIncome, which live here so
 * they survive the view being rebuilt, and keeps the view only weakly. submit checks the inputs,
 * builds the request on a background thread, updates available credit when approved, and posts
 * navigation to the result screen back to the UI thread.
 */
package com.obrito.plugin

import android.content.Context
import com.dratara.sdk.utility.UiThreadUtil
import java.lang.ref.WeakReference

class CreditLimitControl(private val sypi: SypiContext) : ViewProvider, ToolbarConfigurable {
    /**
     * Weak, so this control does not keep a discarded view alive; every view access goes through
     * get() and tolerates null.
     */
    private var viewRef = WeakReference<CreditLimitRequestView>(null)
    private val accountService = sypi.idleTimer

    /**
     * Whole dollars; submit multiplies both values by 100 to send cents.
     */
    var desiredLimit: Int? = null
    var annualIncome: Int? = null

    override fun createView(context: Context): CreditLimitRequestView {
        // Clears the previous view's back-reference before a new one is created, so the old view
        // no longer reaches this control.
        viewRef.get()?.control = null

        trackRequestStart()
        val view = newCreditLimitView(context)
        view.bindStyle(sypi)
        view.bindDesiredLimit(sypi.profileFlow, desiredLimit)
        view.bindAnnualIncome(sypi.profileFlow, annualIncome)

        viewRef = WeakReference(view)
        return view
    }

    fun newCreditLimitView(context: Context): CreditLimitRequestView {
        val creditLimitRequestView = CreditLimitRequestView(context)
        creditLimitRequestView.control = this
        return creditLimitRequestView
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setTitle(sypi.profileFlow.getRef("creditLimit", "screenTitle").value)
    }

    override fun isFullWidth(): Boolean {
        return false
    }

    fun submit() {
        val account = accountService.accountSnapshot
        // Returns before any tracking or loading when an input or the account snapshot is missing
        // or the limit is too low; the focus calls only move focus between the two fields.
        if (desiredLimit == null || annualIncome == null || account == null || !isDesiredLimitAllowed()) {
            viewRef.get()?.etDesiredLimit?.requestFocus()
            viewRef.get()?.etAnnualIncome?.requestFocus()
            viewRef.get()?.etAnnualIncome?.clearFocus()
            return
        }

        trackRequestTap()
        sypi.activeView.showLoading()
        sypi.runInBackground {
            // An unparsable current balance is sent as 0.
            val balance = AppUtils.parseIntOrNull(account.currentBalance) ?: 0
            // For example, a desired limit of 5000 and income of 60000 go in as 500000 and
            // 6000000.
            val request = CreditLimitRequests.buildCreditLimitRequest(
                balance,
                desiredLimit!! * 100,
                annualIncome!! * 100
            )
            request.previousLimit = AppUtils.parseDigits(account.totalCreditLimit)
            request.lastMessage = sypi.idleTimer.displayLastFour
            // Only approved or partially approved results change the stored available credit.
            if (request.result == ApplicationStatus.APPROVED || request.result == ApplicationStatus.PARTIALLY_APPROVED) {
                accountService.setAvailableCredit(
                    request.approvedLimitInCents.toString(),
                    request.availableCredit.toString()
                )
            }

            // Navigation and hiding the loader happen on the UI thread, with the loader hidden
            // after the result screen is pushed.
            UiThreadUtil.post {
                sypi.activeView.navigate(CreditLimitResultScreen(sypi, request))
                sypi.activeView.hideLoading()
            }
        }
    }

    private fun trackRequestStart() {
        sypi.eventTracker.buildScreenView("credit limit increase request").crl(creditLimitDollars).send()
    }

    fun trackRequestTap() {
        sypi.eventTracker.buildEvent().setEventType(TrackingEvent.EventType.Event).ec("credit limit increase").ea("request increase").el("tap").send()
    }

    /**
     * The desired limit must be at least 50 dollars above the current limit: with a current limit
     * of 3000, 3050 passes and 3049 fails.
     */
    fun isDesiredLimitAllowed(): Boolean {
        val desired = desiredLimit
        return desired != null && desired >= 50 + creditLimitDollars
    }

    /**
     * Integer division drops cents, so a parsed value of 300099 gives 3000.
     */
    val creditLimitDollars: Int
        get() {
            val snapshot = sypi.idleTimer.accountSnapshot
            return AppUtils.parseDigits(snapshot?.totalCreditLimit) / 100
        }

    companion object
}
