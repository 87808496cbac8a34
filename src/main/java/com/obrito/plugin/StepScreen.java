/*
 * Collects a card number and an address code on one screen and reports them to a Listener that the
 * flow sets. setup applies a StepScreenLabels, a plain holder whose paired setters write one field
 * under either naming, and then starts in domestic mode. The region button changes nothing by
 * itself; it only tells the listener which mode is wanted, and the mode switches when
 * applyDomesticLabels or applyInternationalLabels runs, flipping the international flag and which
 * second field is visible. submit checks the card field against its rules and the active second
 * field for emptiness before calling onSubmit.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

/**
 * The first step of registration and user-id lookup: the card number plus the ZIP code of the
 * account's address, or its international form once the user says the address is outside the US.
 * The labels come from the flow (StepScreenLabels); Continue hands the values to the listener.
 */
public class StepScreen extends FrameLayout {

    /** The flow behind the screen. */
    public interface Listener {
        /**
         * Continue with valid input: the card number, the domestic field, the international field
         * and which of the two applies.
         */
        void onSubmit(String primaryValue, String secondaryValue, String thirdValue, boolean isInternational);

        /** The user switched between a US and an international address. */
        void onAddressCountryChanged(boolean isInternational);

        /** Cancel. */
        void onBack();

        /** The flow's error text. */
        String getErrorMessage();
    }

    /**
     * The texts and rules of the screen. The domestic texts are also named "empty" by the lookup
     * flow, the header title "screen title" by registration; the setters take both names.
     */
    public static class StepScreenLabels {
        /**
         * The plain strings become helper and error texts; the FormRef fields are applied as text
         * or hint together with the content description.
         */
        public String fieldError;
        public String fieldDescription;
        public String internationalFieldError;
        public String internationalFieldDescription;
        public String domesticFieldError;
        public String domesticFieldDescription;
        public FormRef title;
        public FormRef fieldPlaceholder;
        public FormRef continueButton;
        public FormRef cancelButton;
        public FormRef domesticFieldPlaceholder;
        public FormRef internationalFieldPlaceholder;
        public FormRef internationalSubtitle;
        public FormRef internationalRegionButton;
        public FormRef domesticSubtitle;
        public FormRef domesticRegionButton;
        public FormRef headerTitle;
        /**
         * internationalEnabled only decides whether the region button is shown; regexPattern and
         * maxCharacters apply to the card number field alone.
         */
        public boolean internationalEnabled;
        public String regexPattern;
        public int maxCharacters;

        /**
         * Each pair of setters with two names writes the same field, so the screen reads one value
         * whichever name a flow uses, and the later call wins.
         */
        public void setFieldError(String value) { fieldError = value; }
        public void setFieldDescription(String value) { fieldDescription = value; }
        public void setInternationalFieldError(String value) { internationalFieldError = value; }
        public void setInternationalFieldDescription(String value) { internationalFieldDescription = value; }
        public void setUsFieldError(String value) { domesticFieldError = value; }
        public void setUsFieldDescription(String value) { domesticFieldDescription = value; }
        public void setEmptyFieldError(String value) { setUsFieldError(value); }
        public void setEmptyFieldDescription(String value) { setUsFieldDescription(value); }
        public void setTitle(FormRef value) { title = value; }
        public void setFieldPlaceholder(FormRef value) { fieldPlaceholder = value; }
        public void setContinueButton(FormRef value) { continueButton = value; }
        public void setCancelButton(FormRef value) { cancelButton = value; }
        public void setUsFieldPlaceholder(FormRef value) { domesticFieldPlaceholder = value; }
        public void setEmptyFieldPlaceholder(FormRef value) { setUsFieldPlaceholder(value); }
        public void setInternationalFieldPlaceholder(FormRef value) { internationalFieldPlaceholder = value; }
        public void setInternationalSubtitle(FormRef value) { internationalSubtitle = value; }
        public void setInternationalSubTitle(FormRef value) { setInternationalSubtitle(value); }
        public void setInternationalRegionButton(FormRef value) { internationalRegionButton = value; }
        public void setUsSubtitle(FormRef value) { domesticSubtitle = value; }
        public void setEmptySubTitle(FormRef value) { setUsSubtitle(value); }
        public void setUsRegionButton(FormRef value) { domesticRegionButton = value; }
        public void setEmptyRegionButton(FormRef value) { setUsRegionButton(value); }
        public void setScreenTitle(FormRef value) { headerTitle = value; }
        public void setHeaderTitle(FormRef value) { setScreenTitle(value); }
        public void setRegistrationRegion(boolean value) { internationalEnabled = value; }
        public void setInternationalEnabled(boolean value) { setRegistrationRegion(value); }
        public void setCardNumberRegex(String value) { regexPattern = value; }
        public void setRegexPattern(String value) { setCardNumberRegex(value); }
        public void setCardNumberMaxLength(int value) { maxCharacters = value; }
        public void setMaxCharacters(int value) { setCardNumberMaxLength(value); }

