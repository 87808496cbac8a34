package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import java.util.List;

/**
 * The profile form of a registration as {@link RegistrationPresenter} drives it: the
 * {@link RegistrationProfileView} form (user ID, password twice, email), its entered values kept
 * across re-creation, and for the expedited registration after an approval the applicant's name,
 * the profile fields the approval already holds and the approval's message.
 */
public class RegistrationView extends RegistrationProfileView {

    public ApplyPreFillData preFillData;

    public RegistrationView(Context context) {
        super(context);
    }

    public ProfileData getProfileData() {
        return buildProfileData();
    }

    /**
     * Puts back values from an earlier view; null leaves the form empty.
     */
    public void setProfileData(ProfileData profileData) {
        populate(profileData);
    }

    /**
     * Texts, rules and steps of the form; null steps hide the step indicator (expedited path).
     */
    public void bind(StyleService style, List steps) {
        applyStyle(style, steps);
    }

    /**
     * The applicant of an approved application: greeted by first name in the header line.
     */
    public void setPreFillData(ApplyPreFillData data) {
        preFillData = data;
        if (data != null && !TextUtils.isEmpty(data.getFirstName())) {
            headerLabelView.setText(getContext().getString(R.string.sypi_register_welcome, data.getFirstName()));
            headerLabelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Profile values the approval already holds: an email address among them is filled in and
     * locked, since the account is registered with the email given when applying.
     */
    public void setFields(List fields) {
        if (fields == null) {
            return;
        }
        for (Object field : fields) {
            String value = field == null ? "" : String.valueOf(field).trim();
            if (!value.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                lockEmail(value, false);
                return;
            }
        }
    }

    /**
     * Shows the approval's message under the title.
     */
    public void showMessage(String message, Object style) {
        headerLabelView.setText(message);
        headerLabelView.setVisibility(View.VISIBLE);
    }
}
