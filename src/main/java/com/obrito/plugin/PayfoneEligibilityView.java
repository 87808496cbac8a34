/*
 * One inflated layout holds both modes, and showLookup switches between lookupGroup and
 * detailsGroup; a non-null setPresenter or setListener picks the mode, and the later call wins.
 * Styling is split the same way: bindContent styles the lookup and applyStyle styles the details,
 * and both share styleCommon under a different config section. onContinue checks the entries and
 * either passes the four digits to the presenter or sends a filled FormData to the listener's
 * saveForm. A failed check shows errorText naming the field by its hint.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

/**
 * The phone pre-fill screens. Given a PayfoneEligibilityPresenter2 it is the eligibility lookup:
 * the last four SSN digits. Given a PayfoneEligibilityPresenter it is the additional details
 * form: the entries the phone lookup could not give (email, date of birth, yearly income) under
 * the pre-filled name.
 */
public class PayfoneEligibilityView extends NestedScrollView {

    public PayfoneEligibilityPresenter2 presenter;
    public PayfoneEligibilityPresenter listener;
    public FormData formData;
    public TextView titleText, descriptionText, nameText, errorText;
    public EditText lastFourInput, emailInput, dobInput, incomeInput;
    public View lookupGroup, detailsGroup;
    public AppCompatButton continueButton;

    public PayfoneEligibilityView(Context context) {
        super(context);
        setFillViewport(true);
        LayoutInflater.from(context).inflate(R.layout.sypi_payfone_eligibility_view, this, true);
        titleText = findViewById(R.id.tvPayfoneTitle);
        descriptionText = findViewById(R.id.tvPayfoneDescription);
        lookupGroup = findViewById(R.id.payfoneLookupGroup);
        lastFourInput = findViewById(R.id.etLastFourSsn);
        detailsGroup = findViewById(R.id.payfoneDetailsGroup);
        nameText = findViewById(R.id.tvApplicantName);
        emailInput = findViewById(R.id.etEmailAddr);
        dobInput = findViewById(R.id.etDob);
        incomeInput = findViewById(R.id.etIncome);
        errorText = findViewById(R.id.tvPayfoneError);
        continueButton = findViewById(R.id.btnContinue);

        // The numeric password type masks digits as they are typed, and the filter stops input
        // after four characters, so the length check in onContinue catches entries that are too
        // short.
        lastFourInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        lastFourInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        incomeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        continueButton.setOnClickListener(v -> onContinue());
        // The view starts in lookup mode and stays there until a non-null listener is set.
        showLookup(true);
    }

    private void showLookup(boolean lookup) {
        lookupGroup.setVisibility(lookup ? VISIBLE : GONE);
        detailsGroup.setVisibility(lookup ? GONE : VISIBLE);
    }

    /** The eligibility lookup. */
    public void setPresenter(PayfoneEligibilityPresenter2 presenter) {
        this.presenter = presenter;
        // A null presenter leaves the current mode as it is.
        if (presenter != null) {
            showLookup(true);
        }
    }

    /** The additional details form. */
    public void setListener(PayfoneEligibilityPresenter listener) {
        this.listener = listener;
        if (listener != null) {
            showLookup(false);
        }
    }

    /**
     * The section key passed to styleCommon, "eligibility" here and "additionalDetails" in
     * applyStyle, picks the config branch under apply > payfone.
     */
    public void bindContent(StyleService styles) {
        styleCommon(styles, "eligibility");
        lastFourInput.setHint(styles.getRef("apply", "payfone", "eligibility", "lastFourSsnHint").getValue());
    }

    public void applyStyle(StyleService styles) {
        styleCommon(styles, "additionalDetails");
        emailInput.setHint(styles.getRef("apply", "payfone", "additionalDetails", "emailHint").getValue());
        dobInput.setHint(styles.getRef("apply", "payfone", "additionalDetails", "dobHint").getValue());
        incomeInput.setHint(styles.getRef("apply", "payfone", "additionalDetails", "incomeHint").getValue());
        styles.getPalette().styleOnBackgroundText(nameText);
    }

    private void styleCommon(StyleService styles, String section) {
        PaletteStyler palette = styles.getPalette();
        palette.setPageBackground(this);
        styles.getRef("apply", "payfone", section, "title").applyBaseStyle(titleText);
        styles.getRef("apply", "payfone", section, "description").applyBaseStyle(descriptionText);
        styles.getRef("apply", "payfone", section, "continueButton").applyButtonPrimary(continueButton);
        palette.setTextColorByKey(errorText, "error");
    }

    /**
     * Shows the pre-filled entries; an email the lookup gave is kept and not asked again.
     */
    public void setFormData(FormData data) {
        // The view keeps a FormData built with FormData's copy constructor, or an empty one for
        // null, and onContinue starts from this.
        formData = data != null ? new FormData(data) : new FormData();
        // trim removes the joining space when one name is empty, so a first name of "Jo" with an
        // empty last name shows "Jo".
        nameText.setText(String.format("%s %s", formData.getFirstName(), formData.getLastName()).trim());
        emailInput.setText(formData.getEmailAddress());
        // The email field shows only when the lookup gave no email; a hidden field is skipped in
        // onContinue.
        emailInput.setVisibility(TextUtils.isEmpty(formData.getEmailAddress()) ? VISIBLE : GONE);
        dobInput.setText(formData.getDob());
        incomeInput.setText(formData.getAnnualNetIncome());
    }

    /**
     * The lookup needs exactly four digits; the details need every field shown.
     */
    public void onContinue() {
        errorText.setVisibility(GONE);
        // The branch depends on whether a listener is set, not on which group is visible.
        if (listener == null) {
            String entry = lastFourInput.getText().toString().trim();
            // "123" fails the length test and "12a4" fails the digit test.
            if (entry.length() != 4 || !TextUtils.isDigitsOnly(entry)) {
                showError(lastFourInput);
                return;
            }
            if (presenter != null) {
                presenter.onContinueTapped(entry);
            }
            return;
        }
        String email = emailInput.getText().toString().trim();
        String dob = dobInput.getText().toString().trim();
        String income = incomeInput.getText().toString().trim();
        if (emailInput.getVisibility() == VISIBLE
                && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(emailInput);
            return;
        }
        if (TextUtils.isEmpty(dob)) {
            showError(dobInput);
            return;
        }
        // Income must be digits only, so "50000" passes and "50,000" fails.
        if (TextUtils.isEmpty(income) || !TextUtils.isDigitsOnly(income)) {
            showError(incomeInput);
            return;
        }
        // Starting from the stored form data carries the pre-filled name and any email from the
        // lookup into saveForm.
        FormData entries = formData != null ? new FormData(formData) : new FormData();
        // A kept email is not overwritten; only an email the user was asked for is written.
        if (emailInput.getVisibility() == VISIBLE) {
            entries.setEmailAddress(email);
        }
        entries.setDob(dob);
        entries.setAnnualNetIncome(income);
        listener.saveForm(entries);
    }

    private void showError(EditText field) {
        errorText.setVisibility(VISIBLE);
        // The message is built from the field's hint, so it depends on the hints set in
        // bindContent or applyStyle.
        errorText.setText(getContext().getString(R.string.sypi_apply_field_invalid, field.getHint()));
        field.requestFocus();
    }
}
