/*
 * Confirmation screen shown after a payment is cancelled. It inflates its own content into the
 * base confirm view and hides the secondary action. On bind, it themes the base and then fills in
 * the amount, date and confirmation number from a Transaction. Labels come from the
 * activity.cancelPayment strings, and values get the palette's on-surface style.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

public class CancelPaymentConfirmationView extends BaseConfirmView {

    public TextView amountLabel;
    public TextView amountValue;
    public TextView cancellationDateLabel;
    public TextView dateValue;
    public TextView confNumberLabel;
    public TextView confNumberValue;

    public CancelPaymentConfirmationView(Context context) {
        this(context, null);
    }

    public CancelPaymentConfirmationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CancelPaymentConfirmationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Content is inflated before the secondary action is hidden, so only the primary done
        // button remains.
        inflateContent(context);
        setSecondaryVisible(false);
    }

    public void inflateContent(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without attaching so that addContent decides where it goes. The
        // findViewById calls below only find these views once the child has been added.
        View child = inflater.inflate(R.layout.sypi_cancel_payment_confirmation_view,
                this,
                false);

        this.addContent(child);
        amountLabel = (TextView) findViewById(R.id.cancel_payment_amount_label);
        amountValue = (TextView) findViewById(R.id.cancel_payment_amount_value);
        cancellationDateLabel = (TextView) findViewById(R.id.cancel_payment_cancellation_date_label);
        dateValue = (TextView) findViewById(R.id.cancel_payment_date_value);
        confNumberLabel = (TextView) findViewById(R.id.cancel_payment_conf_number_label);
        confNumberValue = (TextView) findViewById(R.id.cancel_payment_conf_number_value);
    }

    public void bind(StyleService strings, Transaction transaction) {
        // The base theme is applied first and the details second, so the detail styling is applied
        // last.
        super.applyTheme(strings);
        bindDetails(strings, transaction);
    }

    public final void bindDetails(StyleService strings, Transaction transaction) {
        PaletteStyler palette = strings.getPalette();

        FormRef headerText = strings.getRef("activity", "cancelPayment", "cancelPaymentSuccess");
        this.setHeaderText(headerText.getValue(), headerText.getAccessibilityLabel());

        this.setHeaderIcon(R.drawable.sypi_ic_success_big);

        strings.getRef("activity", "cancelPayment","amount").applyText(amountLabel);
        palette.styleOnSurfaceText(amountValue);
        amountValue.setText(AppUtils.formatCents(transaction.getAmount()));

        strings.getRef("activity", "cancelPayment", "cancellationDate").applyText(cancellationDateLabel);
        palette.styleOnSurfaceText(dateValue);
        // The cancellation date is the device's current date at bind time, not a value from the
        // transaction.
        dateValue.setText(AppUtils.formatDate(AppUtils.longDateFormat, new Date()));

        strings.getRef("activity", "cancelPayment", "confirmationNumber").applyText(confNumberLabel);
        palette.styleOnSurfaceText(confNumberValue);
        confNumberValue.setText(transaction.getPaymentId());

        FormRef doneLabel = strings.getRef("activity", "cancelPayment", "doneButton");
        // The inherited primary button becomes the done button, styled as tertiary.
        doneLabel.applyButtonTertiary(primaryButton);
    }
}
