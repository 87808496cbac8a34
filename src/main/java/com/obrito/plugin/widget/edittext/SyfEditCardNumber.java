/*
 * Text field for card numbers. Once a CardNumberFormatter is set and attached, the formatter
 * supplies the value that getTextAsString returns, and setInputLength calls are ignored; without a
 * formatter the field behaves like its parent.
 */
package com.obrito.plugin.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.obrito.plugin.CardNumberFormatter;

public class SyfEditCardNumber extends SyfEditText {

    public CardNumberFormatter cardNumberFormatter;

    public SyfEditCardNumber(Context context) {
        this(context, (AttributeSet) null);
    }

    public SyfEditCardNumber(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public SyfEditCardNumber(Context context, AttributeSet attr, int def) {
        super(context, attr, def);
    }

    /**
     * The argument must be non-null because attach is called on it. A setInputLength call made
     * before this method still installs its length filter.
     */
    public void setCardNumberFormatter(CardNumberFormatter cardNumberFormatter) {
        this.cardNumberFormatter = cardNumberFormatter;
        cardNumberFormatter.attach(this);
    }

    @Override
    public String getTextAsString() {
        return cardNumberFormatter == null ? super.getTextAsString() : cardNumberFormatter.getCardNumber();
    }

    @Override
    public void setInputLength(int length) {
        if (cardNumberFormatter == null) {
            super.setInputLength(length);
        }
    }

}
