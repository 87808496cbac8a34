/*
 * Builds the whole make-a-payment form in code inside a scroll view and sends every tap to the
 * PaymentPresenter in listener; each handler checks listener for null, so taps before setListener
 * do nothing. applyStyle stores the palette and applies text overrides, while bind fills the form
 * from a PaymentDetails and can run again, rebuilding the option rows each time. Which amount is
 * chosen lives only in the rows' radio buttons, kept to one checked row by bind and selectOption
 * and reported to the presenter by index. Rows are styled only when applyStyle ran before bind.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.AppUtils;
import com.obrito.plugin.BankAccount;
import com.obrito.plugin.DropdownOption;
import com.obrito.plugin.FormRef;
import com.obrito.plugin.PaletteStyler;
import com.obrito.plugin.PaymentDetails;
import com.obrito.plugin.PaymentPresenter;
import com.obrito.plugin.StyleService;

import java.util.ArrayList;
import java.util.List;

/**
 * The make-a-payment form: the due date, one row per payment amount option (the last one takes a
 * typed amount), the payment date, the bank to pay from and the submit button. Every choice is
 * reported to the presenter, which keeps the PaymentDetails model.
 */
public class PaymentView extends NestedScrollView {

    /**
     * Null until setListener; every click handler checks it first.
     */
    public PaymentPresenter listener;
    public final LinearLayout content;
    public final TextView dueDateText;
    public final TextView amountHeader;
    public final LinearLayout optionsContainer;
    public final TextView dateHeader;
    public final TextView dateText;
    public final TextView bankHeader;
    public final TextView bankText;
    public final TextView editBanksButton;
    public final TextView viewAllBanksButton;
    public final AppCompatButton submitButton;
    /**
     * Kept in the same order as the model's options, so each row's index equals its position here.
     */
    public final List<PaymentOptionView> optionViews = new ArrayList<>();
    /**
     * Null until applyStyle; bind styles the new rows only when it is set.
     */
    public PaletteStyler styler;

