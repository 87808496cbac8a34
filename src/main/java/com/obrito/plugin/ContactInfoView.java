/*
 * Edits a user's email and three phone numbers against a UserProfile, handing save and cancel to a
 * ContactInfoPresenter. bind fills the fields and installs validators, and only then attaches a
 * watcher. From there every edit recomputes whether Save is allowed: the form must differ from the
 * profile and pass validation. On save the form is written into the profile with phones reduced to
 * digits and the non-contact fields blanked, and the presenter sends it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.UserProfile;
import com.obrito.plugin.widget.edittext.SyfEditText;

/**
 * Contact information editor: email and mobile, home and work phones. Save is enabled only while a
 * field differs from the profile and every filled field is valid; empty fields are allowed.
 */
public class ContactInfoView extends LinearLayout {

    public static final String EMAIL_REGEX = "^$|^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";
    /**
     * An empty string, or ten digits with optional parentheses around the first three and one
     * optional '-', '.' or space between groups: "(555) 123-4567" passes, "555-1234" fails.
     */
    public static final String PHONE_REGEX = "^$|^\\(?\\d{3}\\)?[-. ]?\\d{3}[-. ]?\\d{4}$";

    public ContactInfoPresenter presenter;
    public UserProfile profile;
    public TextView headerView;
    public SyfEditText emailInput;
    public SyfEditText mobileInput;
    public SyfEditText homeInput;
    public SyfEditText workInput;
    public AppCompatButton saveButton;
    public AppCompatButton cancelButton;

    public final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any keystroke in any of the four fields re-evaluates Save.
            updateSaveButton();
        }
    };

    public ContactInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.sypi_edit_profile_contact, this, true);
        headerView = findViewById(R.id.tvHeader);
        emailInput = findViewById(R.id.etEmail);
        mobileInput = findViewById(R.id.etMobilePhone);
        homeInput = findViewById(R.id.etHomePhone);
        workInput = findViewById(R.id.etWorkPhone);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        saveButton.setOnClickListener(v -> {
            if (presenter != null) {
                // The profile is updated before saveProfile, so the presenter works with the typed
                // values.
                updateProfile();
                presenter.saveProfile();
            }
        });
        cancelButton.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.cancelEdit();
            }
        });
        // Save stays disabled until bind has a profile to compare against.
        saveButton.setEnabled(false);
    }

    public void setPresenter(ContactInfoPresenter presenter) {
        this.presenter = presenter;
    }

    public void bind(StyleService strings, UserProfile profile) {
        this.profile = profile;
        strings.getRef("profile", "contactInfo", "instructionsLabel").applyText(headerView);
        strings.getRef("profile", "contactInfo", "emailPlaceholder").applyEditStyle(emailInput);
        strings.getRef("profile", "contactInfo", "mobilePhonePlaceholder").applyEditStyle(mobileInput);
        strings.getRef("profile", "contactInfo", "homePhonePlaceholder").applyEditStyle(homeInput);
        strings.getRef("profile", "contactInfo", "workPhonePlaceholder").applyEditStyle(workInput);
        strings.getRef("profile", "contactInfo", "saveButton").applyPrimaryStyle(saveButton);
        strings.getRef("profile", "contactInfo", "cancelButton").applyButtonSecondary(cancelButton);

        String emailError = strings.getRef("profile", "contactInfo", "emailError").getValue();
        String phoneError = strings.getRef("profile", "contactInfo", "phoneError").getValue();
        emailInput.createValidator("", emailError, EMAIL_REGEX);
        mobileInput.createValidator("", phoneError, PHONE_REGEX);
        homeInput.createValidator("", phoneError, PHONE_REGEX);
        workInput.createValidator("", phoneError, PHONE_REGEX);

        emailInput.setText(profile.getEmail());
        mobileInput.setText(profile.getMobilePhone());
        homeInput.setText(profile.getHomePhone());
        workInput.setText(profile.getWorkPhone());

        // Attached after the fields are filled, so filling them does not count as an edit.
        for (SyfEditText input : inputs()) {
            input.addTextWatcher(watcher);
            // Focus changes report an analytics label to the presenter, but only when the field
            // gains focus.
            input.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus && presenter != null) {
                    presenter.trackAction(focusLabel(v));
                }
            });
        }
        // Right after filling, the fields match the profile, so this leaves Save disabled.
        updateSaveButton();
    }

    public final SyfEditText[] inputs() {
        return new SyfEditText[]{emailInput, mobileInput, homeInput, workInput};
    }

    public final String focusLabel(View v) {
        // The view passed in is checked first; a view that is none of the first three maps to "tap
        // work phone".
        if (v == emailInput || emailInput.hasFocus()) return "tap email";
        if (v == mobileInput || mobileInput.hasFocus()) return "tap mobile phone";
        if (v == homeInput || homeInput.hasFocus()) return "tap home phone";
        return "tap work phone";
    }

    public static String digits(String phone) {
        // This drops every non-digit: "(555) 123-4567" becomes "5551234567".
        return phone.replaceAll("\\D", "");
    }

    public final boolean hasChanges() {
        // The email is compared trimmed but case-sensitive, while phones are compared by digits
        // only. So retyping "5551234567" as "555-123-4567" is not a change. With no profile the
        // result is false.
        return profile != null && (!emailInput.getTextAsString().trim().equals(profile.getEmail())
                || !digits(mobileInput.getTextAsString()).equals(digits(profile.getMobilePhone()))
                || !digits(homeInput.getTextAsString()).equals(digits(profile.getHomePhone()))
                || !digits(workInput.getTextAsString()).equals(digits(profile.getWorkPhone())));
    }

    public final boolean isFormValid() {
        for (SyfEditText input : inputs()) {
            // Empty fields pass, since both patterns accept the empty string.
            if (!input.isValid()) {
                return false;
            }
        }
        return true;
    }

    public void updateSaveButton() {
        saveButton.setEnabled(hasChanges() && isFormValid());
    }

    /**
     * Copies the form into the profile and blanks the other fields, so the request carries the
     * contact fields only.
     */
    public final void updateProfile() {
        profile.setEmail(emailInput.getTextAsString().trim());
        // Phones are stored as bare digits, matching the form hasChanges compares in.
        profile.setMobilePhone(digits(mobileInput.getTextAsString()));
        profile.setHomePhone(digits(homeInput.getTextAsString()));
        profile.setWorkPhone(digits(workInput.getTextAsString()));
        profile.setFirstName("");
        profile.setLastName("");
        profile.setAddress1("");
        profile.setAddress2("");
        profile.setCity("");
        profile.setState("");
        profile.setZipCode("");
        profile.setIncome(0);
        // Save is disabled while the request is in flight, so a second tap cannot send it again.
        saveButton.setEnabled(false);
    }

    public void hideKeyboard() {
        // Focus is cleared as well, so no field keeps the cursor after the keyboard closes.
        AppUtils.hideKeyboardFrom(this);
        for (SyfEditText input : inputs()) {
            input.clearFocus();
        }
    }

    /**
     * The saved values are now the profile's, so save stays off until the next edit.
     */
    public void onSaveSucceeded() {
        updateSaveButton();
    }

    public void onSaveFailed() {
        // After updateProfile the profile already holds the typed values, so hasChanges would be
        // false. Only validity is checked here, so the user can retry.
        saveButton.setEnabled(isFormValid());
    }
}
