/*
 * Renders one selectable autopay option: a radio button with an optional label, a right-hand text
 * or an editable currency amount, and a quote-styled details block shown only while the option is
 * checked. The constructor inflates the layout and bindViews wires the children, and every public
 * method relies on those fields being set. Typing into the amount field runs through
 * amountWatcher, which reformats the text and then reports it to the single AmountChangeListener.
 * That same listener also receives every check change, after which onCheckedChanged enables or
 * disables the amount input and toggles the tap overlay.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.QuoteSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class AutopayOptionView extends ConstraintLayout {

    public RadioButton radioButton;
    public EditText otherAmountInput;
    public TextView rightText;
    public TextView detailsText;
    public View inputTouchTarget;
    /**
     * Receives both amount edits and radio check changes; it may stay null, and both call sites
     * check for that.
     */
    public AmountChangeListener checkedChangeListener;
    /**
     * Stripe color for the details quote span; it stays light gray until applyTheme replaces it
     * with the palette's quaternary color.
     */
    public int textColor = Color.LTGRAY;

    /**
     * Reformats on every edit before notifying, so the listener sees the formatted text rather
     * than the raw keystrokes.
     */
    public final TextWatcher amountWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            formatAmount(editable);

            if (checkedChangeListener != null) {
                checkedChangeListener.onAmountChanged(otherAmountInput.getText());
            }
        }
    };
    public AutopayOptionView(Context context) {
        this(context, null);
    }

    public AutopayOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutopayOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // Attaches the inflated layout to this view, so the findViewById calls in bindViews search
        // it.
        LayoutInflater.from(context).inflate(R.layout.sypi_autopay_option_view, this, true);

        int smallMargin = getResources().getDimensionPixelSize(R.dimen.sypi_margin_small);
        setPadding(smallMargin, 0, smallMargin, 0);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bindViews();
    }

    public void bindOption(StyleService styles, FormRef option){
        // Themes with autopayEnabled false, so the radio button stays selectable, and does so
        // before setDetails reads the themed textColor for its stripe.
        applyTheme(styles, false);
        setDetails(option.getValue(), option.getAccessibilityLabel());
    }

    public void applyTheme(StyleService styles, boolean autopayEnabled) {
        PaletteStyler palette = styles.getPalette();

        palette.tintCompoundButton(radioButton);
        palette.setQuaternaryBackground(detailsText);
        palette.setQuaternaryBackground(rightText);
        palette.tintEditText(otherAmountInput, "onSurface");

        // An option cannot be picked while autopay is already on.
        radioButton.setEnabled(!autopayEnabled);
        textColor = palette.quaternaryColor();
    }

    public void applyDetailsPadding() {
        int mediumLargePadding = getResources().getDimensionPixelSize(R.dimen.sypi_margin_medium_large);
        detailsText.setPadding(0, 0, 0, mediumLargePadding);
    }

    public void setRightText(String optionLabel, String rightTextContent) {
        // An empty or null label hides the radio button instead of showing a blank one; the right
        // text below follows the same rule.
        if(TextUtils.isEmpty(optionLabel)){
            radioButton.setVisibility(GONE);
        } else {
            radioButton.setVisibility(VISIBLE);
            radioButton.setText(optionLabel);
        }

        if(TextUtils.isEmpty(rightTextContent)){
            rightText.setVisibility(GONE);
        } else {
            rightText.setVisibility(VISIBLE);
            rightText.setText(rightTextContent);
        }
    }

    /**
     * otherAmount is in cents and is shown formatted; setting the text also fires amountWatcher,
     * so the listener hears of this amount too.
     */
    public void setAmountVisible(boolean visible, int otherAmount) {
        if (visible) {
            otherAmountInput.setVisibility(VISIBLE);
            otherAmountInput.setText(AppUtils.formatCentsAsCurrency(otherAmount));

            // An unchecked option keeps its input disabled and puts the touch overlay on top, so a
            // tap checks the radio instead of editing.
            if (radioButton.isChecked()) {
                otherAmountInput.setEnabled(true);
                inputTouchTarget.setVisibility(GONE);
            } else {
                otherAmountInput.setEnabled(false);
                inputTouchTarget.setVisibility(VISIBLE);
            }
        } else {
            otherAmountInput.setVisibility(GONE);
        }
    }

    public String getOtherAmount() {
        return otherAmountInput.getText().toString();
    }

    public void formatAmount(Editable editable) {
        // Detached while rewriting the text; otherwise setText would re-enter afterTextChanged and
        // recurse without end.
        otherAmountInput.removeTextChangedListener(amountWatcher);
        String formattedValue = AppUtils.formatCurrencyFromString(editable.toString());
        // A null result leaves the text as typed.
        if (formattedValue != null) {
            otherAmountInput.setText(formattedValue);
            // Puts the cursor back at the end after the rewrite, where typing continues.
            otherAmountInput.setSelection(formattedValue.length());
        }
        otherAmountInput.addTextChangedListener(amountWatcher);
    }

    public void setDetails(String displayedText, String accessibilityText) {
        SpannableString block = new SpannableString(displayedText);
        // Color, stripe width and gap width are written in the order QuoteSpan's parcel
        // constructor reads them; rewinding to position 0 lets it read from the start, and the
        // parcel is recycled only after the span has read it.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(textColor);
        parcel.writeInt(getResources().getDimensionPixelSize(R.dimen.sypi_line_bold));
        parcel.writeInt(getResources().getDimensionPixelSize(R.dimen.sypi_margin_small));
        parcel.setDataPosition(0);
        QuoteSpan quoteSpan = new QuoteSpan(parcel);
        parcel.recycle();
        block.setSpan(quoteSpan, 0, block.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailsText.setText(block);
        // Screen readers announce accessibilityText instead of the displayed text.
        detailsText.setContentDescription(accessibilityText);
    }

    public void setOnCheckedChangeListener(final AmountChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * Every child except the radio button starts GONE; setRightText, setAmountVisible and checking
     * the option reveal them.
     */
    public final void bindViews() {
        radioButton = findViewById(R.id.radioButton);
        radioButton.setOnCheckedChangeListener(this::onCheckedChanged);

        otherAmountInput = findViewById(R.id.rightInput);
        otherAmountInput.addTextChangedListener(amountWatcher);
        otherAmountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        otherAmountInput.setVisibility(GONE);

        rightText = findViewById(R.id.tvRight);
        rightText.setVisibility(GONE);

        detailsText = findViewById(R.id.tvDetails);
        detailsText.setVisibility(GONE);

        inputTouchTarget = findViewById(R.id.rightInputTouchListener);
        inputTouchTarget.setOnClickListener(this::onInputTouched);
        inputTouchTarget.setVisibility(GONE);
    }

    /**
     * The overlay is visible only while the option is unchecked; tapping it checks the radio,
     * which then enables the input through onCheckedChanged.
     */
    public final void onInputTouched(View view) {
        radioButton.setChecked(true);
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The listener is told first, before this view changes its own children.
        if (null != checkedChangeListener) {
            checkedChangeListener.onCheckedChanged(compoundButton, isChecked);
        }

        // Details appear only for a checked option that has details text; unchecked or empty hides
        // them.
        if(isChecked && !TextUtils.isEmpty(detailsText.getText())){
            detailsText.setVisibility(VISIBLE);
        }else{
            detailsText.setVisibility(GONE);
        }

        if (isChecked) {
            inputTouchTarget.setVisibility(GONE);
            otherAmountInput.setEnabled(true);
            otherAmountInput.requestFocus();
            AppUtils.showKeyboard(otherAmountInput);

        } else {
            inputTouchTarget.setVisibility(VISIBLE);
            // Unchecking resets the amount to a formatted zero; that setText fires amountWatcher,
            // so the listener receives the reset amount.
            otherAmountInput.setText(AppUtils.formatCentsAsCurrency(0));
            otherAmountInput.setEnabled(false);
            otherAmountInput.clearFocus();
            AppUtils.hideKeyboardCurrent();
        }
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    /**
     * One object handles both check changes, through the inherited method, and amount edits.
     */
    public interface AmountChangeListener extends CompoundButton.OnCheckedChangeListener {
        void onAmountChanged(Editable editable);
    }
}
