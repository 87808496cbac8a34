/*
 * Binds an existing cash back card layout and switches it between loading, error and balance
 * states, forwarding taps to an optional AccountAction listener. Views are looked up in the
 * constructor before click listeners are attached, so every lateinit field is set before any
 * public method runs. applyStyle pulls text and colors from StyleService and builds the disclaimer
 * with a trailing terms link. Callers drive state through showLoading, showError and showBalance,
 * which toggle the groups, the progress bar and card clickability.
 */
package com.obrito.plugin

import android.content.res.ColorStateList
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.TextViewCompat

class CashBackCardView(private val viewGroup: ViewGroup) {
    lateinit var cardView: CardView
    lateinit var titleTextView: AppCompatTextView
    lateinit var progressBar: ProgressBar
    lateinit var balanceGroup: Group
    lateinit var balanceTextView: AppCompatTextView
    lateinit var disclaimerTextView: AppCompatTextView
    lateinit var errorGroup: Group
    lateinit var errorTextView: AppCompatTextView
    lateinit var refreshButton: AppCompatButton

    var listener: AccountAction? = null

    /**
     * One span is shared for the terms link, and clicks do nothing while listener is null.
     */
    private val termsSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            listener?.openCashBackTerms()
        }
    }

    init {
        // Views must be bound first because bindClickListeners dereferences cardView and
        // refreshButton.
        bindViews()
        bindClickListeners()
    }

    fun applyStyle(styleService: StyleService) {
        styleService.getRef("cashBackRewards", "card", "title").applyText(titleTextView)
        styleService.getRef("cashBackRewards", "card", "errorText").applyText(errorTextView)
        styleService.getRef("cashBackRewards", "card", "refreshButton").applyButtonPrimary(refreshButton)
        styleService.getPalette().styleOnSurfaceText(disclaimerTextView)
        bindDisclaimer(styleService)
        styleService.getPalette().tintIndeterminatePrimary(progressBar)

        // One primary-color tint is reused for the title and refresh button drawables and for the
        // balance text.
        val tint = ColorStateList.valueOf(styleService.getPalette().primaryColor())
        TextViewCompat.setCompoundDrawableTintList(titleTextView, tint)
        TextViewCompat.setCompoundDrawableTintList(refreshButton, tint)
        balanceTextView.setTextColor(tint)
    }

    private fun bindDisclaimer(styles: StyleService) {
        val disclaimer = styles.getRef("cashBackRewards", "card", "disclaimer").value
        val termsLinkText = styles.getRef("cashBackRewards", "details", "termsLinkText").value
        // Example: disclaimer "Terms apply." and link "See terms" give "Terms apply. See terms",
        // 22 characters, so the span covers indices 13 to 22, just the link text.
        val joinedText = "$disclaimer $termsLinkText"
        disclaimerTextView.text = joinedText

        // Make the trailing terms text a clickable link
        StyleService.applyLinkSpan(disclaimerTextView,
            joinedText.length - termsLinkText.length,
            joinedText.length,
            styles.getPalette().linkColor(),
            termsSpan)
    }

    private fun bindViews() {
        titleTextView = viewGroup.findViewById(R.id.cashBackTitleTextView)
        balanceTextView = viewGroup.findViewById(R.id.cashBackBalanceTextView)
        errorTextView = viewGroup.findViewById(R.id.cashBackErrorTextView)
        disclaimerTextView = viewGroup.findViewById(R.id.cashBackDisclaimer)
        refreshButton = viewGroup.findViewById(R.id.cashBackRefreshButton)
        progressBar = viewGroup.findViewById(R.id.cashBackProgressBar)
        cardView = viewGroup.findViewById(R.id.cashBackRewardsCard)
        balanceGroup = viewGroup.findViewById(R.id.cashBackBalanceGroup)
        errorGroup = viewGroup.findViewById(R.id.cashBackErrorGroup)
    }

    private fun bindClickListeners() {
        // Both taps only forward to the listener and are ignored while it is null.
        cardView.setOnClickListener { listener?.openCashBackDetails() }
        refreshButton.setOnClickListener { listener?.refreshCashBack() }
    }

    fun showLoading() {
        // Balance and error groups are hidden and card taps disabled while loading; title
        // visibility and its chevron are left as they were.
        hideBalance()
        progressBar.visibility = View.VISIBLE
        cardView.isClickable = false
    }

    fun showError() {
        titleTextView.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the space of these views reserved in the layout.
        progressBar.visibility = View.INVISIBLE
        balanceGroup.visibility = View.INVISIBLE
        errorGroup.visibility = View.VISIBLE
        cardView.isClickable = false

        // Remove the chevron next to the title while the error is shown
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    fun hideBalance() {
        balanceGroup.visibility = View.INVISIBLE
        errorGroup.visibility = View.INVISIBLE
    }

    fun showBalance(balance: Int) {
        // The card becomes clickable again and the chevron is restored, undoing what showError
        // removed.
        setBalance(balance)
        progressBar.visibility = View.INVISIBLE
        errorGroup.visibility = View.INVISIBLE
        balanceGroup.visibility = View.VISIBLE
        cardView.isClickable = true
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            R.drawable.ic_sypi_chevron_right, 0)
    }

    fun setBalance(balance: Int) {
        // The Int is handed to formatCentsAsCurrency, so callers pass an amount in cents.
        val amountFormatted = AppUtils.formatCentsAsCurrency(balance)
        balanceTextView.text = amountFormatted

    }
}
