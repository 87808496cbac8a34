/*
 * Builds the Apply terms screen inside a FrameLayout. The constructor inflates the layout, looks
 * up the child views, installs the web view clients and wires the checkboxes and buttons to
 * forward events to a TermsViewListener. applyConfig must run after setListener, because it reads
 * the listener without a null check. applyConfig also reads the secondary-disclosure flag before
 * setTermsText builds the link-bearing labels. The Continue button's enabled state comes from the
 * checkboxes, and setSubmitting swaps the terms content for the submission progress group.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

import com.obrito.plugin.model.SypiBanner;

import java.util.Locale;

/**
 * Apply terms screen with acceptance checkboxes, disclosure links and a web view.
 */
public class TermsAndConditionsView extends FrameLayout {

    public TextView titleView;
    public TextView cardArtTitle;
    public TextView cardArtBody;
    public TextView acceptLabel;
    public TextView disclosureLabel;
    public TextView progressMessage;
    public ViewGroup termsGroup;
    public ViewGroup submissionGroup;
    public ViewGroup acceptGroup;
    public ProgressBar progressBar;
    public ProgressBar applyProgressBar;
    public ImageView cardArtImage;
    public WebView webView;
    public AppCompatCheckBox acceptCheckBox;
    public AppCompatButton downloadButton;
    public AppCompatButton continueButton;
    public WebViewUtils.ProgressChromeClient webProgressHelper;
    public TermsWebViewClient webClient;
    public TermsViewListener listener;
    public CompoundButton.OnCheckedChangeListener acceptListener;
    public CompoundButton.OnCheckedChangeListener agreeListener;
    public AppCompatCheckBox termsAgreeCheckBox;
    /**
     * Stays false until applyConfig reads "applySecondaryDisclosure". It decides whether the
     * second checkbox and its label are shown and whether Continue also needs that box checked.
     */
    public boolean hasSecondaryDisclosure = false;

    /**
     * Shows the second agreement checkbox and disclosure label when the flag is set, and hides
     * both otherwise.
     */
    private void setApplySecondarySignatureUIState(StyleService styleService) {
        if (hasSecondaryDisclosure) {
            FormRef termsText = styleService.getRef("apply", "terms", "applicationSecondarySignature");
            FormRef textBinding = styleService.getRef("apply", "terms", "applicationSecondaryLinkText");
            String phoneNumber = styleService.getConfigReader().getValue("constants", "phoneNumber", "customerService");
            String companyName = styleService.getConfigReader().getValue("officialCompanyName");

            // The placeholder (the ref's key) is replaced by the company name before the link
            // position is searched, so the offsets are measured on the text that is displayed.
            String formattedSignatureDeclaration = termsText.getValue().replace(termsText.getKey(), companyName);
            String linkText = textBinding.getKey();

            // The link key is located before it is swapped for its value, and the span's end is
            // start plus the value's length. For example, key "LINK" at index 15 and value
            // "privacy" give a span of 15 to 22, covering "privacy" after replacement.
            int quotedTextStart = formattedSignatureDeclaration.indexOf(linkText);
            int quotedTextEnd = quotedTextStart + textBinding.getValue().length();
            String formattedPrivacyPolicyStatement = formattedSignatureDeclaration.replace(linkText, textBinding.getValue()).replace("customer_service_phone_number", phoneNumber);

            termsText.applyText(disclosureLabel);

            termsAgreeCheckBox.setVisibility(VISIBLE);
            disclosureLabel.setVisibility(VISIBLE);
            // The substituted statement is also used as the content description of both the label
            // and the checkbox, so screen readers read the same text.
            disclosureLabel.setText(formattedPrivacyPolicyStatement);
            disclosureLabel.setContentDescription(formattedPrivacyPolicyStatement);
            termsAgreeCheckBox.setContentDescription(formattedPrivacyPolicyStatement);
            int linkColor = styleService.getPalette().linkColor();
            // Makes the computed range clickable in the link color, routing taps to
            // secondaryLinkSpan.
            StyleService.applyLinkSpan(disclosureLabel, quotedTextStart, quotedTextEnd, linkColor, secondaryLinkSpan);
        } else {
            termsAgreeCheckBox.setVisibility(GONE);
            disclosureLabel.setVisibility(GONE);
        }
    }

    public void setListener(TermsViewListener listener) {

        this.listener = listener;
    }

    /**
     * With the secondary disclosure, both boxes must be checked; without it, only the accept box
     * matters. Each checkbox listener and applyConfig call this, so the button follows the current
     * flag and box states.
     */
    public final void updateContinueEnabled() {
        boolean shouldEnable = hasSecondaryDisclosure ? acceptCheckBox.isChecked() && termsAgreeCheckBox.isChecked() : acceptCheckBox.isChecked();
        continueButton.setEnabled(shouldEnable);
    }

