/*
 * Inflates the applicant form and sets its length filters and keyboard types. Its switches, radio
 * group, links and continue button are wired to protected on* hooks, which forward to
 * ApplyProfileController unless a subclass overrides them. setFormData writes a FormData into the
 * widgets while the binding flag mutes their listeners, and it applies the data's read-only flags.
 * getFormData reads the trimmed entries back onto a copy of that data. Continue runs validate,
 * which checks the fields in a fixed order and stops at the first one that fails.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import java.util.Locale;

/**
 * The applicant's profile form: name, address, phone, email, date of birth, SSN and yearly income,
 * with the legal links and a continue button. Continue first checks every entry: an empty required
 * field, a malformed one or an SSN that is not nine digits is marked and nothing is sent.
 * This is the form of the prequal profile step (ApplyProfileController); ProfileApplyView is the
 * same form for the apply flow.
 */
public class ApplyProfileView extends NestedScrollView {

    public ApplyProfileController controller;
    /**
     * getFormData starts from FormData's copy constructor on this object and then overwrites each
     * field the widgets hold.
     */
    public FormData formData = new FormData();

    public TextView titleText, messageText, errorText, termsLink, privacyLink, usageLink, consentLink;
    public EditText firstNameInput, lastNameInput, address1Input, address2Input, cityInput, stateInput,
            zipInput, phoneInput, emailInput, emailConfirmInput, dobInput, ssnInput, incomeInput,
            memberNumberInput;
    public SwitchCompat mobileSwitch, hearingSwitch;
    public RadioGroup statementGroup;
    public View statementOptions;
    public AppCompatButton continueButton;
    public boolean membershipEnabled;
    /** True while setFormData fills the form, so its changes are not reported as taps. */
    public boolean binding;

