/*
 * Builds the pre-approved offer screen from one inflated layout inside a scroll view and hands
 * every tap to the presenter. The init block inflates the layout and finds the views; applyStyle,
 * bindBanner and bindContent then fill them from the style, banner and offer data, with the
 * presenter supplying the subtitle and address text. The view keeps no offer state of its own.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.obrito.plugin.model.BannerOnClick

/**
 * The QuickScreen pre-approved offer: the card art, the offer for the product, the applicant's
 * name and address as the offer names them, and the choices: continue, decline, "not me", the
 * offer details and the terms.
 */
internal class QuickScreenView(context: Context, private val presenter: QuickScreenPresenter) :
    NestedScrollView(context) {

    private val bannerImage: ImageView
    private val titleText: TextView
    private val subtitleText: TextView
    private val applicantCard: CardView
    private val applicantText: TextView
    private val notMeLink: TextView
    private val offerDetailsLink: TextView
    private val termsLink: TextView
    private val continueButton: AppCompatButton
    private val declineButton: AppCompatButton

    init {
        // Stretches the single child to the scroll view's height when the content is shorter.
        isFillViewport = true
        // attachToRoot true makes this view the parent, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.sypi_quick_screen_view, this, true)
        bannerImage = findViewById(R.id.ivQuickScreenBanner)
        titleText = findViewById(R.id.tvQuickScreenTitle)
        subtitleText = findViewById(R.id.tvQuickScreenSubtitle)
        applicantCard = findViewById(R.id.applicantCard)
        applicantText = findViewById(R.id.tvApplicant)
        notMeLink = findViewById(R.id.tvNotMe)
        offerDetailsLink = findViewById(R.id.tvOfferDetails)
        termsLink = findViewById(R.id.tvTermsLink)
        continueButton = findViewById(R.id.btnContinue)
        declineButton = findViewById(R.id.btnDecline)

        // Each listener only forwards to the presenter; the view decides nothing on any tap.
        continueButton.setOnClickListener { presenter.onContinue() }
        declineButton.setOnClickListener { presenter.onDecline() }
        notMeLink.setOnClickListener { presenter.onNotMeTapped() }
        offerDetailsLink.setOnClickListener { presenter.onOfferDetailsTapped() }
        termsLink.setOnClickListener { presenter.openTermsScreen() }
    }

    fun applyStyle(styles: StyleService) {
        val palette = styles.palette
        palette.setPageBackground(this)
        palette.setSurfaceBackground(applicantCard)
        // Styles are looked up by the path apply, quickScreen and element name; the link texts and
        // descriptions come from the style before the link colour is applied below.
        styles.getRef("apply", "quickScreen", "title").applyBaseStyle(titleText)
        styles.getRef("apply", "quickScreen", "notMeLinkText").setTextAndDescription(notMeLink)
        styles.getRef("apply", "quickScreen", "offerDetailsLinkText").setTextAndDescription(offerDetailsLink)
        styles.getRef("apply", "quickScreen", "termsLinkText").setTextAndDescription(termsLink)
        styles.getRef("apply", "quickScreen", "continueButton").applyButtonPrimary(continueButton)
        styles.getRef("apply", "quickScreen", "declineButton").applyButtonSecondary(declineButton)
        palette.styleOnSurfaceText(applicantText)
        palette.styleOnBackgroundText(subtitleText)
        // The three links are text views, so each is given a button role for accessibility
        // services.
        for (link in listOf(notMeLink, offerDetailsLink, termsLink)) {
            palette.styleLinkText(link)
            AppUtils.setAccessibilityButtonRole(link)
        }
    }

    /**
     * The card art of the offer's product, when a banner is configured for it.
     */
    fun bindBanner(data: AcceptancePreFill, banners: BannerService) {
        // The banner is looked up by screen key and the offer's product type and loaded into the
        // top image together with its click handling.
        BannerOnClick.loadBannerImageSetOnClick(
            banners.getBanner("apply_quickscreen", data.productType, true), bannerImage
        )
    }

    fun bindContent(data: AcceptancePreFill, styles: StyleService) {
        subtitleText.text = presenter.buildSubtitle(data, styles)
        applicantText.text = presenter.formatAddress(data)
        // Copies the formatted address into the content description so screen readers announce the
        // same text that is shown.
        applicantText.contentDescription = applicantText.text.toString()
    }
}
