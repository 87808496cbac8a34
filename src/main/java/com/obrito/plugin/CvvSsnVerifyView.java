/*
 * Shows a single-field check for a CVV or the last four digits of an SSN, with cancel and continue
 * buttons and a step progress bar. The constructor inflates the layout and wires the listeners;
 * populate must then run to apply texts, styles, the length limit, the validator and messages from
 * StyleService, chosen by the cvv or ssn key. Enter and continue validate the field and report to
 * the VerificationListener given to setListener; without a listener, the handlers do nothing.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

/**
 * One-field verification screen that takes either a CVV or SSN last four. Labels, max length and
 * the regex all come from StyleService.
 */
public class CvvSsnVerifyView extends ConstraintLayout {

    /**
     * onContinueClicked fires on every continue tap before validation; onValidInput fires only
     * once the input passes.
     */
    public interface VerificationListener {
        void onValidInput();
        void onCancelAlertRequested(String cancelAlert);
        void onCancelConfirmed();
        void onContinueClicked();
    }

    public VerificationListener listener = null;
    public StepProgressGroup progressGroup;
    public TextView headerText;
    public TextView headerLabel;
    public SyfEditText dataInputLayout;
    public AppCompatButton cancelButton;
    public AppCompatButton continueButton;
    /**
     * Both messages stay null until populate runs.
     */
    public String errorMessage;
    public String cancelAlertMessage;

    public void setListener(VerificationListener listener) {
        this.listener = listener;
    }

    public SyfEditText getDataInputLayout() {
        return dataInputLayout;
    }

    public void populate(StyleService paymentState, String flow, boolean isCvv, List steps) {
        populate(paymentState, flow, isCvv, steps, false);
    }

    /**
     * isCvv picks the text key "cvv" or "ssn" and the validation key "cvv" or "ssnLastFour"; for
     * SSN it reads, for example, verification/ssn/ssnPlaceholder and
     * validation/ssnLastFour/maxCharacters. Co-branded flows take the continue button style from
     * under the flow key.
     */
    public void populate(StyleService paymentState, String flow, boolean isCvv, List steps, boolean isCoBranded) {
        progressGroup.bindSteps(paymentState, steps, 1);

        String verificationType = isCvv ? "cvv" : "ssn";
        String verificationTypeValidationKey = isCvv ? "cvv" : "ssnLastFour";

        paymentState.getRef("verification", "title").applyText(headerText);
        paymentState.getRef("verification", "headerGeneric").applyText(headerLabel);
        paymentState.getRef("verification", verificationType, (verificationType + "Placeholder")).applyEditStyle(dataInputLayout);
        paymentState.getRef("verification", "cancelButton").applyButtonSecondary(cancelButton);
        if (isCoBranded) {
            paymentState.getRef(flow, "verification", "continueButton").applyButtonPrimary(continueButton);
        } else {
            paymentState.getRef("verification", "continueButton").applyButtonPrimary(continueButton);
        }


        int max = paymentState.getConfigReader().getInt("validation", verificationTypeValidationKey, "maxCharacters");
        dataInputLayout.setInputLength(max);

        dataInputLayout.setEndIconTintList(ColorStateList.valueOf(paymentState.getPalette().accentColor()));

        dataInputLayout.createValidator(
                paymentState.getRef("verification", verificationType,(verificationType + "Description")).getValue(),
                paymentState.getRef("verification", verificationType, (verificationType + "Error")).getValue(),
                paymentState.getConfigReader().getString("validation", verificationTypeValidationKey, "regex")
        );

        // Continue is always enabled; validity is checked only when it is tapped.
        continueButton.setEnabled(true);
        errorMessage = paymentState.getRef("verification", verificationType, (verificationType + "Error")).getValue();
        cancelAlertMessage = paymentState.getRef(flow, "verification", "cancelAlertMessage").getValue();
    }

    public CvvSsnVerifyView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Listeners are bound only after every view is found, since they use dataInputLayout and both
     * buttons.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_cvv_ssn_verify, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressGroup = findViewById(R.id.stepProgressGroup);

        headerText = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        dataInputLayout = findViewById(R.id.dataInputLayout);
        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);

        bindListeners();
        dataInputLayout.getEditText().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    public final void bindListeners() {
        this.dataInputLayout.setOnKeyListener((v, keyCode, event) -> {
            // Only a completed, uncancelled Enter key-up with valid input is consumed; any other
            // key returns false so normal handling continues.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && !event.isCanceled() && listener != null && dataInputLayout.isValid()) {
                listener.onValidInput();
                return true;
            }
            return false;
        });

        // The alert request and the confirmation both fire on the same tap, with nothing between
        // them.
        this.cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancelAlertRequested(cancelAlertMessage);
                listener.onCancelConfirmed();
            }
        });

        this.continueButton.setOnClickListener(v -> {
            if (listener == null) return;
            listener.onContinueClicked();
            // Invalid input shows errorMessage on the field and does not call onValidInput.
            if(!dataInputLayout.isValid()) {
                dataInputLayout.setError(errorMessage);
            } else {
                listener.onValidInput();
            }
        });
    }

    public String getInput() {
        return dataInputLayout.getText().toString();
    }

    /**
     * GONE also removes the bar's space from the layout.
     */
    public void setProgressVisible(boolean visible) {
        progressGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
