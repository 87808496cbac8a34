/*
 * Builds its layout in code: a padded vertical column of title, transaction rows, message,
 * progress bar and refresh button inside a card. bind restyles the card from the palette and sets
 * the title and button texts. It then picks one display from the source's flags, checked in this
 * order: loading, failed, empty, rows. The refresh button only calls onRefresh, which
 * TransactionCardControl sets to restart its load.
 */
package com.obrito.plugin.coreviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import com.obrito.plugin.AppUtils
import com.obrito.plugin.WebViewUtils
import com.obrito.plugin.FormRef
import com.obrito.plugin.PaletteStyler
import com.obrito.plugin.StyleService
import com.obrito.plugin.Transaction

/**
 * Card listing the account's latest transactions, with loading, empty and error states and a
 * refresh button for the error state. Its texts and state flags come from a [CardStyleSource].
 */
class TransactionCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Texts, palette and the load state of the card.
     */
    interface CardStyleSource {
        val ss: StyleService
        var isLoading: Boolean
        var isEmpty: Boolean
        var isFailed: Boolean
        val activityTitle: FormRef
        val activityEmpty: FormRef
        val activityError: FormRef
        val refreshButton: FormRef
        val palette: PaletteStyler
    }

    val tvTitle = TextView(context)
    val rowsLayout = LinearLayout(context)
    val tvMessage = TextView(context)
    val progressBar = ProgressBar(context)
    val btnRefresh = AppCompatButton(context)

    /**
     * Null until the owner sets it; a tap before then does nothing.
     */
    var onRefresh: (() -> Unit)? = null

    init {
        // Compat padding keeps room for the card's shadow.
        useCompatPadding = true
        val pad = WebViewUtils.dpToPixels(16f).toInt()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(pad, pad, pad, pad)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        rowsLayout.orientation = LinearLayout.VERTICAL
        content.addView(tvTitle)
        content.addView(rowsLayout)
        content.addView(tvMessage)
        content.addView(progressBar, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        content.addView(btnRefresh, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        btnRefresh.setOnClickListener { onRefresh?.invoke() }
    }

    /**
     * Shows the state the source reports: loading, failed (message and refresh), empty, or the
     * given transactions, newest first, one row each (description, date, amount).
     */
    internal fun bind(style: CardStyleSource, transactions: List<Transaction>) {
        style.palette.setSurfaceBackground(this)
        style.palette.styleOnSurfaceText(tvTitle)
        style.palette.styleOnSurfaceText(tvMessage)
        style.activityTitle.setTextAndDescription(tvTitle)
        style.refreshButton.applyButtonTertiary(btnRefresh)

        progressBar.visibility = if (style.isLoading) View.VISIBLE else View.GONE
        // Refresh shows only for a failure that is not being retried: loading hides it even while
        // isFailed is still true.
        btnRefresh.visibility = if (!style.isLoading && style.isFailed) View.VISIBLE else View.GONE
        // Rows are cleared on every bind, so rebinding never duplicates them. The loading, failed
        // and empty states show no rows.
        rowsLayout.removeAllViews()
        when {
            style.isLoading -> tvMessage.visibility = View.GONE
            style.isFailed -> showMessage(style.activityError)
            // An empty list shows the empty message even when isEmpty is false, for example on the
            // first bind before any load.
            style.isEmpty || transactions.isEmpty() -> showMessage(style.activityEmpty)
            else -> {
                tvMessage.visibility = View.GONE
                for (transaction in transactions) {
                    rowsLayout.addView(row(style, transaction))
                }
            }
        }
    }

    private fun showMessage(ref: FormRef) {
        ref.setTextAndDescription(tvMessage)
        tvMessage.visibility = View.VISIBLE
    }

    private fun row(style: CardStyleSource, transaction: Transaction): View {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val vPad = WebViewUtils.dpToPixels(8f).toInt()
        row.setPadding(0, vPad, 0, vPad)
        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        val description = TextView(context)
        description.text = transaction.description
        val date = TextView(context)
        date.text = transaction.effectiveDate
        // The date is dimmed to 60% opacity so it reads below the description.
        date.alpha = 0.6f
        val amount = TextView(context)
        // The amount is passed as cents to the currency formatter. Its text is reused in the row's
        // spoken label.
        amount.text = AppUtils.formatCentsAsCurrency(transaction.amount)
        style.palette.styleOnSurfaceText(description)
        style.palette.styleOnSurfaceText(date)
        style.palette.styleOnSurfaceText(amount)
        texts.addView(description)
        texts.addView(date)
        // Zero width with weight 1 gives the texts the spare width, keeping the amount at the
        // row's end.
        row.addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(amount)
        // One label for the whole row, so a screen reader reads the description, date and
        // formatted amount together.
        row.contentDescription = "${transaction.description}, ${transaction.effectiveDate}, ${amount.text}"
        return row
    }
}
