/*
 * Builds the AutoPay enrollment form in code inside a scroll view and passes every user change to
 * the presenter set with setListener. The presenter pushes state in through bind, which sets the
 * option checks and the other-amount field and rebuilds one radio button per bank. It reads state
 * back through getSelectedOption, getOtherAmount and isTermsChecked. Option clicks, typed amounts,
 * bank clicks, the terms checkbox, the terms link and the continue button each call a presenter
 * method. The binding flag is shared state: while bind runs, change callbacks skip the presenter
 * so values set by code are not reported as user choices.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.model.AutoPay;

import java.util.ArrayList;
import java.util.List;

/**
 * The AutoPay form: how much to pay each month (minimum payment due, statement balance or another
 * amount), the bank to pay from, the terms (link to the PDF and the agreement checkbox) and the
 * continue button. Every change is written into the presenter's AutoPay and re-checked there.
 */
public class AutoPayView extends NestedScrollView implements AutopayOptionView.AmountChangeListener {

    /**
     * Order matters: optionViews.get(i) is built for OPTIONS[i], and getOtherAmount reads the last
     * view, so OTHER_AMOUNT must stay last.
     */
    public static final AutoPay.Option[] OPTIONS = {
            AutoPay.Option.MINIMUM_PAYMENT_DUE, AutoPay.Option.STATEMENT_BALANCE, AutoPay.Option.OTHER_AMOUNT};

    /**
     * Null until setListener; every callback checks it, so events before then are dropped.
     */
    public AutoPayEnrollmentPresenter listener;
    public final LinearLayout content;
    public final TextView amountHeader;
    /**
     * Same order and length as OPTIONS, filled once in the constructor.
     */
    public final List<AutopayOptionView> optionViews = new ArrayList<>();
    public final TextView bankHeader;
    public final LinearLayout bankContainer;
    /**
     * Holds only the radio buttons made by the latest bind; cleared and refilled each time bind
     * runs.
     */
    public final List<RadioButton> bankButtons = new ArrayList<>();
    public final TextView termsLink;
    public final CheckBox termsCheckBox;
    public final AppCompatButton continueButton;
    /**
     * Kept from applyStyle so bank buttons created by a later bind get the palette; null until
     * applyStyle runs.
     */
    public StyleService styles;
    /**
     * True only while bind runs; listeners check it so state set by bind is not sent back to the
     * presenter.
     */
    public boolean binding;

    public AutoPayView(Context context) {
        super(context);
        // Fill viewport makes the content stretch to the screen height even when it is shorter.
        setFillViewport(true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 16dp in pixels, used for the content padding and the gap above the continue button.
        int padding = dp(16);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        amountHeader = addText("Monthly payment amount");
        for (AutoPay.Option option : OPTIONS) {
            AutopayOptionView optionView = new AutopayOptionView(context);
            optionView.setRightText(option.description(), "");
            // Only the other-amount option shows an amount field, starting at 0.
            optionView.setAmountVisible(option == AutoPay.Option.OTHER_AMOUNT, 0);
            // The view itself receives each option's checked change and keeps a single selection
            // in onCheckedChanged.
            optionView.setOnCheckedChangeListener(this);
            optionViews.add(optionView);
            content.addView(optionView);
        }

        bankHeader = addText("Pay from");
        bankContainer = new LinearLayout(context);
        bankContainer.setOrientation(LinearLayout.VERTICAL);
        content.addView(bankContainer);

        termsLink = addText("View AutoPay terms");
        termsLink.setOnClickListener(v -> {
            if (listener != null) listener.onTermsClicked();
        });
        AppUtils.setAccessibilityButtonRole(termsLink);
        termsCheckBox = new CheckBox(context);
        termsCheckBox.setText("I agree to the AutoPay terms");
        termsCheckBox.setOnCheckedChangeListener((button, checked) -> {
            // Checking or unchecking asks the presenter to re-evaluate the continue button;
            // skipped during bind.
            if (listener != null && !binding) listener.updateContinueButton();
        });
        content.addView(termsCheckBox);

        continueButton = new AppCompatButton(context);
        continueButton.setText("Continue");
        // Stays disabled until the presenter enables it through setContinueButtonEnabled.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(v -> {
            if (listener != null) listener.onContinue();
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        content.addView(continueButton, params);
    }

    /**
     * Appends to content, so the order of calls in the constructor sets the on-screen order.
     */
    public final TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(0, dp(8), 0, dp(8));
        content.addView(view);
        return view;
    }

    public final int dp(int value) {
        // Converts dp to pixels by the screen density, truncating the fraction; for example 8 at
        // density 1.5 gives 12.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setListener(AutoPayEnrollmentPresenter listener) {
        this.listener = listener;
    }

    /**
     * A ref with no text leaves the built-in wording.
     */
    public static void applyRef(FormRef ref, TextView view) {
        // Also skips a null ref, so a missing style entry leaves the text as it is.
        if (ref != null && !TextUtils.isEmpty(ref.getValue())) {
            ref.setTextAndDescription(view);
        }
    }

