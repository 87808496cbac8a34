/*
 * Builds a transaction row in code: a horizontal row holds a column with the description and a
 * dimmed date, next to a wrap-content amount, and a thin divider sits under the row. applyStyle
 * colors the texts and the divider from the palette. bind fills them from a Transaction and sets a
 * spoken description, and markAsLast hides the divider of the final row.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the activity preview on account home: the transaction's description and date on the
 * left, its amount on the right, and a divider under every row but the last.
 */
public class ActivityItemView extends LinearLayout {

    public final TextView descriptionText;
    public final TextView dateText;
    public final TextView amountText;
    public final View divider;

    public ActivityItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, padding, 0, padding);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        descriptionText = new TextView(context);
        dateText = new TextView(context);
        dateText.setAlpha(0.6f);
        texts.addView(descriptionText);
        texts.addView(dateText);
        // Width 0 with weight 1 lets the text column take all the space the amount leaves, so a
        // long description wraps instead of pushing the amount off the row.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        amountText = new TextView(context);
        row.addView(amountText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        // The divider is one dp tall but at least 1 pixel, so it stays visible at densities below
        // 1; 0.75 truncates to 0 and is raised to 1.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) getResources().getDisplayMetrics().density)));
    }

    public void applyStyle(StyleService paymentState) {
        PaletteStyler styler = paymentState.getPalette();
        styler.styleOnSurfaceText(descriptionText);
        styler.styleOnSurfaceText(dateText);
        styler.styleOnSurfaceText(amountText);
        styler.setQuaternaryBackground(divider);
    }

    /**
     * position is the row's place in the preview, used only for its accessibility description.
     */
    public void bind(Transaction transaction, int position, StyleService paymentState) {
        descriptionText.setText(transaction.getDescription());
        String date = AppUtils.reformatDate(AppUtils.shortDateFormat, AppUtils.longDateFormat, transaction.getEffectiveDate());
        dateText.setText(date);
        amountText.setText(AppUtils.formatCents(transaction.getAmount()));
        // amountText is read after it was set, so the description speaks the formatted amount;
        // position is zero-based, so the first row is announced as 1.
        setContentDescription(String.format("%s %s, %s %s", position + 1, transaction.getDescription(), date, amountText.getText()));
    }

    public void markAsLast() {
        divider.setVisibility(GONE);
    }
}
