/*
 * Shows the prequalification screen for when no offer is made. Construction inflates the layout,
 * finds the child views and wires the close button, and render later styles them. render colors
 * the page, header and floating card from the style palette and fills in the header, close button
 * and a footer holding the reference number. It also turns one phrase of the message into a link.
 * Taps go to the PrequalControl given to setControl, and while that is null the close button and
 * link do nothing.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

class NoOfferPrequalView(context: Context) : NestedScrollView(context) {

    private lateinit var headerLayout: ConstraintLayout
    private lateinit var floatingContentLayout: CardView
    private lateinit var headerIcon: ImageView
    private lateinit var headerText: TextView
    private lateinit var messageText: TextView
    private lateinit var footerText: TextView
    private lateinit var closeButton: AppCompatButton
    private var control: PrequalControl? = null
    /**
     * Built once in init and reused by every render; the underline is turned off, so the link
     * shows only through the color given to applyLinkSpan.
     */
    private val linkSpan: ClickableSpan

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isFillViewport = true
        // Attaches the inflated layout to this view, so bindViews can find its children straight
        // after.
        LayoutInflater.from(context).inflate(R.layout.sypi_no_offer_prequal_view, this, true)
        bindViews()
        // The listener reads control at tap time, so wiring it before any control exists still
        // lets a later setControl take effect.
        bindCloseButton()

        linkSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                control?.openCreditReport()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
    }

    private fun bindViews() {
        headerLayout = findViewById(R.id.headerLayout)
        headerIcon = findViewById(R.id.headerIcon)
        headerText = findViewById(R.id.headerText)
        footerText = findViewById(R.id.footerText)
        messageText = findViewById(R.id.message)
        floatingContentLayout = findViewById(R.id.floatingContentLayout)
        closeButton = findViewById(R.id.closeBtn)
    }

    private fun bindCloseButton() {
        closeButton.setOnClickListener { control?.onCloseTapped() }
    }

    internal fun setControl(control: PrequalControl?) {
        this.control = control
    }

    fun render(ss: StyleService, referenceNumber: String) {
        val palette = ss.getPalette()

        palette.setPageBackground(this)
        palette.setPrimaryBackground(headerLayout)
        palette.setSurfaceBackground(floatingContentLayout)

        headerIcon.setImageTintList(ColorStateList.valueOf(palette.onPrimaryColor()))

        val headerRef = ss.getRef("apply", "prequal", "noOffer", "header")
        headerRef.applyPrimaryStyle(headerText)

        val closeRef = ss.getRef("apply", "quickScreen", "errorView", "closeButton")
        closeRef.applyButtonTertiary(closeButton)

        val referenceText = ss.getRef("apply", "prequal", "noOffer", "reference").value
        // Label and number are joined by one space, e.g. label "Reference #" and number "A12" show
        // "Reference # A12".
        footerText.text = "$referenceText $referenceNumber"
        footerText.alpha = 0.6f
        palette.styleOnSurfaceText(footerText)

        val messageRef = ss.getRef("apply", "prequal", "noOffer", "messageLinkText")
        val formatted = messageRef.value
        // The span covers the first occurrence of the key. For example,
        // "See your credit report" with key "credit report" gives 9 to 22.
        val start = formatted.indexOf(messageRef.key)
        val end = start + messageRef.key.length

        messageText.setTextColor(palette.onBackgroundColor())
        messageText.text = formatted
        StyleService.applyLinkSpan(messageText, start, end, palette.linkColor(), linkSpan)
    }
}