    public void applyStyle(StyleService styles) {
        this.styles = styles;
        PaletteStyler palette = styles.getPalette();
        palette.setPageBackground(this);
        applyRef(styles.getRef("autopay", "enrollment", "amountHeader"), amountHeader);
        applyRef(styles.getRef("autopay", "enrollment", "bankHeader"), bankHeader);
        applyRef(styles.getRef("autopay", "enrollment", "termsLink"), termsLink);
        applyRef(styles.getRef("autopay", "enrollment", "termsAgreement"), termsCheckBox);
        FormRef continueRef = styles.getRef("autopay", "enrollment", "continueButton");
        // applyButtonPrimary runs only when the ref has a value; otherwise the button keeps its
        // built-in look.
        if (!TextUtils.isEmpty(continueRef.getValue())) {
            continueRef.applyButtonPrimary(continueButton);
        }
        palette.styleOnBackgroundText(amountHeader);
        palette.styleOnBackgroundText(bankHeader);
        palette.styleLinkText(termsLink);
        palette.styleCheckbox(termsCheckBox);
        for (AutopayOptionView optionView : optionViews) {
            // Each option row is themed through its own applyTheme.
            optionView.applyTheme(styles, false);
        }
    }

    /**
     * Shows the AutoPay's choices and the banks it can pay from.
     */
    public void bind(AutoPay autoPay, PaymentDetails bankState) {
        // Set first and cleared at the end so the setChecked calls below do not report to the
        // presenter.
        binding = true;
        for (int i = 0; i < OPTIONS.length; i++) {
            AutopayOptionView optionView = optionViews.get(i);
            // Only the option equal to the AutoPay's choice is checked; NONE leaves all of them
            // unchecked.
            boolean checked = autoPay.getPaymentOption() == OPTIONS[i];
            optionView.setChecked(checked);
            if (OPTIONS[i] == AutoPay.Option.OTHER_AMOUNT) {
                // The field shows the saved amount only when OTHER_AMOUNT is the chosen option,
                // otherwise 0.
                optionView.setAmountVisible(true, checked ? autoPay.getPaymentAmount() : 0);
            }
        }

        // Bank rows are rebuilt from scratch so a changed account list leaves no stale buttons.
        bankContainer.removeAllViews();
        bankButtons.clear();
        // No bank state gives an empty list, so no rows are drawn.
        List<BankAccount> banks = bankState != null ? bankState.getBankAccounts() : new ArrayList<>();
        // Null when the AutoPay has no bank yet, which leaves every bank button unchecked.
        String selectedId = autoPay.getBankAccount() != null ? autoPay.getBankAccount().getBankId() : null;
        for (final BankAccount bank : banks) {
            RadioButton button = new RadioButton(getContext());
            button.setText(bank.getNickNameWithLast4AccountNumbers());
            button.setChecked(selectedId != null && selectedId.equals(bank.getBankId()));
            // Styling applies only if applyStyle ran before this bind.
            if (styles != null) {
                styles.getPalette().tintCompoundButton(button);
                styles.getPalette().styleOnBackgroundText(button);
            }
            button.setOnClickListener(v -> {
                // The buttons sit in a plain LinearLayout rather than a RadioGroup, so a click
                // clears every other bank button by hand.
                for (RadioButton other : bankButtons) {
                    other.setChecked(other == v);
                }
                // The bank captured for this row is sent, not an index.
                if (listener != null) listener.onBankSelected(bank);
            });
            bankButtons.add(button);
            bankContainer.addView(button);
        }
        binding = false;
    }

    /**
     * The option whose radio button is checked, or NONE.
     */
    public AutoPay.Option getSelectedOption() {
        // The first checked view in OPTIONS order wins.
        for (int i = 0; i < OPTIONS.length; i++) {
            if (optionViews.get(i).radioButton.isChecked()) {
                return OPTIONS[i];
            }
        }
        return AutoPay.Option.NONE;
    }

    /**
     * The typed other amount in cents.
     */
    public int getOtherAmount() {
        // The last option view is OTHER_AMOUNT; its text goes through AppUtils.parseDigits.
        return AppUtils.parseDigits(optionViews.get(OPTIONS.length - 1).getOtherAmount());
    }

    public boolean isTermsChecked() {
        return termsCheckBox.isChecked();
    }

    public void setTermsChecked(boolean checked) {
        termsCheckBox.setChecked(checked);
    }

    public void setContinueButtonEnabled(boolean enabled) {
        continueButton.setEnabled(enabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Uncheck events are ignored; only the newly checked option drives the update.
        if (!isChecked) {
            return;
        }
        // Only one option is checked at a time.
        for (AutopayOptionView optionView : optionViews) {
            if (optionView.radioButton != button) {
                optionView.setChecked(false);
            }
        }
        if (listener != null && !binding) {
            // The typed other amount is sent along with whichever option was chosen.
            listener.onOptionSelected(getSelectedOption(), getOtherAmount());
        }
    }

    @Override
    public void onAmountChanged(Editable editable) {
        // Typing counts only while OTHER_AMOUNT is selected, so editing the field under another
        // option leaves the presenter's choice alone.
        if (listener != null && !binding && getSelectedOption() == AutoPay.Option.OTHER_AMOUNT) {
            listener.onOptionSelected(AutoPay.Option.OTHER_AMOUNT, getOtherAmount());
        }
    }
}
