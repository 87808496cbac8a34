/*
 * Provides an edit form for a user's annual income that shows the amount as currency while it is
 * typed. After construction, bind must be called with a style service and a profile: it styles the
 * views, sets a validator, prefills the field from the profile income, and then installs the text
 * watcher and focus listener. Each edit reformats the text and recomputes whether save is enabled.
 * Save needs valid input and a nonzero parsed amount that differs from the profile income. On
 * save, saveIncome writes the parsed amount into the profile and blanks its other fields, and then
 * the listener is notified.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.UserProfile;
import com.obrito.plugin.widget.edittext.SyfEditText;

public class AnnualIncomeView extends LinearLayout {

    /**
     * Receives focus, save and cancel callbacks; both click handlers do nothing while it is null.
     */
    public AnnualIncomeStep listener;
    public SyfEditText incomeInput;
    public AppCompatButton saveButton;
    public AppCompatButton cancelButton;
    /**
     * Set by bind; hasChanged reads its income and saveIncome writes into it.
     */
    public UserProfile profile;
    public TextView headerView;
    public TextView disclaimerView;

    public AnnualIncomeView(Context context) {
        this(context, null);
    }

    public AnnualIncomeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnualIncomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AnnualIncomeView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    public final void initViews() {
        // Attaching to this view makes the layout's children its own, which the findViewById
        // lookups below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_edit_profile_income, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        headerView = findViewById(R.id.tvHeader);
        incomeInput = findViewById(R.id.etAnnualNetIncome);
        disclaimerView = findViewById(R.id.tvDisclaimer);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        // The click listener fields already hold their objects here, because field initializers
        // run before the rest of the constructor body.
        saveButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        updateSaveState();
    }

    public void setListener(AnnualIncomeStep listener) {
        this.listener = listener;
    }

    public void disableSave() {
        saveButton.setEnabled(false);
    }

    public void enableSave() {
        saveButton.setEnabled(true);
    }

    public void clearInputFocus() {
        incomeInput.clearFocus();
    }

    public void bind(StyleService strings, UserProfile profile) {
        // Without a style service or palette, nothing is bound, so the profile stays unset and no
        // watcher or focus listener is installed.
        if (strings == null || strings.getPalette() == null) {
            return;
        }

        this.profile = profile;

        strings.getRef("profile", "income", "instructionsLabel").applyBaseStyle(headerView);
        strings.getRef("profile", "income", "incomePlaceholder").applyEditStyle(incomeInput);
        strings.getRef("profile", "income", "saveButton").applyPrimaryStyle(saveButton);
        strings.getRef("profile", "income", "cancelButton").applyButtonTertiary(cancelButton);
        // The pattern accepts any text containing at least one digit, so the default "$0" also
        // passes.
        incomeInput.createValidator("", "This is a required field.", ".*[0-9].*");

        // The regex matches a literal backslash followed by n, so each such pair in the disclosure
        // text becomes a blank line.
        String disclaimer =
                strings.getRef("profile", "income", "disclosure").getValue().replaceAll("\\\\n", "\n\n");
        disclaimerView.setText(disclaimer);
        strings.getPalette().styleOnBackgroundText(disclaimerView);
        disclaimerView.setAlpha(0.6f);

        // An income of 0 counts as unset, so the field is left empty and ensureDefaultValue then
        // fills in "$0".
        if (profile.getIncome() != 0) {
            // formatIncome drops the last three characters, so a result such as "$50,000.00" is
            // shown as "$50,000".
            String timeframeString = formatIncome(profile.getIncome());
            incomeInput.setText(timeframeString);
        }
        ensureDefaultValue();
        // The watcher is added only after the prefill and default text are set, so those setText
        // calls are not reformatted.
        incomeInput.addTextWatcher(incomeWatcher);

        // Notify the listener when the income field gains focus
        incomeInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (listener != null && hasFocus) {
                listener.onIncomeFocused();
            }
        });

    }

    /**
     * Kept in a field so that afterTextChanged can detach and reattach this same instance around
     * its own setText.
     */
    public TextWatcher incomeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // prevent a stack overflow from extra text change events fired off
            // from setting the text here.

            try {
                incomeInput.removeTextWatcher(this);
                String formatted = AppUtils.formatDigitsAsCurrency(s.toString());
                incomeInput.setText(formatted);
                // If formatting produced an empty string, the field falls back to "$0" instead of
                // staying blank.
                ensureDefaultValue();

                // Replacing the whole text would otherwise leave the cursor away from the end of
                // the newly typed digits.
                incomeInput.setSelection(incomeInput.getText().length());

                incomeInput.addTextWatcher(this);
                updateSaveState();
            } catch (Throwable ignored) {

            }
        }
    };

    public final void ensureDefaultValue() {
        if (incomeInput.getTextAsString().isEmpty()) {
            incomeInput.setText("$0");
        }
    }

    /**
     * Returns false whenever the text parses to 0, so clearing the field never enables save. For
     * example, "$50,000" becomes "$50,000.00" before parsing, and the result is compared with the
     * profile income.
     */
    public boolean hasChanged(String text) {
        int originalInt = parseIncome(text); // parseIncome supplies the cent values
        int profileInt = profile.getIncome();
        if (originalInt == 0) {
            return false;
        }
        return profileInt != originalInt;
    }

    public final void updateSaveState() {
        String text = incomeInput.getTextAsString();
        // Short-circuits, so hasChanged runs only when the field validates.
        boolean enabled = incomeInput.isValid() && hasChanged(text);
        saveButton.setEnabled(enabled);
    }

    public final String formatIncome(int amount) {
        String formatted = AppUtils.formatCentsAsCurrency(amount);
        return formatted.substring(0, formatted.length() - 3);
    }

    public final int parseIncome(String amount) {
        // Appends ".00" so a whole-dollar display string parses into the same units as the profile
        // income.
        return AppUtils.parseDigits(String.format("%s%s", amount, ".00"));
    }

    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // saveIncome runs before onSaveClicked, so the listener sees the updated profile.
            if (listener != null) {
                saveIncome();
                listener.onSaveClicked();
            }
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCancelClicked();
            }
        }
    };

    public final void saveIncome() {
        // An unchanged or zero amount is stored as 0 rather than as the original income.
        if (hasChanged(incomeInput.getTextAsString())) {
            profile.setIncome(parseIncome(incomeInput.getTextAsString()));
        } else {
            profile.setIncome(0);
        }

        // After a save, the profile carries the income and empty strings for every name, address,
        // email and phone field.
        profile.setFirstName("");
        profile.setLastName("");
        profile.setAddress1("");
        profile.setAddress2("");
        profile.setCity("");
        profile.setState("");
        profile.setZipCode("");
        profile.setEmail("");
        profile.setMobilePhone("");
        profile.setWorkPhone("");
        profile.setHomePhone("");
    }
}