    /**
     * The listener is read at click time rather than captured, so a listener set after
     * construction still receives taps. Underlining is turned off so only the link color marks the
     * text.
     */
    public final ClickableSpan termsLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            TermsViewListener listener = TermsAndConditionsView.this.listener;
            if (listener != null) {
                listener.onTermsLinkClicked();
            }
        }
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setUnderlineText(false);
        }
    };

    /**
     * Same pattern as termsLinkSpan, routed to onConsentLinkClicked.
     */
    public final ClickableSpan consentLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            TermsViewListener listener = TermsAndConditionsView.this.listener;
            if (listener != null) {
                listener.onConsentLinkClicked();
            }
        }
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setUnderlineText(false);
        }
    };

    /**
     * Same pattern, routed to onDisclosuresLinkClicked.
     */
    public final ClickableSpan disclosuresLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            TermsViewListener listener = TermsAndConditionsView.this.listener;
            if (listener != null) {
                listener.onDisclosuresLinkClicked();
            }
        }
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setUnderlineText(false);
        }
    };

    /**
     * Same pattern, routed to onSecondaryLinkClicked; only attached when the secondary disclosure
     * is shown.
     */
    public final ClickableSpan secondaryLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            TermsViewListener listener = TermsAndConditionsView.this.listener;
            if (listener != null) {
                listener.onSecondaryLinkClicked();
            }
        }
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setUnderlineText(false);
        }
    };

    /**
     * Creates the view and inflates its layout.
     *
     * @param context context to inflate with.
     */
    public TermsAndConditionsView(Context context) {

        super(context);
        // Runs during construction, so every view field is assigned before any public method can
        // be called.
        setUpViews();
    }

    public final void setUpViews() {

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Inflation must come before findViews, otherwise every findViewById lookup returns null.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_terms, this, true);
        findViews();
        // False is passed as disableTextSizeIncrease.
        webClient = new TermsWebViewClient(false);
        WebViewUtils.configureWebView(this, webView, webClient);
        // The terms group is handed to the client only after findViews has assigned it, so the
        // client can re-layout it when a page finishes.
        webClient.termsGroup = termsGroup;
        // webProgressHelper is created inside findViews, so it already exists here.
        webView.setWebChromeClient(webProgressHelper);
        // Both checkbox listeners first recompute the Continue state, then report the box's
        // current checked state to the listener if one is set.
        acceptListener = (checkBox, checked) -> {
            updateContinueEnabled();
            TermsViewListener listener = TermsAndConditionsView.this.listener;
            if (listener != null) {
                listener.onAcceptChanged(acceptCheckBox.isChecked());
            }
        };
        agreeListener = (checkBox, checked) -> {
            updateContinueEnabled();
            TermsViewListener listener = TermsAndConditionsView.this.listener;
            if (listener != null) {
                listener.onAgreeChanged(termsAgreeCheckBox.isChecked());
            }
        };
        acceptCheckBox.setOnCheckedChangeListener(acceptListener);
        termsAgreeCheckBox.setOnCheckedChangeListener(agreeListener);
        continueButton.setOnClickListener(v -> {
            TermsViewListener listener = TermsAndConditionsView.this.listener;
            if (listener != null) {
                listener.onContinueClicked();
            }
        });
        downloadButton.setOnClickListener(v -> {
            TermsViewListener listener = TermsAndConditionsView.this.listener;
            if (listener != null) {
                listener.onDownloadClicked();
            }
        });
    }

    /**
     * Steps back in the web view history; callers can check canNavigateBack first.
     */
    public void goBack() {
        webView.goBack();
    }

    /**
     * Sets the title above the terms from the style configuration.
     *
     * @param titleView where title text should be set.
     * @param styleService where title text should be read.
     */
    public void setHeaderTitle(TextView titleView, StyleService styleService) {

        FormRef titleText = styleService.getRef("apply", "terms", "headerTitle");
        titleText.applyBaseStyle(titleView);
    }

    public Boolean isTermsChecked() {
        // Returns false instead of throwing when the checkbox was not found in the layout.
        if (acceptCheckBox == null) {
            return false;
        }
        return acceptCheckBox.isChecked();
    }

    public void setIsTermsAndConditionsCheck(Boolean isChecked) {
        // Does nothing when the checkbox is missing. Setting it fires acceptListener, which
        // updates Continue and notifies the listener.
        if (acceptCheckBox == null) {
            return;
        }
        acceptCheckBox.setChecked(isChecked);
    }

    /**
     * Applies style to all of our components.
     */
    public void applyConfig(StyleService styleService) {

        PaletteStyler palette = styleService.getPalette();

        palette.setPageBackground(this);
        palette.tintIndeterminatePrimary(progressBar);
        palette.tintProgressPrimaryAlpha(applyProgressBar);

        palette.tintCompoundButton(acceptCheckBox);
        palette.applyInsetPadding(acceptCheckBox);

        palette.tintCompoundButton(termsAgreeCheckBox);
        palette.applyInsetPadding(termsAgreeCheckBox);

        palette.setQuaternaryBackground(cardArtBody);
        palette.styleOnBackgroundText(cardArtTitle);

        palette.setSurfaceBackground(acceptGroup);

        // The web content is forced dark only in dark mode; in light mode it is left as the page
        // renders it.
        if(styleService.isDarkMode()) {
            ViewExtensionsKt.enableForceDark(webView);
        }

        // Pages in the web view use the same link color as the native labels.
        webClient.setLinkColor(palette.linkColor());

        setHeaderTitle(titleView, styleService);
        setProcessingHeader(progressMessage, styleService);

        // Needs a non-null listener returning a non-null title, otherwise this throws.
        setUpperCaseText(cardArtTitle, listener.getCardArtTitle());
        // Must be read before setTermsText and updateContinueEnabled below, which both depend on
        // it.
        hasSecondaryDisclosure = styleService.getConfigReader().getBoolean("applySecondaryDisclosure", false);

        setDownloadButton(styleService, palette);

        FormRef titleText = styleService.getRef("apply", "terms",
                "disclaimerTitle");
        titleText.applyQuaternaryStyle(cardArtBody);

        setTermsText(styleService);

        FormRef actionText = styleService.getRef(
                "apply", "terms", "continueButton");
        actionText.applyButtonTertiary(continueButton);
        // Re-evaluated last, since the flag read above may have changed which boxes are required.
        updateContinueEnabled();
    }

    /**
     * All view fields stay null until this runs. The progress helper is created here and bound to
     * the web progress bar, ready for setUpViews to attach.
     */
    public final void findViews() {

        progressMessage = findViewById(R.id.progressMessage);
        progressBar = findViewById(R.id.progressBar);
        termsGroup = findViewById(R.id.termsGroup);
        continueButton = findViewById(R.id.btnCallToAction);
        submissionGroup = findViewById(R.id.submissionGroup);
        applyProgressBar = findViewById(R.id.applyProgressBar);
        titleView = findViewById(R.id.tvTitle);
        cardArtTitle = findViewById(R.id.tvCardArtTitle);
        cardArtBody = findViewById(R.id.tvCardArtBody);
        cardArtImage = findViewById(R.id.imgCardArt);
        acceptCheckBox = findViewById(R.id.cbAccept);
        downloadButton = findViewById(R.id.btnDownload);
        acceptLabel = findViewById(R.id.tvAcceptLabel);
        termsAgreeCheckBox = findViewById(R.id.cbTermsAgree);
        disclosureLabel = findViewById(R.id.tvDisclosureLabel);
        webProgressHelper = new WebViewUtils.ProgressChromeClient();
        webProgressHelper.setProgressBar(findViewById(R.id.webProgressBar));
        webView = findViewById(R.id.sypi_web_view);
        acceptGroup = findViewById(R.id.acceptGroup);
    }

    public boolean canNavigateBack() {
        // Back is blocked while the submission progress is shown, so it cannot navigate the web
        // view mid-submission.
        if (submissionGroup.getVisibility() == VISIBLE) {
            return false;
        }
        return webView.canGoBack();
    }

    /**
     * Sets the processing header text.
     *
     * @param view where this should be set.
     */
    public void setProcessingHeader(TextView view, StyleService styleService) {

        FormRef titleText = styleService.getRef("apply", "processing", "headerTitle");
        titleText.applyText(view);
    }

    public void setTermsText(StyleService styleService) {
        FormRef applicantSignatureText = styleService.getRef("apply", "terms", "applicantSignature");
        FormRef termsText = styleService.getRef("apply", "terms", "termsLinkText");
        FormRef consentText = styleService.getRef("apply", "terms", "electronicConsentLinkText");
        FormRef disclosuresText = styleService.getRef("apply", "terms", "applicationDisclosuresLinkText");

        String staticText = applicantSignatureText.getValue();
        // When the signature text is empty, nothing below runs, including the secondary disclosure
        // setup.
        if(TextUtils.isEmpty(staticText))
            return;//Nothing to show without the signature text.
        String termsLinkTextValue = termsText.getValue();
        String consentLinkTextValue = consentText.getValue();
        String disclosuresLinkTextValue = disclosuresText.getValue();
        String termsLinkTextKey = "terms_and_conditions_link_text";
        String consentLinkTextKey = "consent_to_electronic_communications_link_text";
        String disclosuresLinkTextKey = "application_disclosures_link_text";

        // Each placeholder is searched in the text after the earlier replacements, so earlier
        // length changes are already in the offsets. For example, "Accept
        // terms_and_conditions_link_text." with value "Terms" gives a span of 7 to 12.
        int termsStartSpan = staticText.indexOf(termsLinkTextKey);
        int termsEndSpan = termsStartSpan + termsLinkTextValue.length();
        String formattedStaticText = staticText.replace(termsLinkTextKey, termsLinkTextValue);

        int consentStartSpan = formattedStaticText.indexOf(consentLinkTextKey);
        int consentEndSpan = consentStartSpan + consentLinkTextValue.length();
        formattedStaticText = formattedStaticText.replace(consentLinkTextKey, consentLinkTextValue);

        int disclosuresStartSpan = formattedStaticText.indexOf(disclosuresLinkTextKey);
        int disclosuresEndSpan = disclosuresStartSpan + disclosuresLinkTextValue.length();
        formattedStaticText = formattedStaticText.replace(disclosuresLinkTextKey, disclosuresLinkTextValue);

        // setText follows and replaces the label's text with the substituted string.
        applicantSignatureText.applyText(acceptLabel);
        acceptLabel.setText(formattedStaticText);
        acceptLabel.setContentDescription(formattedStaticText);
        acceptCheckBox.setContentDescription(formattedStaticText);
        acceptCheckBox.setContentDescription(formattedStaticText);

        int linkColor = styleService.getPalette().linkColor();
        // Each range gets its own span, so the three links call three different listener methods.
        StyleService.applyLinkSpan(acceptLabel, termsStartSpan, termsEndSpan, linkColor, termsLinkSpan);
        StyleService.applyLinkSpan(acceptLabel, consentStartSpan, consentEndSpan, linkColor, consentLinkSpan);
        StyleService.applyLinkSpan(acceptLabel, disclosuresStartSpan, disclosuresEndSpan, linkColor, disclosuresLinkSpan);

        // Runs last so the secondary label is built after the main one, using the flag applyConfig
        // has already read.
        setApplySecondarySignatureUIState(styleService);
    }

    /**
     * Sets an image URL from the dynamic configuration.
     *
     * @param banner banner entry from config.
     */
    public void setBanner(SypiBanner banner) {

        // A null banner leaves the image and its description unchanged.
        if (banner != null) {
            ImageLoader.loadWithPlaceholder(banner.getImageUrl(), cardArtImage, R.drawable.sypi_ic_loading_card);
            cardArtImage.setContentDescription(banner.getAccessibilityLabel());
        }
    }

    /**
     * Loads the given url into the web view.
     *
     * @param url where we load.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Switches between the submission progress state and the terms state.
     *
     * @param isSubmitting true to show the submission progress, false to show the terms again.
     */
    public void setSubmitting(boolean isSubmitting) {

        // The listener is told only when submission starts; switching back to the terms does not
        // notify it.
        if (isSubmitting) {
            termsGroup.setVisibility(GONE);
            acceptGroup.setVisibility(GONE);
            submissionGroup.setVisibility(VISIBLE);
            TermsViewListener listener = TermsAndConditionsView.this.listener;
            if (listener != null) {
                listener.onSubmissionStarted();
            }
        } else {
            termsGroup.setVisibility(VISIBLE);
            acceptGroup.setVisibility(VISIBLE);
            submissionGroup.setVisibility(GONE);
        }
    }

    public void setUpperCaseText(TextView view, String content) {
        // Locale.US keeps the upper-casing independent of the device locale, such as the Turkish
        // dotted i. A null content throws.
        view.setText(content.toUpperCase(Locale.US));
    }

    /**
     * After each page load, asks the terms group to measure itself again so it fits the new
     * content. It does nothing while termsGroup is still null.
     */
    public static class TermsWebViewClient extends WebViewUtils.LinkWebViewClient {

        public TermsWebViewClient(boolean disableTextSizeIncrease) {
            super(disableTextSizeIncrease);
        }

        public ViewGroup termsGroup = null;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (termsGroup != null) {
                termsGroup.requestLayout();
            }
        }
    }

    public final void setDownloadButton(StyleService styleService, PaletteStyler palette) {
        FormRef textBinding = styleService.getRef("apply", "terms", "downloadButton");
        String text = textBinding.getValue();

        SpannableString styled = new SpannableString(text);
        // The span only draws the whole label in the link color with an underline. Its onClick is
        // empty, so taps reach the button's own click listener set in setUpViews.
        styled.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(palette.linkColor());
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        downloadButton.setText(styled);

        Drawable icon = ResourcesCompat.getDrawable(
                getResources(), R.drawable.sypi_download_icon, getContext().getTheme()
        );
        // The download icon is tinted to the link color and placed at the start of the button; it
        // is skipped if the drawable cannot be loaded.
        if (icon != null) {
            icon.setTint(palette.linkColor());
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }
}
