package com.obrito.plugin;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;

import com.obrito.plugin.widget.edittext.SyfEditText;

/**
 * Shows a card number in groups of four digits ("1234 5678 9012 3456") while it is typed, and
 * gives back the digits alone. Attached to a SyfEditCardNumber, it also sets the field's length.
 */
public class CardNumberFormatter implements TextWatcher {

    public static final int MAX_DIGITS = 16;
    public static final int GROUP_SIZE = 4;

    private SyfEditText field;
    private String digits = "";
    private boolean formatting;

    public void attach(SyfEditText field) {
        this.field = field;
        field.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        int maxLength = MAX_DIGITS + (MAX_DIGITS - 1) / GROUP_SIZE;
        field.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        field.addTextWatcher(this);
    }

    /**
     * The digits typed so far, without the spaces.
     */
    public String getCardNumber() {
        return digits;
    }

    public static String format(String number) {
        StringBuilder out = new StringBuilder();
        int count = 0;
        for (int i = 0; i < number.length() && count < MAX_DIGITS; i++) {
            char c = number.charAt(i);
            if (!Character.isDigit(c)) {
                continue;
            }
            if (count > 0 && count % GROUP_SIZE == 0) {
                out.append(' ');
            }
            out.append(c);
            count++;
        }
        return out.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = format(s.toString());
        digits = formatted.replace(" ", "");
        if (!formatted.equals(s.toString())) {
            // Rewriting the text calls this watcher again; the flag stops the second pass.
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
