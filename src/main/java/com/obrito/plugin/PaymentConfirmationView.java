/*
 * Shows a payment success screen. Each constructor inflates a details layout into the base view's
 * content area, keeps references to its four caption and four value text views, and hides the
 * secondary button. applyTheme fills the header, captions, footer message and done button from the
 * style service's "payment", "confirmation" references. showPayment writes a PaymentDetails
 * object's amount, bank and date text into the value views.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class PaymentConfirmationView extends BaseConfirmView {

    /**
     * Caption views get their text from the theme, and the matching value views below get payment
     * data. All eight stay null until initViews runs from the constructor.
     */
    public TextView amountLabel;
    public TextView sourceLabel;
    public TextView dateLabel;
    public TextView confirmationNumberLabel;
    public TextView amountValue;
    public TextView sourceValue;
    public TextView dateValue;
    public TextView confirmationNumberValue;

    public PaymentConfirmationView(Context context) {
        this(context, null);
    }

    public PaymentConfirmationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so every instance gets its content inflated and the
     * secondary button hidden.
     */
    public PaymentConfirmationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setSecondaryVisible(false);
    }

    public final void initViews() {
        // The layout is inflated without attaching it so that addContent can place it. The
        // findViewById lookups below search this view's hierarchy, so they only find these views
        // once the content is attached.
        View payment_details = LayoutInflater.from(getContext()).inflate(R.layout.sypi_payment_confirmation_view, this, false);
        addContent(payment_details);

        amountLabel = (TextView) findViewById(R.id.payment_confirmation_amount_label);
        sourceLabel = (TextView) findViewById(R.id.payment_confirmation_source_label);
        dateLabel = (TextView) findViewById(R.id.payment_confirmation_date_label);
        confirmationNumberLabel = (TextView) findViewById(R.id.payment_confirmation_conf_number_label);

        amountValue = (TextView) findViewById(R.id.payment_confirmation_amount_value);
        sourceValue = (TextView) findViewById(R.id.payment_confirmation_source_value);
        dateValue = (TextView) findViewById(R.id.payment_confirmation_date_value);
        confirmationNumberValue = (TextView) findViewById(R.id.payment_confirmation_conf_number_value);

    }

    @Override
    public void applyTheme(StyleService state) {
        // This returns before super.applyTheme when there is no form root, so a style service
        // without one leaves even the base parts of the view unthemed.
        if (state == null || state.getFormRoot() == null) return;
        super.applyTheme(state);

        // The header reference supplies both the visible text and the accessibility label passed
        // with it.
        FormRef ref = state.getRef("payment", "confirmation", "header");
        setHeaderText(ref.getValue(),ref.getAccessibilityLabel());
        setHeaderIcon(R.drawable.sypi_ic_success_big);

        state.getRef("payment", "confirmation", "amountLabel").applyText(amountLabel);
        state.getRef("payment", "confirmation", "dateLabel").applyText(dateLabel);
        state.getRef("payment", "confirmation", "sourceLabel").applyText(sourceLabel);
        state.getRef("payment", "confirmation", "confirmationNumberLabel").applyText(confirmationNumberLabel);

        state.getRef("payment", "confirmation", "message").setTextAndDescription(footerText);
        state.getRef("payment", "confirmation", "doneButton").applyButtonTertiary(primaryButton);

        // The value fields take their treatment from the form root instead of from per-field
        // references like the captions.
        state.getFormRoot().setTextAndDescription(amountValue);
        state.getFormRoot().setTextAndDescription(dateValue);
        state.getFormRoot().setTextAndDescription(sourceValue);
        state.getFormRoot().setTextAndDescription(confirmationNumberValue);
    }

    public void showPayment(PaymentDetails payment) {
        // A null payment leaves whatever values were shown before unchanged.
        if (payment == null) {
            return;
        }

        // The amount is held as integer cents and turned into a currency string by AppUtils.
        amountValue.setText(AppUtils.formatCentsAsCurrency(payment.getAmountCents()));
        // This expects a selected bank on the payment, because a null bank would throw here.
        sourceValue.setText(payment.getSelectedBank().getNickNameWithLast4AccountNumbers());
        dateValue.setText(payment.getFormattedDueDate());
        confirmationNumberValue.setText(payment.getDueDateText());
    }

}
