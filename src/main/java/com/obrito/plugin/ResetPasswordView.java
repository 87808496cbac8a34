/*
 * Inflates the new-password layout into itself, and one TextWatcher on both fields reruns
 * updateSaveButton after every edit. bind fills texts, step labels and the password rule from a
 * StyleService; until it runs, passwordRule is null and any non-empty matching pair enables Save.
 * onSaveClicked repeats the checks and, when both pass, calls submitNewPassword on the presenter
 * given through setPresenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrito.plugin.widget.StepProgressGroup;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * New-password screen of the password reset: the password typed twice. Save is enabled only when
 * the password follows the configured rule ("validation" / "password" / "regex") and both entries
 * are the same; Save and Cancel go to the {@link ResetPasswordStep}.
 */
public class ResetPasswordView extends LinearLayout {

    public ResetPasswordStep presenter;
    public final StepProgressGroup stepProgressGroup;
    public final TextView header;
    public final TextView headerLabel;
    public final EditText passwordInput;
    public final EditText rePasswordInput;
    public final Button saveButton;
    public final Button cancelButton;

    /**
     * Null means no rule; bind sets it from the config.
     */
    public Pattern passwordRule;
    /**
     * Starts as the string resource, and bind replaces it with a non-empty configured
     * passwordError.
     */
    public String passwordError;
    public String mismatchError;

    public final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs for edits in either field, since the same watcher is added to both.
            updateSaveButton();
        }
    };

    public ResetPasswordView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sypi_reset_password, this, true);
        stepProgressGroup = findViewById(R.id.stepProgressGroup);
        header = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        passwordInput = findViewById(R.id.etNewPassword);
        rePasswordInput = findViewById(R.id.etReenterPassword);
        saveButton = findViewById(R.id.btnSavePassword);
        cancelButton = findViewById(R.id.btnCancelReset);
        passwordError = context.getString(R.string.sypi_reset_password_invalid);
        mismatchError = context.getString(R.string.sypi_reset_password_mismatch);

        passwordInput.addTextChangedListener(watcher);
        rePasswordInput.addTextChangedListener(watcher);
        saveButton.setOnClickListener(v -> onSaveClicked());
        cancelButton.setOnClickListener(v -> {
            if (presenter != null) presenter.onCancel();
        });
        // This call comes before bind, so Save starts disabled: both fields are empty and
        // isPasswordValid rejects an empty password.
        updateSaveButton();
    }

    /**
     * Null detaches the view: its buttons then do nothing.
     */
    public void setPresenter(ResetPasswordStep presenter) {
        this.presenter = presenter;
    }

    /**
     * Step labels (the new password is the third step), texts of the flow's "updatePassword"
     * entries, the palette's link colour on Cancel and the password rule of the config.
     */
    public void bind(StyleService style, List steps, String flowName) {
        if (steps == null || steps.isEmpty()) {
            stepProgressGroup.setVisibility(GONE);
        } else {
            stepProgressGroup.bindSteps(style, steps, 2);
        }
        applyText(style, flowName, "title", header);
        applyText(style, flowName, "subTitle", headerLabel);
        applyHint(style, flowName, "passwordPlaceholder", passwordInput);
        applyHint(style, flowName, "passwordReenterPlaceholder", rePasswordInput);
        applyText(style, flowName, "continueButton", saveButton);
        applyText(style, flowName, "cancelButton", cancelButton);
        style.getPalette().styleLinkText(cancelButton);
        String error = style.getRef(flowName, "updatePassword", "passwordError").getValue();
        if (!TextUtils.isEmpty(error)) passwordError = error;
        passwordRule = compile(style.getConfigReader().getString("validation", "password", "regex"));
        // Runs again because the new rule may change whether text already typed is accepted.
        updateSaveButton();
    }

    public static void applyText(StyleService style, String flow, String key, TextView view) {
        String text = style.getRef(flow, "updatePassword", key).getValue();
        // Empty config text keeps the layout's own text, so an absent key does not blank the view.
        if (!TextUtils.isEmpty(text)) view.setText(text);
    }

    public static void applyHint(StyleService style, String flow, String key, TextView view) {
        String text = style.getRef(flow, "updatePassword", key).getValue();
        if (!TextUtils.isEmpty(text)) view.setHint(text);
    }

    /**
     * A missing or broken rule accepts any non-empty password.
     */
    public static Pattern compile(String regex) {
        if (TextUtils.isEmpty(regex)) return null;
        try {
            return Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            return null;
        }
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public boolean isPasswordValid() {
        String password = getPassword();
        if (TextUtils.isEmpty(password)) return false;
        // matches needs the whole password to fit the rule: with the rule \d{4,}, "1234" passes
        // and "1234a" fails.
        return passwordRule == null || passwordRule.matcher(password).matches();
    }

    public boolean doPasswordsMatch() {
        // Plain equals, so case and spaces count: "Abc1" and "abc1" do not match.
        return getPassword().equals(rePasswordInput.getText().toString());
    }

    public boolean isFormValid() {
        return isPasswordValid() && doPasswordsMatch();
    }

    /**
     * Being final, this method cannot be overridden, so the call in the constructor always runs
     * this body.
     */
    public final void updateSaveButton() {
        saveButton.setEnabled(isFormValid());
    }

    /**
     * Refuses a password that breaks the rule or differs from its re-entry, marking the field;
     * otherwise the presenter submits it.
     */
    public void onSaveClicked() {
        // Old errors are cleared first, so a field the user has corrected loses its mark.
        passwordInput.setError(null);
        rePasswordInput.setError(null);
        // The rule is checked before the match, so a tap marks at most one field, and a bad
        // password is reported even when both entries agree.
        if (!isPasswordValid()) {
            passwordInput.setError(passwordError);
            return;
        }
        if (!doPasswordsMatch()) {
            rePasswordInput.setError(mismatchError);
            return;
        }
        // Without a presenter, a valid form passes the checks but nothing is sent.
        if (presenter != null) {
            presenter.submitNewPassword();
        }
    }
}
