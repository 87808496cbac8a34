/*
 * Inflates the verify layout into a scroll view and forwards its three taps (edit, continue, phone
 * disclosure) to a PrequalApplyPresenter that is supplied afterwards through setPresenter.
 * applyStyle and setApplicantData are separate calls. The first sets texts and colours from the
 * StyleService, and the second fills the four detail lines from FormData, so either can be
 * repeated without the other.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView

/**
 * The prequal verify screen: the applicant's details the phone lookup found (name, address,
 * phone, email), to confirm or edit, with the phone disclosure.
 */
internal class PrequalApplyView(context: Context) : NestedScrollView(context) {

    /**
     * Null until setPresenter is called, and null again if it is cleared; taps made meanwhile do
     * nothing.
     */
    private var presenter: PrequalApplyPresenter? = null

    private val titleText: TextView
    private val nameText: TextView
    private val addressText: TextView
    private val phoneText: TextView
    private val emailText: TextView
    private val phoneDisclosureLink: TextView
    private val editButton: AppCompatButton
    private val continueButton: AppCompatButton

    init {
        // Stretches the inflated content to the full height when it is shorter than the screen.
        isFillViewport = true
        LayoutInflater.from(context).inflate(R.layout.sypi_prequal_apply_view, this, true)
        titleText = findViewById(R.id.tvVerifyTitle)
        nameText = findViewById(R.id.tvApplicantName)
        addressText = findViewById(R.id.tvApplicantAddress)
        phoneText = findViewById(R.id.tvApplicantPhone)
        emailText = findViewById(R.id.tvApplicantEmail)
        phoneDisclosureLink = findViewById(R.id.tvPhoneDisclosure)
        editButton = findViewById(R.id.btnEdit)
        continueButton = findViewById(R.id.btnContinue)
        editButton.setOnClickListener { presenter?.onEditClicked() }
        continueButton.setOnClickListener { presenter?.onContinueClicked() }
        phoneDisclosureLink.setOnClickListener { presenter?.showPhoneDisclaimer() }
    }

    fun setPresenter(presenter: PrequalApplyPresenter?) {
        this.presenter = presenter
    }

    fun applyStyle(styles: StyleService) {
        val palette = styles.palette
        palette.setPageBackground(this)
        styles.getRef("apply", "prequal", "verify", "title").applyBaseStyle(titleText)
        styles.getRef("apply", "prequal", "verify", "phoneDisclosureLinkText").setTextAndDescription(phoneDisclosureLink)
        styles.getRef("apply", "prequal", "verify", "editButton").applyButtonSecondary(editButton)
        styles.getRef("apply", "prequal", "verify", "continueButton").applyButtonPrimary(continueButton)
        palette.styleLinkText(phoneDisclosureLink)
        for (text in listOf(nameText, addressText, phoneText, emailText)) {
            palette.styleOnBackgroundText(text)
        }
    }

    fun setApplicantData(data: FormData) {
        // Empty name parts are dropped so no stray space is left: first "Ann" with last "" gives
        // "Ann".
        nameText.text = listOf(data.firstName, data.lastName).filter { it.isNotEmpty() }.joinToString(" ")
        // Trimming, then stripping a leading or trailing comma, tidies away missing parts. City ""
        // with state "CA" and zip "90001" gives ", CA 90001" and then "CA 90001". City "LA" with
        // the rest empty gives "LA". All three empty gives "", which the next line skips.
        val cityLine = "${data.city}, ${data.state} ${data.zipCode}".trim().removePrefix(",").removeSuffix(",").trim()
        // Empty lines are left out, so a missing second address line leaves no blank row.
        addressText.text = listOf(data.address1, data.address2, cityLine).filter { it.isNotEmpty() }.joinToString("\n")
        phoneText.text = data.primaryPhone
        emailText.text = data.emailAddress
    }
}
