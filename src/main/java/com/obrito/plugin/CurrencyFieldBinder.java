/*
 * Ties a currency input field to its parent checkbox group. It registers the field as a child,
 * shows the current amount as whole dollars and shows any stored message as the field's error. It
 * then installs a watcher that reformats each edit, pushes the parsed dollar amount to the field
 * and notifies it.
 */
package com.obrito.plugin;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.obrito.plugin.widget.edittext.SyfEditText;

public class CurrencyFieldBinder {

    public CurrencyInputComponent field;
    public CheckboxGroup viewModel;

    public CurrencyFieldBinder(CurrencyInputComponent field, CheckboxGroup viewModel) {
        this.field = field;
        this.viewModel = viewModel;
    }

    public void bind() {
        // Links the field back to the group before it joins the group's children.
        field.listener2 = viewModel;
        viewModel.addChild(field);
        SyfEditText editText = field.getInputBox();
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the stored message and the visible error.
                field.setInputText("");
                editText.setError(null);
                // detach while reformatting so setText does not re-enter this watcher
                editText.removeTextWatcher(this);

                String part = s.toString();
                if (!part.equals("") && !part.equals("$")) {
                    // Keeps only digits and dots, so $1,250 becomes 1250. If the parse gives null,
                    // the field keeps its previous dollar amount while the text is still
                    // reformatted.
                    String digits = part.replaceAll("[^\\d.]", "");
                    Integer dollars = AppUtils.parseIntOrNull(digits);
                    if (dollars != null) {
                        field.setDollars(dollars);
                    }

                    editText.setText(AppUtils.formatDigitsAsCurrency(part));
                } else {
                    // Empty text or a lone dollar sign resets both the display and the amount to
                    // zero.
                    editText.setText("$0");
                    field.setDollars(0);
                }
                // Moves the cursor to the end, since setText replaced the whole text.
                editText.setSelection(editText.getText().length());
                editText.addTextWatcher(this);
                field.notifyListener();
            }
        };
        // Set before the watcher is attached, so the initial text causes no reformat or
        // notification.
        editText.setText(AppUtils.formatWholeDollars(field.getAmount()));

        String errorMessage = field.getInputText();
        if (!TextUtils.isEmpty(errorMessage)) {
            editText.setError(errorMessage);
        }
        editText.addTextWatcher(watcher);
    }
}
