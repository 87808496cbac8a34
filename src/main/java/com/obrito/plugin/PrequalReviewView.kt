/*
 * Inflates the review layout into a scroll view. Its public presenter property, set from outside,
 * receives the continue tap. bind does all the work in one call: it colours the page and the offer
 * card, styles the labels and the button from the StyleService, and then writes the six given
 * strings unchanged. Formatting of the credit line, APR, address and date of birth is therefore
 * left to the caller.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView

/**
 * The prequal review: the offer (product, credit line, APR) above the applicant's name, address
 * and date of birth, with a button to go on to the terms.
 */
class PrequalReviewView(context: Context) : NestedScrollView(context) {

    /**
     * Public and nullable; while it is null the continue tap is ignored.
     */
    var presenter: PrequalReviewPresenter? = null

    private val titleText: TextView
    private val offerCard: CardView
    private val productText: TextView
    private val creditLineLabel: TextView
    private val creditLineText: TextView
    private val aprLabel: TextView
    private val aprText: TextView
    private val applicantLabel: TextView
    private val nameText: TextView
    private val addressText: TextView
    private val dobText: TextView
    private val continueButton: AppCompatButton

    init {
        // Stretches the inflated content to fill the screen when it is shorter.
        isFillViewport = true
        LayoutInflater.from(context).inflate(R.layout.sypi_prequal_review_view, this, true)
        titleText = findViewById(R.id.tvReviewTitle)
        offerCard = findViewById(R.id.offerCard)
        productText = findViewById(R.id.tvProductName)
        creditLineLabel = findViewById(R.id.tvCreditLimitLabel)
        creditLineText = findViewById(R.id.tvCreditLimitAmount)
        aprLabel = findViewById(R.id.tvAprLabel)
        aprText = findViewById(R.id.tvApr)
        applicantLabel = findViewById(R.id.tvApplicantLabel)
        nameText = findViewById(R.id.tvApplicantName)
        addressText = findViewById(R.id.tvApplicantAddress)
        dobText = findViewById(R.id.tvApplicantDob)
        continueButton = findViewById(R.id.btnContinue)
        // The property is read at tap time, so a presenter assigned after construction still
        // receives the tap.
        continueButton.setOnClickListener { presenter?.onContinue() }
    }

    fun bind(
        styles: StyleService,
        productName: String,
        creditLine: String,
        apr: String,
        name: String,
        address: String,
        dob: String
    ) {
        val palette = styles.palette
        palette.setPageBackground(this)
        palette.setSurfaceBackground(offerCard)
        styles.getRef("apply", "prequal", "review", "title").applyBaseStyle(titleText)
        // Only the labels come from the config; the values beside them are the bind arguments.
        styles.getRef("apply", "prequal", "offer", "creditLimit").applyText(creditLineLabel)
        styles.getRef("apply", "prequal", "offer", "variablePurchaseAPR").applyText(aprLabel)
        styles.getRef("apply", "prequal", "review", "applicantLabel").applyBaseStyle(applicantLabel)
        styles.getRef("apply", "prequal", "review", "continueButton").applyButtonPrimary(continueButton)
        // The offer values sit on the card, so they take the surface text colour; the applicant
        // lines take the page's background text colour.
        for (text in listOf(productText, creditLineText, aprText)) {
            palette.styleOnSurfaceText(text)
        }
        for (text in listOf(nameText, addressText, dobText)) {
            palette.styleOnBackgroundText(text)
        }
        // Written exactly as passed, with no empty check. An empty value leaves its line blank
        // rather than hidden.
        productText.text = productName
        creditLineText.text = creditLine
        aprText.text = apr
        nameText.text = name
        addressText.text = address
        dobText.text = dob
    }
}
