/*
 * Builds one row of the payment amount list in code: a radio button on the left and, on the right,
 * either a fixed amount text or an editable amount field, with the mode deciding which of the two
 * shows. The owning list calls bind with an option, its position and a mode, then reads the row
 * back through isChecked, getIndex and getRightItemViewText. The row keeps no link to the option
 * itself; only the index ties it back to the owner's list.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrito.plugin.AppUtils;
import com.obrito.plugin.DropdownOption;
import com.obrito.plugin.PaletteStyler;
import com.obrito.plugin.SimpleTextWatcher;

/**
 * One row of the payment amount choice: a radio button with the option's description, and on the
 * right either the option's amount (MODE_PRESET) or a field for a typed amount (MODE_CUSTOM).
 */
public class PaymentOptionView extends LinearLayout {

    /**
     * MODE_PRESET shows the option's own amount as plain text; MODE_CUSTOM hides it and shows the
     * amount field instead.
     */
    public enum Mode {
        MODE_PRESET,
        MODE_CUSTOM
    }

    public final RadioButton radioButton;
    public final TextView rightText;
    public final EditText rightEditText;
    public Mode mode = Mode.MODE_PRESET;
    /**
     * Position of the option in the owner's list, set by bind; the owner matches rows by this
     * number rather than by view.
     */
    public int index;

    public PaymentOptionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Eight density-independent pixels turned into screen pixels, e.g. 16 px at a density of
        // 2.0.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);

        radioButton = new RadioButton(context);
        // Zero width with weight 1 lets the radio button take all the width left over, which
        // pushes the amount to the right edge.
        addView(radioButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        rightText = new TextView(context);
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightEditText = new EditText(context);
        // Number input keeps the keyboard to digits, which the watcher below turns into a currency
        // amount.
        rightEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        rightEditText.setMinEms(5);
        rightEditText.setGravity(Gravity.END);
        rightEditText.setHint(AppUtils.formatCentsAsCurrency(0));
        // Typed digits are read as cents and shown as currency, so "1250" shows "$12.50".
        rightEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String formatted = AppUtils.formatCentsAsCurrency(AppUtils.parseDigits(editable.toString()));
                // The text is rewritten only when the formatted form differs, and the watcher is
                // removed around setText so the rewrite does not fire it again; the cursor goes to
                // the end so the next digit is appended.
                if (!TextUtils.equals(formatted, editable.toString())) {
                    rightEditText.removeTextChangedListener(this);
                    rightEditText.setText(formatted);
                    rightEditText.setSelection(formatted.length());
                    rightEditText.addTextChangedListener(this);
                }
            }
        });
        addView(rightEditText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A new row starts in preset mode, so the field stays hidden until bind asks for custom
        // mode.
        setMode(Mode.MODE_PRESET);
    }

    /**
     * Shows the option; a custom option keeps the amount already typed.
     */
    public void bind(DropdownOption option, int index, Mode mode) {
        this.index = index;
        radioButton.setText(option.getDescription());
        radioButton.setContentDescription(option.getDescription());
        // The preset amount is filled in even for a custom row, where it stays hidden.
        rightText.setText(AppUtils.formatCentsAsCurrency(option.getValue()));
        setMode(mode);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // Exactly one of the two right-hand views is visible in either mode.
        rightText.setVisibility(mode == Mode.MODE_CUSTOM ? View.GONE : View.VISIBLE);
        rightEditText.setVisibility(mode == Mode.MODE_CUSTOM ? View.VISIBLE : View.GONE);
    }

    public void applyStyle(PaletteStyler styler) {
        styler.tintCompoundButton(radioButton);
        styler.styleOnSurfaceText(radioButton);
        styler.styleOnSurfaceText(rightText);
        styler.tintEditText(rightEditText, "primary");
    }

    public Mode getMode() {
        return mode;
    }

    public int getIndex() {
        return index;
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    /**
     * Returns the text of whichever view the mode shows, so the caller always gets formatted text
     * rather than a number of cents.
     */
    public String getRightItemViewText() {
        return mode == Mode.MODE_CUSTOM ? rightEditText.getText().toString() : rightText.getText().toString();
    }

    public EditText getRightEditText() {
        return rightEditText;
    }
}
