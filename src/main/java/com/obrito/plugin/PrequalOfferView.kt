/*
 * Shows a prequalified card offer in a scrollable view. The init block inflates the layout into
 * this view, looks up the child views and wires the two buttons. bindOffer then styles and fills
 * the text from StyleService refs under "apply"/"prequal"/"offer", and setCardImage loads the card
 * art. Button clicks go to the presenter passed to setListener and are ignored while none is set.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView

class PrequalOfferView(context: Context) : NestedScrollView(context) {

    private lateinit var headerTitle: TextView
    private lateinit var subHeaderTitle: TextView
    private lateinit var plccTypeHeader: TextView
    private lateinit var cardView: CardView
    private lateinit var cardHeader: TextView
    private lateinit var creditLimitLabel: TextView
    private lateinit var creditLimitAmount: TextView
    private lateinit var aprLabel: TextView
    private lateinit var offerValidLabel: TextView

    private lateinit var continueButton: AppCompatButton
    private lateinit var notInterestedButton: AppCompatButton

    private lateinit var cardArt: ImageView

    private var listener: PrequalApprovalPresenter? = null

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Stretches the content to the viewport height when it is shorter than the screen.
        isFillViewport = true
        // Attaching to this view makes the inflated children findable by bindViews.
        LayoutInflater.from(context).inflate(R.layout.sypi_prequal_offer_view, this, true)
        // Must run before bindClicks, which reads the lateinit buttons that bindViews assigns.
        bindViews()
        bindClicks()
    }

    private fun bindClicks() {
        continueButton.setOnClickListener(::onContinueClick)
        notInterestedButton.setOnClickListener(::onNotInterestedClick)
    }

    /**
     * The elvis fallback makes the handler return Unit when no listener is set.
     */
    private fun onNotInterestedClick(view: View) = listener?.onDecline() ?: Unit

    fun setListener(listener: PrequalApprovalPresenter?) {
        this.listener = listener
    }

    private fun onContinueClick(view: View) = listener?.onContinue() ?: Unit

    /**
     * Shows the loading-card drawable until the image at url is loaded into cardArt.
     */
    fun setCardImage(url: String?) = ImageLoader.loadWithPlaceholder(
        url, cardArt, R.drawable.sypi_ic_loading_card
    )

    /**
     * The body runs with the palette as receiver, so unqualified style calls go to the palette.
     * The trailing Unit makes the function return Unit.
     */
    fun bindOffer(
        state: StyleService,
        clientNameCard: String,
        creditLimit: String,
        percentageRate: String,
        showNote: Boolean
    ) = state.palette.run {
        setPageBackground(
            this@PrequalOfferView
        )
        setSurfaceBackground(
           cardView
        )
        state.getRef("apply", "prequal", "offer", "title").applyBaseStyle(headerTitle)
        state.getRef("apply", "prequal", "offer", "subtitle").applyBaseStyle(subHeaderTitle)

        // The note ref's key is the bold lead-in and its value is the full text. For example, a
        // 5-character key bolds the first 5 characters of the value. The value must be at least as
        // long as the key, or setSpan throws. The header is only made visible here.
        if (showNote) {
            val noteTitle = state.getRef("apply", "prequal", "offer", "note").key
            val noteSubtitle = state.getRef("apply", "prequal", "offer", "note").value
            val noteStructure = SpannableString(noteSubtitle)
            noteStructure.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                noteTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            plccTypeHeader.visibility = View.VISIBLE
            plccTypeHeader.text = noteStructure
            state.palette.styleOnBackgroundText(plccTypeHeader)
        }


        styleOnBackgroundText(cardHeader)
        cardHeader.text = clientNameCard


        state.getRef("apply", "prequal", "offer", "creditLimit").applyBaseStyle(creditLimitLabel)
        styleOnBackgroundText(creditLimitAmount)
        creditLimitAmount.text = creditLimit

        // Joins the ref value and the rate with a space, so "Variable APR" and "24.99%" become
        // "Variable APR 24.99%".
        val cardAprLabel = "${state.getRef("apply", "prequal", "offer", "variablePurchaseAPR").value} $percentageRate"
        aprLabel.text = cardAprLabel

        state.getRef("apply", "prequal", "offer", "timeConstraint").applyBaseStyle(offerValidLabel)
        
        state.getRef("apply", "prequal", "offer", "continueButton").applyButtonTertiary(continueButton)
        state.getRef("apply", "prequal", "offer", "cancelButton").applyButtonSecondary(notInterestedButton)
        Unit
    }

    private fun bindViews() {
        headerTitle = findViewById(R.id.tvHeaderTitle)
        subHeaderTitle = findViewById(R.id.tvSubHeaderTitle)
        plccTypeHeader = findViewById(R.id.plccTypeHeader)
        cardView = findViewById(R.id.cardView)
        cardHeader = findViewById(R.id.tvCardHeader)
        creditLimitLabel = findViewById(R.id.tvCreditLimitLabel)
        creditLimitAmount = findViewById(R.id.tvCreditLimitAmount)
        aprLabel = findViewById(R.id.tvAprLabel)
        offerValidLabel = findViewById(R.id.tvOfferValidLabel)
        continueButton = findViewById(R.id.continueButton)
        notInterestedButton = findViewById(R.id.notInterestedButton)
        cardArt = findViewById(R.id.cardArt)
    }
}
