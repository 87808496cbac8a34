/*
 * Inflates the interstitial layout, finds its views once and routes every tap to an
 * ApplyInterstitialPresenter supplied later through setPresenter. applyStyle fills texts and
 * styles from the StyleService under "apply"/"interstitial" keys and keeps that service.
 * getDiscountAgreementDialog later reads the exclusions text from the kept service. setBanners
 * loads the banner image and its click handling. Taps that arrive before setPresenter are dropped.
 * The exclusions dialog has real text only after applyStyle has run.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.model.BannerOnClick;

/**
 * The apply interstitial: the card offer with its banner, an apply button, a login link for
 * card holders, and the legal links (terms, exclusions, privacy, accessibility).
 */
public class ApplyInterstitialView extends NestedScrollView {

    public ApplyInterstitialPresenter presenter;
    public StyleService styles;
    public ImageView bannerImage;
    public TextView titleText, descriptionText, loginText, termsLink, exclusionsLink, termsOfUseLink,
            privacyLink, internetPrivacyLink, accessibilityLink;
    public AppCompatButton applyButton;

    public ApplyInterstitialView(Context context) {
        super(context);
        // Makes the content stretch to at least the screen height when it is shorter than the
        // viewport.
        setFillViewport(true);
        // attachToRoot is true, so the layout's views become children of this scroll view and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.sypi_apply_interstitial_view, this, true);
        bannerImage = findViewById(R.id.ivInterstitialBanner);
        titleText = findViewById(R.id.tvInterstitialTitle);
        descriptionText = findViewById(R.id.tvInterstitialDescription);
        applyButton = findViewById(R.id.btnApply);
        loginText = findViewById(R.id.tvLogin);
        termsLink = findViewById(R.id.tvTermsLink);
        exclusionsLink = findViewById(R.id.tvExclusionsLink);
        termsOfUseLink = findViewById(R.id.tvTermsOfUseLink);
        privacyLink = findViewById(R.id.tvPrivacyLink);
        internetPrivacyLink = findViewById(R.id.tvInternetPrivacyLink);
        accessibilityLink = findViewById(R.id.tvAccessibilityLink);

        // The listeners are set in the constructor, before any presenter can exist, so each one
        // checks for null instead of failing.
        applyButton.setOnClickListener(v -> {
            if (presenter != null) presenter.startApply();
        });
        loginText.setOnClickListener(v -> {
            if (presenter != null) presenter.onLoginClicked();
        });
        termsLink.setOnClickListener(v -> {
            if (presenter != null) presenter.openTerms();
        });
        exclusionsLink.setOnClickListener(v -> {
            if (presenter != null) presenter.showExclusions();
        });
        termsOfUseLink.setOnClickListener(v -> {
            if (presenter != null) presenter.openTermsOfUse();
        });
        privacyLink.setOnClickListener(v -> {
            if (presenter != null) presenter.onPrivacyPolicyClicked();
        });
        internetPrivacyLink.setOnClickListener(v -> {
            if (presenter != null) presenter.openInternetPrivacyPolicy();
        });
        accessibilityLink.setOnClickListener(v -> {
            if (presenter != null) presenter.openAccessibilityStatement();
        });
    }

    public void setPresenter(ApplyInterstitialPresenter presenter) {
        this.presenter = presenter;
    }

    public void applyStyle(StyleService styles) {
        // Kept so that getDiscountAgreementDialog can read the exclusions text later.
        this.styles = styles;
        PaletteStyler palette = styles.getPalette();
        palette.setPageBackground(this);
        styles.getRef("apply", "interstitial", "title").applyBaseStyle(titleText);
        styles.getRef("apply", "interstitial", "description").applyBaseStyle(descriptionText);
        styles.getRef("apply", "interstitial", "applyButton").applyButtonPrimary(applyButton);
        styles.getRef("apply", "interstitial", "loginLinkText").setTextAndDescription(loginText);
        styles.getRef("apply", "interstitial", "termsLinkText").setTextAndDescription(termsLink);
        styles.getRef("apply", "interstitial", "exclusionsLinkText").setTextAndDescription(exclusionsLink);
        styles.getRef("apply", "interstitial", "termsOfUseLinkText").setTextAndDescription(termsOfUseLink);
        styles.getRef("apply", "interstitial", "privacyLinkText").setTextAndDescription(privacyLink);
        styles.getRef("apply", "interstitial", "internetPrivacyLinkText").setTextAndDescription(internetPrivacyLink);
        styles.getRef("apply", "interstitial", "accessibilityLinkText").setTextAndDescription(accessibilityLink);
        // All seven text links get the same link colour and are marked with a button role for
        // accessibility services.
        for (TextView link : new TextView[]{loginText, termsLink, exclusionsLink, termsOfUseLink, privacyLink,
                internetPrivacyLink, accessibilityLink}) {
            palette.styleLinkText(link);
            AppUtils.setAccessibilityButtonRole(link);
        }
    }

    public void setBanners(BannerService banners) {
        // The banner looked up under "apply_interstitial" goes straight to BannerOnClick, which
        // loads it into bannerImage and sets its click.
        BannerOnClick.loadBannerImageSetOnClick(banners.getBanner("apply_interstitial", null, true), bannerImage);
    }

    /**
     * The exclusions and details of the card's discount, shown in a bottom sheet.
     */
    public ApplyDiscountAgreementDialog getDiscountAgreementDialog() {
        // Before applyStyle there are no styles, so the dialog is built with empty texts instead
        // of failing.
        if (styles == null) {
            return ApplyDiscountAgreementDialog.newInstance("", "");
        }
        // The same exclusionsDetails ref supplies both the visible text and its accessibility
        // label.
        return ApplyDiscountAgreementDialog.newInstance(
                styles.getRef("apply", "interstitial", "exclusionsDetails").getValue(),
                styles.getRef("apply", "interstitial", "exclusionsDetails").getAccessibilityLabel());
    }
}
