/*
 * Builds the account profile step of registration. It collects a username, a password, a repeated
 * password and an email, shows the card being registered, and passes taps to a
 * RegistrationPresenter. The constructor inflates the layout and wires the cancel and register
 * buttons. Validators, input lengths, labels and the consent link exist only after applyStyle,
 * which creates each field's rules from style refs and config values. After that, each field
 * change re-runs isFormValid to enable the register button, and password changes also re-check the
 * repeat field. buildProfileData and populate copy the four values to and from a ProfileData.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.model.SypiBanner;
import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.FieldValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

public class RegistrationProfileView extends ConstraintLayout {

    public StepProgressGroup stepProgressGroup;
    public TextView headerView;
    public TextView headerLabelView;
    public ImageView cardImageView;
    public TextView productNameView;
    public TextView productLast4View;
    public SyfEditText usernameInput;
    public SyfEditText passwordInput;
    public SyfEditText rePasswordInput;
    public SyfEditText emailInput;
    public TextView consentView;
    public AppCompatButton cancelButton;
    public AppCompatButton registerButton;
    /**
     * Zero until applyStyle stores the palette's surface color. setCardImage paints the card area
     * with it.
     */
    public int cardBackgroundColor;

    /**
     * Optional: the click handlers and consentSpan all skip their work while it is null.
     */
    public RegistrationPresenter presenter;

    public RegistrationProfileView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Reads the current text of the four fields into a new ProfileData, for example so they can be
     * restored later with populate.
     */
    public ProfileData buildProfileData() {
        ProfileData profile = new ProfileData();
        profile.setUsername(usernameInput.getText().toString());
        profile.setPassword(passwordInput.getText().toString());
        profile.setRePassword(rePasswordInput.getEditText().getText().toString());
        profile.setEmail(emailInput.getEditText().getText().toString());
        return profile;
    }

    /**
     * setListeners runs last because it reads the buttons and inputs bound just above.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_registration_create_profile, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stepProgressGroup = findViewById(R.id.stepProgressGroup);
        headerView = findViewById(R.id.header);
        headerLabelView = findViewById(R.id.headerLabel);
        cardImageView = findViewById(R.id.cardImage);
        productNameView = findViewById(R.id.productName);
        productLast4View = findViewById(R.id.productLast4);
        usernameInput = findViewById(R.id.useridInputLayout);
        passwordInput = findViewById(R.id.passwordInputLayout);
        rePasswordInput = findViewById(R.id.rePasswordInputLayout);
        emailInput = findViewById(R.id.emailInputLayout);
        consentView = findViewById(R.id.consentToEComm);
        cancelButton = findViewById(R.id.cancelButton);
        registerButton = findViewById(R.id.registerButton);

        setListeners();
    }

    public final void setListeners() {
        cancelButton.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.trackSubmitTap("cancel");
                presenter.trackCancel();
            }
        });

        // The presenter only hears about a continue tap when the form passes isFormValid, so taps
        // on an invalid form do nothing.
        registerButton.setOnClickListener(v -> {
            if (presenter != null && isFormValid()) {
                presenter.trackSubmitTap("continue");
                presenter.submitProfile();
            }
        });

        // Re-runs the repeat field's match check when the password changes, so a mismatch error
        // updates without editing the repeat field. For example, both fields hold "abc1", then the
        // password becomes "abc12": the repeat validator refreshes. It stays quiet while either
        // field is empty.
        final SimpleTextWatcher rePasswordWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(rePasswordInput.getText())) {
                    rePasswordInput.getValidator().refreshState();
                }
            }
        };
        passwordInput.addTextWatcher(rePasswordWatcher);
    }

    public void setPresenter(RegistrationPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * A null steps list hides the progress indicator instead of drawing it. Lengths and validators
     * all come from the "validation" config, so applyStyle must run before the form can validate.
     */
    public void applyStyle(StyleService style, List steps) {
        if (steps != null) {
            stepProgressGroup.setSteps(style, steps, 2);
        } else {
            stepProgressGroup.setVisibility(GONE);
        }
        style.getRef("userRegistration", "profile", "title").applyText(headerView);
        style.getRef("userRegistration", "profile", "subTitle").applyText(headerLabelView);
        style.getRef("userRegistration", "profile", "usernamePlaceholder").setHintAndDescription(usernameInput);
        style.getRef("userRegistration", "profile", "passwordPlaceholder").setHintAndDescription(passwordInput);
        style.getRef("userRegistration", "profile", "passwordReenterPlaceholder").setHintAndDescription(rePasswordInput);
        style.getRef("userRegistration", "profile", "emailPlaceholder").setHintAndDescription(emailInput);
        style.getRef("userRegistration", "profile", "cancelButton").applyButtonSecondary(cancelButton);
        style.getRef("userRegistration", "profile", "continueButton").applyButtonPrimary(registerButton);
        style.getPalette().styleOnSurfaceText(productNameView);
        style.getPalette().styleOnSurfaceText(productLast4View);
        cardBackgroundColor = style.getPalette().surfaceColor();

        usernameInput.setInputLength(style.getConfigReader().getInt("validation", "username", "maxCharacters"));
        emailInput.setInputLength(style.getConfigReader().getInt("validation", "email", "maxCharacters"));
        usernameInput.createValidator(
            style.getRef("userRegistration", "profile", "usernameDescription").getValue(),
            style.getRef("userRegistration", "profile", "usernameError").getValue(),
            style.getConfigReader().getString("validation", "username", "regex")
        );
        passwordInput.createValidator(
            style.getRef("userRegistration", "profile", "passwordDescription").getValue(),
            style.getRef("userRegistration", "profile", "passwordError").getValue(),
            style.getConfigReader().getString("validation", "password", "regex")
        );

        // The repeat field gets no regex. It uses an empty validator that only checks equality
        // with passwordInput and shows the reenter error text.
        final FieldValidator rePasswordValidator = rePasswordInput.createEmptyValidator();
        rePasswordValidator.setErrorText(style.getRef("userRegistration", "profile", "passwordReenterError").getValue());
        rePasswordValidator.setMatchField(passwordInput);

        emailInput.createValidator(
            style.getRef("userRegistration", "profile", "emailDescription").getValue(),
            style.getRef("userRegistration", "profile", "emailError").getValue(),
            style.getConfigReader().getString("validation", "email", "regex")
        );

        // Both password fields share the same limit, so any password that fits can also be
        // repeated in full.
        final int passwordMaxLength = style.getConfigReader().getInt("validation", "password", "maxCharacters");
        passwordInput.setInputLength(passwordMaxLength);
        rePasswordInput.setInputLength(passwordMaxLength);

        // One watcher serves all four fields, so every edit re-checks the whole form.
        usernameInput.addTextWatcher(textWatcher);
        passwordInput.addTextWatcher(textWatcher);
        rePasswordInput.addTextWatcher(textWatcher);
        emailInput.addTextWatcher(textWatcher);

        applyConsentText(style);
    }

    public void applyConsentText(StyleService style) {
        final FormRef binding = style.getRef("userRegistration", "profile", "consent");
        final String consentText = binding.getValue();
        final String linkText = "consent to electronic communications";
        int startLink = ViewUtils.indexOfNth(consentText, linkText, 1);
        int endLink = startLink + linkText.length();
        // The text must be applied before the span, because the span is set over the view's
        // current text.
        binding.applyText(consentView);

        StyleService.applyClickableSpan(consentView, startLink, endLink, style.getPalette().linkColor(), consentSpan);

        // Adds " link" after the phrase in the spoken description, so screen readers announce it
        // as a link.
        final String accessibleLabel = consentText.replaceFirst(linkText, linkText + " link");
        consentView.setContentDescription(accessibleLabel);
    }

    /**
     * Keeps the register button's enabled state in step with isFormValid after each keystroke in
     * any field.
     */
    public final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            registerButton.setEnabled(isFormValid());
        }
    };

    /**
     * Tapping the phrase only reports a tracking event, and updateDrawState removes the underline
     * so the link is marked only by linkColor.
     */
    public final ClickableSpan consentSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (presenter != null) presenter.trackConsent();
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    /**
     * Checks the fields in order and stops at the first invalid one.
     */
    public final boolean isFormValid() {
        return usernameInput.isValid() && passwordInput.isValid() && rePasswordInput.isValid() && emailInput.isValid();
    }

    /**
     * A null profile leaves the fields unchanged.
     */
    public void populate(ProfileData profile) {
        if (profile == null) return;
        usernameInput.setText(profile.getUsername());
        passwordInput.setText(profile.getPassword());
        rePasswordInput.getEditText().setText(profile.getRePassword());
        emailInput.getEditText().setText(profile.getEmail());
    }

    /**
     * Fills and disables the email field, dims it to half opacity and clears any error. The helper
     * text turns light gray in high contrast and black otherwise.
     */
    public void lockEmail(String email, boolean highContrast) {
        emailInput.setText(email);
        emailInput.setEnabled(false);
        emailInput.setAlpha(0.5F);
        emailInput.setError(null);
        int color = highContrast ? Color.LTGRAY : Color.BLACK;
        emailInput.setHelperTextColor(ColorStateList.valueOf(color));
    }

    public static class ProfileData {
        public String username;
        public String password;
        public String rePassword;
        public String email;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getRePassword() {
            return rePassword;
        }

        public String getEmail() {
            return email;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setRePassword(String rePassword) {
            this.rePassword = rePassword;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /***
     * Populate the card image view with the supplied banner data
     * @param banner the banner data to use to set the image
     */
    public void setCardImage(SypiBanner banner) {
        // The image view is made visible even when the banner is null or has no URL. In that case
        // only the background color changes.
        cardImageView.setVisibility(View.VISIBLE);
        findViewById(R.id.cardImageLayout).setBackgroundColor(cardBackgroundColor);
        // try to load the image with placeholder
        if (banner != null && !TextUtils.isEmpty(banner.getImageUrl())) {
            ImageLoader.loadWithPlaceholder(
                banner.getImageUrl(),
                cardImageView,
                R.drawable.sypi_ic_loading_card
            );
        }
    }

    /***
     * Set the product name label to the supplied value and make visible, unless empty
     * @param value the value to use to populate the label
     */
    public void setProductName(String value) {
        setVisibleText(productNameView, value);
    }

    /***
     * Set text and make field visible - does nothing if the supplied value is empty
     * @param view the TextView whose visibility to toggle and text to set
     * @param value the text value to set
     */
    public final void setVisibleText(TextView view, String value) {
        if (TextUtils.isEmpty(value)) return;
        view.setVisibility(View.VISIBLE);
        view.setText(value);
    }
}
