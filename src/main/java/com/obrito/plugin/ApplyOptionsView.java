/*
 * Inflates the statement-options layout and keeps the continue button enabled only while one of
 * the two radio options is checked. Check changes, consent-link taps and continue taps are
 * forwarded to a StatementPreferencePresenter once one is set. setIsPaperLess lets that presenter
 * restore a saved choice. Because it changes the RadioGroup, the group's listener also reports the
 * restored value back through onPaperlessChanged.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

/**
 * The apply options step: how statements are to be delivered (paperless or paper), with the
 * electronic consent link and a continue button.
 */
public class ApplyOptionsView extends NestedScrollView {

    public StatementPreferencePresenter listener;
    public TextView titleText, descriptionText, consentLink;
    public RadioGroup optionGroup;
    public RadioButton electronicOption, paperOption;
    public AppCompatButton continueButton;

    public ApplyOptionsView(Context context) {
        super(context);
        setFillViewport(true);
        LayoutInflater.from(context).inflate(R.layout.sypi_apply_options_view, this, true);
        titleText = findViewById(R.id.tvOptionsTitle);
        descriptionText = findViewById(R.id.tvOptionsDescription);
        optionGroup = findViewById(R.id.rgStatementOptions);
        electronicOption = findViewById(R.id.rbElectronic);
        paperOption = findViewById(R.id.rbPaper);
        consentLink = findViewById(R.id.tvElectronicConsent);
        continueButton = findViewById(R.id.btnContinue);

        // Enabling is recomputed from the group. After clearCheck, for example, the checked id is
        // -1, the selection becomes null and continue is disabled.
        optionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            continueButton.setEnabled(getPaperLessSelection() != null);
            if (listener != null) {
                listener.onPaperlessChanged(getPaperLessSelection());
            }
        });
        consentLink.setOnClickListener(v -> {
            if (listener != null) listener.onConsentElectronic();
        });
        continueButton.setOnClickListener(v -> {
            if (listener != null) listener.saveOptions();
        });
        // The button stays disabled until an option is checked.
        continueButton.setEnabled(false);
    }

    public void setListener(StatementPreferencePresenter listener) {
        this.listener = listener;
    }

    public void bindContent(StyleService styles) {
        PaletteStyler palette = styles.getPalette();
        palette.setPageBackground(this);
        styles.getRef("apply", "options", "title").applyBaseStyle(titleText);
        styles.getRef("apply", "options", "description").applyBaseStyle(descriptionText);
        styles.getRef("apply", "options", "electronicStatements").setTextAndDescription(electronicOption);
        styles.getRef("apply", "options", "paperStatements").setTextAndDescription(paperOption);
        styles.getRef("apply", "options", "electronicConsentLinkText").setTextAndDescription(consentLink);
        styles.getRef("apply", "options", "continueButton").applyButtonPrimary(continueButton);
        palette.styleRadioButton(electronicOption, "onBackground", "primary", "onPrimary");
        palette.styleRadioButton(paperOption, "onBackground", "primary", "onPrimary");
        palette.styleLinkText(consentLink);
    }

    /**
     * Checks the matching option; null clears the choice.
     */
    public void setIsPaperLess(Boolean paperless) {
        if (paperless == null) {
            optionGroup.clearCheck();
        } else {
            // Checking a different id fires the group listener above, so the presenter receives
            // onPaperlessChanged with this value.
            optionGroup.check(paperless ? R.id.rbElectronic : R.id.rbPaper);
        }
        // Also set here because RadioGroup does not fire its listener when the checked id does not
        // change.
        continueButton.setEnabled(paperless != null);
    }

    /**
     * True for paperless, false for paper, null when nothing is chosen.
     */
    public Boolean getPaperLessSelection() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, and -1 matches neither
        // option, so the result is null.
        int checked = optionGroup.getCheckedRadioButtonId();
        if (checked == R.id.rbElectronic) {
            return Boolean.TRUE;
        }
        if (checked == R.id.rbPaper) {
            return Boolean.FALSE;
        }
        return null;
    }
}