        /** The screen's header title (the toolbar shows it). */
        public FormRef getErrorLabel() {
            return headerTitle;
        }
    }

    /**
     * Mirrors the mode last applied and decides, in submit and for the region button, which second
     * field and error text are used.
     */
    public Listener listener;
    public StepScreenLabels labels;
    public boolean international;

    public final LinearLayout stepLabels;
    public final TextView titleView;
    public final TextView subtitleView;
    public final SyfEditText primaryInput;
    public final SyfEditText secondaryInput;
    public final SyfEditText internationalInput;
    public final Button regionButton;
    public final Button continueButton;
    public final Button cancelButton;

    public StepScreen(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sypi_step_screen, this, true);
        stepLabels = findViewById(R.id.stepLabels);
        titleView = findViewById(R.id.tvStepTitle);
        subtitleView = findViewById(R.id.tvStepSubtitle);
        primaryInput = findViewById(R.id.stepPrimaryInput);
        secondaryInput = findViewById(R.id.stepSecondaryInput);
        internationalInput = findViewById(R.id.stepInternationalInput);
        regionButton = findViewById(R.id.btnStepRegion);
        continueButton = findViewById(R.id.btnStepContinue);
        cancelButton = findViewById(R.id.btnStepCancel);

        // Card number and ZIP bring up a numeric keyboard, while the international field takes
        // free text.
        primaryInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        secondaryInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        internationalInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);

        continueButton.setOnClickListener(v -> submit());
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });
        // The button asks for the opposite of the current mode; the screen stays as it is until
        // one of the apply methods runs.
        regionButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddressCountryChanged(!international);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Applies the flow's labels and rules and shows its steps, the first of them current; the
     * screen starts on a US address.
     */
    public void setup(StyleService styleService, StepScreenLabels labels, List steps) {
        // The labels are kept for submit, which reads its error texts from them, so setup has to
        // run before Continue is tapped.
        this.labels = labels;
        PaletteStyler palette = styleService.getPalette();
        palette.setPageBackground(this);
        palette.styleOnBackgroundText(titleView);
        palette.styleOnBackgroundText(subtitleView);
        palette.styleLinkText(regionButton);
        bindSteps(steps);
        bindText(titleView, labels.title);
        bindHint(primaryInput, labels.fieldPlaceholder);
        bindText(continueButton, labels.continueButton);
        bindText(cancelButton, labels.cancelButton);
        primaryInput.setHelperText(labels.fieldDescription);
        // Only a positive maximum is applied; 0, the value when the setter never ran, leaves the
        // field's length as the layout has it.
        if (labels.maxCharacters > 0) {
            primaryInput.setInputLength(labels.maxCharacters);
        }
        // Without a pattern no validator is attached; with one, the validator carries the
        // description and error strings.
        if (!TextUtils.isEmpty(labels.regexPattern)) {
            primaryInput.setValidator(primaryInput.createValidator(labels.fieldDescription, labels.fieldError, labels.regexPattern));
        }
        regionButton.setVisibility(labels.internationalEnabled ? View.VISIBLE : View.GONE);
        // Setup always ends in domestic mode, resetting international to false.
        applyDomesticLabels(labels);
    }

    public void bindSteps(List steps) {
        // Old labels are removed first so a second call replaces the steps instead of appending;
        // null leaves the row empty.
        stepLabels.removeAllViews();
        if (steps == null) {
            return;
        }
        for (int i = 0; i < steps.size(); i++) {
            TextView step = new TextView(getContext());
            // The raw list may hold any element type; String.valueOf turns each into text, and a
            // null element shows as null.
            step.setText(String.valueOf(steps.get(i)));
            step.setPadding(0, 0, (int) WebViewUtils.dpToPixels(12f), 0);
            // The first step is the current one.
            step.setAlpha(i == 0 ? 1f : 0.5f);
            // Only the first label is selected and fully opaque; with three steps the other two
            // are drawn at half alpha.
            step.setSelected(i == 0);
            stepLabels.addView(step);
        }
    }

    /** US address: the ZIP field and the domestic texts. */
    public void applyDomesticLabels(StepScreenLabels labels) {
        this.labels = labels;
        // Both apply methods set the labels, the flag, the texts and the visible field together so
        // they stay in step; the hidden field keeps whatever was typed in it.
        international = false;
        bindText(subtitleView, labels.domesticSubtitle);
        bindText(regionButton, labels.domesticRegionButton);
        bindHint(secondaryInput, labels.domesticFieldPlaceholder);
        secondaryInput.setHelperText(labels.domesticFieldDescription);
        secondaryInput.setVisibility(View.VISIBLE);
        internationalInput.setVisibility(View.GONE);
    }

    /** International address: the international field and texts. */
    public void applyInternationalLabels(StepScreenLabels labels) {
        this.labels = labels;
        international = true;
        bindText(subtitleView, labels.internationalSubtitle);
        bindText(regionButton, labels.internationalRegionButton);
        bindHint(internationalInput, labels.internationalFieldPlaceholder);
        internationalInput.setHelperText(labels.internationalFieldDescription);
        internationalInput.setVisibility(View.VISIBLE);
        secondaryInput.setVisibility(View.GONE);
    }

    /**
     * Checks the card number and the field of the chosen region, shows the flow's error on the
     * first empty or invalid one, and otherwise hands the values to the listener.
     */
    public void submit() {
        // The second field and its error follow the mode: with international true, the
        // international field is checked and internationalFieldError is shown.
        SyfEditText second = international ? internationalInput : secondaryInput;
        String secondError = international ? labels.internationalFieldError : labels.domesticFieldError;
        boolean valid = true;
        // The card number fails when empty or when validate rejects it; both fields are checked on
        // every tap so both errors can show at once, and a field that passes has its old error
        // cleared.
        if (TextUtils.isEmpty(primaryInput.getTextAsString()) || !primaryInput.validate()) {
            primaryInput.setError(labels.fieldError);
            valid = false;
        } else {
            primaryInput.setError(null);
        }
        // The second field is only checked for being non-empty, with no pattern.
        if (TextUtils.isEmpty(second.getTextAsString())) {
            second.setError(secondError);
            valid = false;
        } else {
            second.setError(null);
        }
        // Both second fields are sent whatever the mode, the hidden one's text included, and the
        // flag tells the listener which applies; nothing is sent without a listener.
        if (valid && listener != null) {
            listener.onSubmit(primaryInput.getTextAsString(), secondaryInput.getTextAsString(),
                    internationalInput.getTextAsString(), international);
        }
    }

    /**
     * A null ref leaves the view untouched, so a label a flow never set keeps the layout's text.
     */
    public void bindText(TextView view, FormRef ref) {
        if (ref == null) {
            return;
        }
        ref.setTextAndDescription(view);
    }

    /**
     * Puts the ref's text in the field's hint along with its description; a null ref changes
     * nothing.
     */
    public void bindHint(SyfEditText field, FormRef ref) {
        if (ref == null) {
            return;
        }
        ref.setHintAndDescription(field);
    }
}