    public ApplyProfileView(Context context) {
        super(context);
        setFillViewport(true);
        LayoutInflater.from(context).inflate(R.layout.sypi_apply_profile_view, this, true);
        titleText = findViewById(R.id.tvProfileTitle);
        messageText = findViewById(R.id.tvProfileMessage);
        errorText = findViewById(R.id.tvProfileError);
        firstNameInput = findViewById(R.id.etFirstName);
        lastNameInput = findViewById(R.id.etLastName);
        address1Input = findViewById(R.id.etAddress1);
        address2Input = findViewById(R.id.etAddress2);
        cityInput = findViewById(R.id.etCity);
        stateInput = findViewById(R.id.etState);
        zipInput = findViewById(R.id.etZipCode);
        phoneInput = findViewById(R.id.etPhone);
        mobileSwitch = findViewById(R.id.swMobilePhone);
        emailInput = findViewById(R.id.etEmailAddr);
        emailConfirmInput = findViewById(R.id.etEmailConfirm);
        dobInput = findViewById(R.id.etDob);
        ssnInput = findViewById(R.id.etSsn);
        incomeInput = findViewById(R.id.etIncome);
        memberNumberInput = findViewById(R.id.etMemberNumber);
        hearingSwitch = findViewById(R.id.swHearing);
        statementOptions = findViewById(R.id.statementOptions);
        statementGroup = findViewById(R.id.rgStatementOptions);
        termsLink = findViewById(R.id.tvTermsLink);
        privacyLink = findViewById(R.id.tvPrivacyLink);
        usageLink = findViewById(R.id.tvUsageAgreementLink);
        consentLink = findViewById(R.id.tvElectronicConsent);
        continueButton = findViewById(R.id.btnContinue);

        // The filters cap lengths and force capitals while typing, but they do not enforce a full
        // pattern. A zip of "3030" gets through the filter and is rejected later by validate.
        stateInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2), new InputFilter.AllCaps()});
        zipInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        ssnInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        zipInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Numeric keypad with the digits masked as they are typed.
        ssnInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        incomeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // setFormData calls setChecked while binding is true, so only real user toggles reach the
        // controller.
        mobileSwitch.setOnCheckedChangeListener((b, checked) -> {
            if (!binding) onMobileToggled(checked);
        });
        hearingSwitch.setOnCheckedChangeListener((b, checked) -> {
            if (!binding) onHearingToggled(checked);
        });
        statementGroup.setOnCheckedChangeListener((g, id) -> {
            // clearCheck reports id -1, which is ignored so that clearing the choice is not sent
            // as a choice.
            if (!binding && id != -1) onStatementChanged(id == R.id.rbElectronic);
        });
        termsLink.setOnClickListener(v -> onTermsClicked());
        privacyLink.setOnClickListener(v -> onPrivacyClicked());
        usageLink.setOnClickListener(v -> onUsageClicked());
        consentLink.setOnClickListener(v -> onConsentClicked());
        // validate shows its own error, so onContinue runs only when every check has passed.
        continueButton.setOnClickListener(v -> {
            if (validate()) {
                onContinue();
            }
        });
    }

    // Where the form's events go; ProfileApplyView sends them to its own presenter.

    protected void onContinue() {
        if (controller != null) controller.onContinueClicked();
    }

    protected void onTermsClicked() {
        if (controller != null) controller.onTermsClicked();
    }

    protected void onPrivacyClicked() {
        if (controller != null) controller.onPrivacyClicked();
    }

    protected void onUsageClicked() {
        if (controller != null) controller.onUsageAgreementClicked();
    }

    protected void onConsentClicked() {
        if (controller != null) controller.onElectronicConsentClicked();
    }

    protected void onMobileToggled(boolean checked) {
        if (controller != null) controller.onMobilePhoneToggled(checked);
    }

    protected void onHearingToggled(boolean checked) {
        if (controller != null) controller.onHearingToggled(checked);
    }

    protected void onStatementChanged(boolean electronic) {
        if (controller != null) controller.onStatementPreferenceChanged(electronic);
    }

    public void setController(ApplyProfileController controller) {
        this.controller = controller;
    }

    /**
     * Texts and colours of the form; showStatementOptions shows the paperless choice.
     */
    public void applyStyles(StyleService styles, boolean showStatementOptions) {
        // Every lookup uses the "apply"/"profile" section. Field hints come through hint(), and
        // those hints also name the field in validation messages.
        PaletteStyler palette = styles.getPalette();
        palette.setPageBackground(this);
        styles.getRef("apply", "profile", "title").applyBaseStyle(titleText);
        styles.getRef("apply", "profile", "continueButton").applyButtonPrimary(continueButton);
        hint(styles, firstNameInput, "firstName");
        hint(styles, lastNameInput, "lastName");
        hint(styles, address1Input, "address1");
        hint(styles, address2Input, "address2");
        hint(styles, cityInput, "city");
        hint(styles, stateInput, "state");
        hint(styles, zipInput, "zipCode");
        hint(styles, phoneInput, "phone");
        hint(styles, emailInput, "email");
        hint(styles, emailConfirmInput, "emailConfirmation");
        hint(styles, dobInput, "dob");
        hint(styles, ssnInput, "ssn");
        hint(styles, incomeInput, "income");
        hint(styles, memberNumberInput, "memberNumber");
        styles.getRef("apply", "profile", "mobilePhoneToggle").setTextAndDescription(mobileSwitch);
        styles.getRef("apply", "profile", "hearingToggle").setTextAndDescription(hearingSwitch);
        styles.getRef("apply", "profile", "termsLinkText").setTextAndDescription(termsLink);
        styles.getRef("apply", "profile", "privacyLinkText").setTextAndDescription(privacyLink);
        styles.getRef("apply", "profile", "usageAgreementLinkText").setTextAndDescription(usageLink);
        styles.getRef("apply", "profile", "electronicConsentLinkText").setTextAndDescription(consentLink);
        for (TextView link : new TextView[]{termsLink, privacyLink, usageLink, consentLink}) {
            palette.styleLinkText(link);
        }
        palette.styleSwitch(mobileSwitch);
        palette.styleSwitch(hearingSwitch);
        palette.setTextColorByKey(errorText, "error");
        // The paperless choice and the electronic-consent link are shown or hidden together.
        statementOptions.setVisibility(showStatementOptions ? VISIBLE : GONE);
        consentLink.setVisibility(showStatementOptions ? VISIBLE : GONE);
    }

    /**
     * With the membership field enabled, the member number is asked and the email is confirmed
     * by typing it again.
     */
    public void applyStylesPrefilled(StyleService styles, boolean membershipEnabled) {
        // Stores the flag and shows or hides the member-number field. The member number is not
        // part of validate's required list.
        this.membershipEnabled = membershipEnabled;
        memberNumberInput.setVisibility(membershipEnabled ? VISIBLE : GONE);
    }

    private static void hint(StyleService styles, EditText input, String key) {
        // The hint text is also what fail puts into the error message as the field's name.
        input.setHint(styles.getRef("apply", "profile", key).getValue());
    }

    public void setFormData(FormData data) {
        // null is replaced by a fresh FormData, so the reads below always have an object to read
        // from.
        formData = data != null ? data : new FormData();
        // Every listener returns early while this flag is true. It is raised before the first
        // widget change and lowered only after the last.
        binding = true;
        firstNameInput.setText(formData.getFirstName());
        lastNameInput.setText(formData.getLastName());
        address1Input.setText(formData.getAddress1());
        address2Input.setText(formData.getAddress2());
        cityInput.setText(formData.getCity());
        stateInput.setText(formData.getState());
        zipInput.setText(formData.getZipCode());
        phoneInput.setText(formData.getPrimaryPhone());
        mobileSwitch.setChecked(formData.isMobilePhone());
        emailInput.setText(formData.getEmailAddress());
        emailConfirmInput.setText(formData.getEmailConfirmation());
        dobInput.setText(formData.getDob());
        ssnInput.setText(formData.getSsn());
        incomeInput.setText(formData.getAnnualNetIncome());
        memberNumberInput.setText(formData.getMemberNumber());
        // A null preference clears the radio group; otherwise the matching option is checked.
        Boolean paperless = formData.isPaperless();
        if (paperless == null) {
            statementGroup.clearCheck();
        } else {
            statementGroup.check(paperless ? R.id.rbElectronic : R.id.rbPaper);
        }
        // fieldsReadOnly locks the name, address and phone fields. The switches, email, date of
        // birth, SSN and income stay editable.
        boolean fieldsLocked = formData.fieldsReadOnly;
        for (EditText input : new EditText[]{firstNameInput, lastNameInput, address1Input, address2Input,
                cityInput, stateInput, zipInput, phoneInput}) {
            input.setEnabled(!fieldsLocked);
        }
        emailInput.setEnabled(!formData.emailReadOnly);
        // When the email is read-only, the confirmation field is hidden, and validate then skips
        // it because it compares only a visible confirmation.
        emailConfirmInput.setVisibility(formData.emailReadOnly ? GONE : VISIBLE);
        binding = false;
    }

    /**
     * The entries as typed, on a copy of the data the form was given.
     */
    public FormData getFormData() {
        FormData data = new FormData(formData);
        data.setFirstName(text(firstNameInput));
        data.setLastName(text(lastNameInput));
        data.setAddress1(text(address1Input));
        data.setAddress2(text(address2Input));
        data.setCity(text(cityInput));
        // Uppercased with Locale.US so that the result does not depend on the device locale.
        data.setState(text(stateInput).toUpperCase(Locale.US));
        data.setZipCode(text(zipInput));
        // Stored as digits only, so "(404) 555-0100" becomes "4045550100".
        data.setPrimaryPhone(digits(text(phoneInput)));
        data.setIsMobilePhone(mobileSwitch.isChecked());
        data.setEmailAddress(text(emailInput));
        data.setEmailConfirmation(text(emailConfirmInput));
        data.setDob(text(dobInput));
        data.setSsn(text(ssnInput));
        data.setAnnualNetIncome(text(incomeInput));
        data.setMemberNumber(text(memberNumberInput));
        // When no option is checked (-1), paperless keeps whatever value the copied data had.
        int statement = statementGroup.getCheckedRadioButtonId();
        if (statement == R.id.rbElectronic || statement == R.id.rbPaper) {
            data.setPaperless(statement == R.id.rbElectronic);
        }
        return data;
    }

    private static String digits(String value) {
        // \D matches any non-digit, so every separator, space and sign is removed.
        return value.replaceAll("\\D", "");
    }

    private static String text(EditText input) {
        // Trimmed, so an entry of only spaces counts as empty in validate.
        return input.getText().toString().trim();
    }

    /**
     * Marks the first entry that is missing or malformed; true when every entry is fine.
     */
    public boolean validate() {
        // Hides the shared error line first, so a run that passes leaves no message in it.
        errorText.setVisibility(GONE);
        EditText[] required = {firstNameInput, lastNameInput, address1Input, cityInput, stateInput,
                zipInput, phoneInput, emailInput, dobInput, ssnInput, incomeInput};
        // Hidden fields are skipped. address2 and the member number are not in this list, so they
        // may stay empty.
        for (EditText input : required) {
            if (input.getVisibility() == VISIBLE && TextUtils.isEmpty(text(input))) {
                return fail(input, R.string.sypi_apply_field_required);
            }
        }
        // The pattern checks run only after the required loop has passed, and in this order. "G1",
        // for example, fails here as invalid.
        if (!text(stateInput).matches("[A-Za-z]{2}")) {
            return fail(stateInput, R.string.sypi_apply_field_invalid);
        }
        if (!text(zipInput).matches("\\d{5}")) {
            return fail(zipInput, R.string.sypi_apply_field_invalid);
        }
        // Digits are counted after stripping, so "404-555-0100" passes with 10 digits, while "+1
        // 404 555 0100" has 11 and fails.
        if (digits(text(phoneInput)).length() != 10) {
            return fail(phoneInput, R.string.sypi_apply_field_invalid);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(text(emailInput)).matches()) {
            return fail(emailInput, R.string.sypi_apply_field_invalid);
        }
        // The confirmation is compared only when it is visible and non-empty, ignoring case, so an
        // empty confirmation passes.
        if (emailConfirmInput.getVisibility() == VISIBLE && !TextUtils.isEmpty(text(emailConfirmInput))
                && !text(emailConfirmInput).equalsIgnoreCase(text(emailInput))) {
            return fail(emailConfirmInput, R.string.sypi_apply_field_invalid);
        }
        // Exactly nine digits are required. "12345678" fails here with the SSN-specific message
        // instead of the generic one.
        if (!text(ssnInput).matches("\\d{9}")) {
            return fail(ssnInput, R.string.sypi_apply_ssn_invalid);
        }
        // Whole digits only: "50000" passes, while "50,000" or "50000.00" fails.
        if (!text(incomeInput).matches("\\d+")) {
            return fail(incomeInput, R.string.sypi_apply_field_invalid);
        }
        return true;
    }

    /**
     * Formats the message with the field's hint and shows it both on the field and in errorText,
     * then moves focus to the field. It returns false so that validate can return its result
     * directly.
     */
    private boolean fail(EditText input, int messageId) {
        String message = getContext().getString(messageId, input.getHint());
        input.setError(message);
        errorText.setText(message);
        errorText.setVisibility(VISIBLE);
        input.requestFocus();
        return false;
    }
}
