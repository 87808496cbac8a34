/*
 * Shows the payment's bank accounts as radio rows under a header, checking the row whose bank id
 * matches the payment's selected bank id. The constructor builds the vertical container with the
 * header as its first child. bindContent applies the palette and header text, and bindBankState
 * rebuilds every row after that header. A tap on a row passes that bank's id to the listener's
 * selectSource. Call bindContent before bindBankState: rows are styled only with the palette that
 * bindContent stores.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

/**
 * Lists every bank account a payment can come from, with the selected one checked. Tapping a bank
 * makes it the payment's source.
 */
public class ViewAllBanksView extends NestedScrollView {

    public PaymentSourcePresenter listener;
    public final LinearLayout content;
    public final TextView headerText;
    public PaletteStyler styler;

    public ViewAllBanksView(Context context) {
        super(context);
        setFillViewport(true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Converts dp to pixels: 16 dp at density 2.0 gives 32 px, used on all four sides of the
        // list and halved below the header.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerText = new TextView(context);
        headerText.setText("Pay from");
        headerText.setPadding(0, 0, 0, padding / 2);
        content.addView(headerText);
    }

    public void setListener(PaymentSourcePresenter listener) {
        this.listener = listener;
    }

    public void bindContent(StyleService flow) {
        styler = flow.getPalette();
        styler.setPageBackground(this);
        FormRef header = flow.getRef("payment", "viewAllSources", "header");
        // An empty header value keeps the default "Pay from" text.
        if (!TextUtils.isEmpty(header.getValue())) {
            header.setTextAndDescription(headerText);
        }
        styler.styleOnBackgroundText(headerText);
    }

    public void bindBankState(PaymentDetails payment) {
        // Everything after the header is rebuilt.
        while (content.getChildCount() > 1) {
            content.removeViewAt(1);
        }
        String selectedId = payment.getSelectedBankId();
        for (final BankAccount bank : payment.getBankAccounts()) {
            RadioButton row = new RadioButton(getContext());
            row.setText(bank.getNickNameWithLast4AccountNumbers());
            // With no selected id, no row is checked. The rows share no radio group, so which one
            // is checked comes only from this comparison on each rebind.
            row.setChecked(!TextUtils.isEmpty(selectedId) && selectedId.equals(bank.getBankId()));
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            if (styler != null) {
                styler.tintCompoundButton(row);
                styler.styleOnBackgroundText(row);
            }
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.selectSource(bank.getBankId());
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        content.setVisibility(View.VISIBLE);
    }
}
