/*
 * Draws a card that shows one offer at a time, with back and next links to page through the list
 * and a link button for the current offer. The list and a current index are the shared state.
 * setOffers replaces the list and returns to the first offer, and back and next taps move the
 * index. refresh runs after each change and after applyStyle, and updates texts and visibility
 * from the offer at the index. An empty list shows the no-offers text instead.
 */
package com.obrito.plugin.offers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obrito.plugin.OffersViewStyle
import com.obrito.plugin.model.Offer

/**
 * The offers card of account home: a header, one offer at a time (title and code) with back and
 * next links to page through the offers, and the offer's link button. An empty list shows the
 * no-offers text. Taps go to the [OffersCardListener].
 */
class OffersCardViewHelper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Each callback gets the offer that is current after the tap; for next and back, that is the
     * offer just moved to.
     */
    interface OffersCardListener {
        fun onOfferLinkTapped(offer: Offer)
        fun onNextOfferTapped(offer: Offer)
        fun onOfferTapped(offer: Offer)
        fun onBackToOfferTapped(offer: Offer)
    }

    private var control: OffersCardListener? = null
    private var style: OffersViewStyle? = null
    private var offers: List<Offer> = emptyList()
    /**
     * Stays within 0..offers.size - 1 for a non-empty list and at 0 for an empty one; current()
     * turns an empty list into null.
     */
    private var index = 0

    private val headerView = TextView(context)
    private val titleView = TextView(context)
    private val codeView = TextView(context)
    private val emptyView = TextView(context)
    private val backView = TextView(context).apply { text = "Back" }
    private val nextView = TextView(context).apply { text = "Next" }
    private val linkView = TextView(context).apply { text = "View offer" }

    init {
        // 16 dp converted to pixels with the screen density.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setPadding(padding, padding, padding, padding)
        column.addView(headerView)
        column.addView(titleView)
        column.addView(codeView)
        column.addView(emptyView)
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.addView(backView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(linkView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(nextView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        column.addView(row)
        addView(column)

        titleView.setOnClickListener { current()?.let { control?.onOfferTapped(it) } }
        linkView.setOnClickListener { current()?.let { control?.onOfferLinkTapped(it) } }
        nextView.setOnClickListener {
            // At the last offer the tap does nothing, so the index never passes the end.
            if (index < offers.size - 1) {
                index++
                current()?.let { control?.onNextOfferTapped(it) }
                refresh()
            }
        }
        backView.setOnClickListener {
            if (index > 0) {
                index--
                current()?.let { control?.onBackToOfferTapped(it) }
                refresh()
            }
        }
        refresh()
    }

    private fun current(): Offer? = offers.getOrNull(index)

    fun setControl(listener: OffersCardListener?) {
        control = listener
    }

    fun applyStyle(viewStyle: OffersViewStyle) {
        style = viewStyle
        viewStyle.palette.setSurfaceBackground(this)
        viewStyle.headerRef.applyText(headerView)
        viewStyle.noOffersRef.applyText(emptyView)
        // Without button text from the style, the link keeps its built-in "View offer" label.
        if (viewStyle.hasOfferButtonText) {
            viewStyle.offerButtonRef.setTextAndDescription(linkView)
        }
        listOf(backView, nextView, linkView).forEach { viewStyle.palette.styleLinkText(it) }
        viewStyle.palette.styleOnSurfaceText(titleView)
        viewStyle.palette.styleOnSurfaceText(codeView)
        refresh()
    }

    fun setOffers(list: List<Offer>) {
        offers = list
        // A new list may be shorter than the old one, so the index returns to the first offer
        // before refresh reads it.
        index = 0
        refresh()
    }

    fun refresh() {
        val offer = current()
        val hasOffer = offer != null
        titleView.text = offer?.title ?: ""
        codeView.text = offer?.code ?: ""
        codeView.visibility = if (offer?.code.isNullOrEmpty()) View.GONE else View.VISIBLE
        titleView.visibility = if (hasOffer) View.VISIBLE else View.GONE
        emptyView.visibility = if (hasOffer) View.GONE else View.VISIBLE
        // INVISIBLE rather than GONE keeps each of the three equally weighted slots in place, so
        // back and next do not shift when the link or either end is hidden. The link shows only
        // for an offer with an external URL.
        linkView.visibility = if (hasOffer && !offer?.externalUrl.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
        backView.visibility = if (index > 0) View.VISIBLE else View.INVISIBLE
        nextView.visibility = if (index < offers.size - 1) View.VISIBLE else View.INVISIBLE
    }
}
