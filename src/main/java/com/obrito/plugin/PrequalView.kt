/*
 * Inflates the eligibility layout into a scroll view and routes its taps to a
 * PrequalEligibilityPresenter set through setViewProvider. The five links go straight to the
 * presenter, while Continue first checks the SSN entry here. init makes the input a masked numeric
 * field capped at four characters. onContinue still checks that the trimmed text is exactly four
 * digits, shows the error line otherwise, and only then calls submitSsn. applyStyle fills in the
 * texts, the hint and the colours, and can put the company name into the title.
 */
package com.obrito.plugin

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView

/**
 * The prequal eligibility screen: a banner, the offer's pitch, the last four SSN digits for the
 * phone lookup (or a link to fill the form by hand), and the legal links.
 */
class PrequalView(context: Context) : NestedScrollView(context) {

    /**
     * Null until setViewProvider is called. Until then links and submission do nothing, though a
     * bad entry still shows its error.
     */
    private var presenter: PrequalEligibilityPresenter? = null
    private val bannerImage: ImageView
    private val titleText: TextView
    private val descriptionText: TextView
    private val ssnInput: EditText
    private val errorText: TextView
    private val continueButton: AppCompatButton
    private val manualLink: TextView
    private val offerDetailsLink: TextView
    private val termsLink: TextView
    private val usageLink: TextView
    private val privacyLink: TextView

    init {
        isFillViewport = true
        LayoutInflater.from(context).inflate(R.layout.sypi_prequal_view, this, true)
        bannerImage = findViewById(R.id.ivPrequalBanner)
        titleText = findViewById(R.id.tvPrequalTitle)
        descriptionText = findViewById(R.id.tvPrequalDescription)
        ssnInput = findViewById(R.id.etLastFourSsn)
        errorText = findViewById(R.id.tvPrequalError)
        continueButton = findViewById(R.id.btnContinue)
        manualLink = findViewById(R.id.tvFillManually)
        offerDetailsLink = findViewById(R.id.tvOfferDetails)
        termsLink = findViewById(R.id.tvTermsLink)
        usageLink = findViewById(R.id.tvUsageAgreementLink)
        privacyLink = findViewById(R.id.tvPrivacyLink)

        // Number keyboard, with the password variation masking the digits as they are typed.
        ssnInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Caps the entry at four characters, but a shorter entry still passes this filter, so
        // onContinue checks the length again.
        ssnInput.filters = arrayOf(InputFilter.LengthFilter(4))
        continueButton.setOnClickListener { onContinue() }
        manualLink.setOnClickListener { presenter?.fillManually() }
        offerDetailsLink.setOnClickListener { presenter?.openOfferDetails() }
        termsLink.setOnClickListener { presenter?.openCreditTerms() }
        usageLink.setOnClickListener { presenter?.openUsageAgreement() }
        privacyLink.setOnClickListener { presenter?.openPrivacyPolicy() }
    }

    fun setViewProvider(presenter: PrequalEligibilityPresenter?) {
        this.presenter = presenter
    }

    /**
     * Nullable in type, but it always returns the banner view that was inflated in init.
     */
    fun getTopBanner(): ImageView? = bannerImage

    /**
     * Texts and colours; the company name goes into the title's placeholder (its key).
     */
    fun applyStyle(styles: StyleService, companyName: String?) {
        val palette = styles.palette
        palette.setPageBackground(this)
        val title = styles.getRef("apply", "prequal", "eligibility", "title")
        title.applyBaseStyle(titleText)
        // Applies only when the config gives a key and a company name is known. Every occurrence
        // of the key in the title value is replaced: value "Welcome to {name}" with key "{name}"
        // and name "Store" gives "Welcome to Store". Otherwise the title keeps what applyBaseStyle
        // set.
        if (!title.key.isNullOrEmpty() && companyName != null) {
            titleText.text = title.value.replace(title.key, companyName)
        }
        styles.getRef("apply", "prequal", "eligibility", "description").applyBaseStyle(descriptionText)
        // The hint is the raw config value; no content description is set for it here.
        ssnInput.hint = styles.getRef("apply", "prequal", "eligibility", "lastFourSsnHint").value
        styles.getRef("apply", "prequal", "eligibility", "continueButton").applyButtonPrimary(continueButton)
        styles.getRef("apply", "prequal", "eligibility", "fillManuallyLinkText").setTextAndDescription(manualLink)
        styles.getRef("apply", "prequal", "eligibility", "offerDetailsLinkText").setTextAndDescription(offerDetailsLink)
        styles.getRef("apply", "prequal", "eligibility", "termsLinkText").setTextAndDescription(termsLink)
        styles.getRef("apply", "prequal", "eligibility", "usageAgreementLinkText").setTextAndDescription(usageLink)
        styles.getRef("apply", "prequal", "eligibility", "privacyLinkText").setTextAndDescription(privacyLink)
        // Each link is coloured as a link and given the button role for accessibility, since a tap
        // on it acts like a button.
        for (link in listOf(manualLink, offerDetailsLink, termsLink, usageLink, privacyLink)) {
            palette.styleLinkText(link)
            AppUtils.setAccessibilityButtonRole(link)
        }
        // Only the colour is set here; the error text is written by onContinue when an entry
        // fails.
        palette.setTextColorByKey(errorText, "error")
    }

    /**
     * Only four digits are looked up; anything else is marked and not sent.
     */
    private fun onContinue() {
        // Trimmed first, so spaces around the digits don't count toward the four.
        val entry = ssnInput.text.toString().trim()
        // Both length and digits are checked: "123" fails on length and "12 4" fails on the inner
        // space, which trimming keeps.
        if (entry.length != 4 || !entry.all(Char::isDigit)) {
            errorText.text = context.getString(R.string.sypi_apply_ssn_last_four_invalid)
            errorText.visibility = VISIBLE
            return
        }
        // A valid entry clears any earlier error before it is sent; with no presenter the entry is
        // then dropped.
        errorText.visibility = GONE
        presenter?.submitSsn(entry)
    }
}