    public PaymentView(Context context) {
        super(context);
        // Stretches the content to at least the visible height, so a short form still fills the
        // screen.
        setFillViewport(true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int padding = dp(16);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // addText appends to content at once, so the order of these calls is the order on screen.
        dueDateText = addText(context);
        amountHeader = addText(context);
        amountHeader.setText("Payment amount");
        optionsContainer = new LinearLayout(context);
        optionsContainer.setOrientation(LinearLayout.VERTICAL);
        content.addView(optionsContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dateHeader = addText(context);
        dateHeader.setText("Payment date");
        dateText = addText(context);
        // The date row opens the date picker.
        dateText.setOnClickListener(v -> {
            if (listener != null) listener.loadPaymentData();
        });
        AppUtils.setAccessibilityButtonRole(dateText);

        bankHeader = addText(context);
        bankHeader.setText("Pay from");
        bankText = addText(context);
        viewAllBanksButton = addText(context);
        viewAllBanksButton.setText("View all banks");
        viewAllBanksButton.setOnClickListener(v -> {
            if (listener != null) listener.onViewAllBanksClicked();
        });
        editBanksButton = addText(context);
        editBanksButton.setText("Edit banks");
        editBanksButton.setOnClickListener(v -> {
            if (listener != null) listener.onEditBanksClicked();
        });

        submitButton = new AppCompatButton(context);
        submitButton.setText("Submit payment");
        // The button stays disabled until the presenter calls setContinueButtonEnabled.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> {
            if (listener != null) listener.onSubmitPayment();
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        content.addView(submitButton, buttonParams);
    }

    private TextView addText(Context context) {
        TextView view = new TextView(context);
        view.setPadding(0, dp(8), 0, dp(8));
        content.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setListener(PaymentPresenter listener) {
        this.listener = listener;
    }

    /**
     * A ref with no text leaves the built-in label in place.
     */
    private static void applyRef(FormRef ref, TextView view) {
        // A null ref and a ref with empty text both keep the label set in the constructor.
        if (ref != null && !TextUtils.isEmpty(ref.getValue())) {
            ref.applyText(view);
        }
    }

    public void applyStyle(StyleService styleService) {
        styler = styleService.getPalette();
        styler.setPageBackground(this);
        applyRef(styleService.getRef("payment", "makePayment", "amountHeader"), amountHeader);
        applyRef(styleService.getRef("payment", "makePayment", "dateHeader"), dateHeader);
        applyRef(styleService.getRef("payment", "makePayment", "bankHeader"), bankHeader);
        applyRef(styleService.getRef("payment", "makePayment", "viewAllBanksButton"), viewAllBanksButton);
        applyRef(styleService.getRef("payment", "makePayment", "editBanksButton"), editBanksButton);
        FormRef submit = styleService.getRef("payment", "makePayment", "submitButton");
        // The submit ref gets the primary button style rather than plain text, so it is applied
        // apart from the others.
        if (!TextUtils.isEmpty(submit.getValue())) {
            submit.applyButtonPrimary(submitButton);
        }
        // Palette colours are applied whether or not any ref changed a label.
        styler.styleOnBackgroundText(dueDateText);
        styler.styleOnBackgroundText(amountHeader);
        styler.styleOnBackgroundText(dateHeader);
        styler.styleOnBackgroundText(bankHeader);
        styler.styleOnBackgroundText(bankText);
        styler.styleLinkText(dateText);
        styler.styleLinkText(viewAllBanksButton);
        styler.styleLinkText(editBanksButton);
    }

    /**
     * Rebuilds the option rows from the model, checks the model's selected option and shows the
     * chosen date and bank.
     */
    public void bind(PaymentDetails payment) {
        // The due date line is hidden when the model has no due date.
        if (payment.getPaymentDueDate() != null) {
            dueDateText.setText(String.format("Payment due %s", payment.getFormattedPaymentDueDate()));
            dueDateText.setVisibility(View.VISIBLE);
        } else {
            dueDateText.setVisibility(View.GONE);
        }

        // A typed amount survives the rebuild.
        String typed = null;
        // Only the last row can be custom, so at most one custom row's text is kept here.
        for (PaymentOptionView view : optionViews) {
            if (view.getMode() == PaymentOptionView.Mode.MODE_CUSTOM) {
                typed = view.getRightEditText().getText().toString();
            }
        }
        optionsContainer.removeAllViews();
        optionViews.clear();
        List<DropdownOption> options = payment.getPaymentOptions();
        for (int i = 0; i < options.size(); i++) {
            PaymentOptionView optionView = new PaymentOptionView(getContext());
            // Only the last option takes a typed amount, and only when there is more than one:
            // with three options, rows 0 and 1 are preset and row 2 is custom, while a single
            // option stays preset.
            PaymentOptionView.Mode mode = (i == options.size() - 1 && options.size() > 1)
                    ? PaymentOptionView.Mode.MODE_CUSTOM : PaymentOptionView.Mode.MODE_PRESET;
            optionView.bind(options.get(i), i, mode);
            if (mode == PaymentOptionView.Mode.MODE_CUSTOM) {
                // Text the user typed wins; otherwise, when the model's selected index points at
                // this custom row with a positive amount, that amount is prefilled, e.g. 2500
                // cents shown as currency.
                if (!TextUtils.isEmpty(typed)) {
                    optionView.getRightEditText().setText(typed);
                } else if (payment.getPaymentCount() == i && payment.getAmountCents() > 0) {
                    optionView.getRightEditText().setText(AppUtils.formatCentsAsCurrency(payment.getAmountCents()));
                }
                // Typing an amount selects the row, so the typed amount is what gets paid.
                optionView.getRightEditText().setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) selectOption(optionView.getIndex());
                });
            }
            if (styler != null) {
                optionView.applyStyle(styler);
            }
            // Final copy of the loop counter for the click lambda.
            final int index = i;
            optionView.radioButton.setOnClickListener(v -> selectOption(index));
            optionViews.add(optionView);
            optionsContainer.addView(optionView);
        }
        if (!optionViews.isEmpty()) {
            // getPaymentCount is used as the selected index and clamped into range: -1 selects row
            // 0, and 7 with three rows selects row 2.
            int selected = Math.min(Math.max(payment.getPaymentCount(), 0), optionViews.size() - 1);
            for (PaymentOptionView view : optionViews) {
                view.setChecked(view.getIndex() == selected);
            }
        }

        dateText.setText(payment.getDisplayText());
        dateText.setContentDescription(payment.getDisplayText());

        BankAccount bank = payment.getSelectedBank();
        // Writes the default bank back to the model, so the model and the shown bank agree.
        if (bank == null && !payment.getBankAccounts().isEmpty()) {
            // The first bank is the default one until the user picks another.
            bank = payment.getBankAccounts().get(0);
            payment.setSelectedBankId(bank.getBankId());
        }
        bankText.setText(bank != null ? bank.getNickNameWithLast4AccountNumbers() : "");
        // View all banks appears only when there is more than one bank to choose from.
        viewAllBanksButton.setVisibility(payment.getBankAccounts().size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The rows' radio buttons sit in separate layouts rather than one RadioGroup, so every other
     * row is unchecked here by hand before the presenter is told the index.
     */
    public final void selectOption(int index) {
        for (PaymentOptionView view : optionViews) {
            view.setChecked(view.getIndex() == index);
        }
        if (listener != null) {
            listener.onPaymentAmountSelected(index);
        }
    }

    /**
     * Returns the first checked row, or null when none is checked, as when the model has no
     * options.
     */
    public PaymentOptionView getSelectedPaymentOption() {
        for (PaymentOptionView view : optionViews) {
            if (view.isChecked()) {
                return view;
            }
        }
        return null;
    }

    public void hideKeyboard() {
        AppUtils.hideKeyboardFrom(this);
    }

    /**
     * Called by the presenter, since this view does not itself judge whether the payment is
     * complete.
     */
    public void setContinueButtonEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }
}
