/*
 * Shows the error card after cancelling a scheduled payment fails, and routes its two actions to a
 * CancelPaymentHandler. Wiring happens in the constructor, texts and phone come from the
 * StyleService in bind, and taps reach the handler only after setListener has given it one. The
 * Done tap becomes onDoneTapped, and the phone tap sends the number shown on the card to
 * showError.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * The card shown when cancelling a scheduled payment failed: the try-again message, the
 * customer-service phone (tap to call) and a Done button back to account home.
 */
public class CancelPaymentErrorView extends FloatingCardView
        implements FloatingCardView.Listener, PaymentErrorView.ContactListener {

    public final PaymentErrorView errorView;
    public CancelPaymentHandler handler;

    public CancelPaymentErrorView(Context context) {
        super(context);
        errorView = new PaymentErrorView(context);
        // This registers the card for the phone tap, which arrives in onCallCustomerService.
        errorView.setListener(this);
        addContent(errorView);
        setSecondaryVisible(false);
        primaryButton.setText("Done");
        // The call goes through super because this class's own setListener takes a
        // CancelPaymentHandler; this is what routes Done taps to onPrimaryClick.
        super.setListener((FloatingCardView.Listener) this);
    }

    public void setListener(CancelPaymentHandler handler) {
        this.handler = handler;
    }

    public void bind(StyleService strings) {
        applyTheme(strings);
        setHeaderIcon(R.drawable.sypi_ic_warning_big);
        FormRef header = strings.getRef("activity", "cancelPayment", "cancelPaymentErrorHeader");
        // An empty configured header falls back to the fixed text, but the accessibility label is
        // still taken from the reference.
        setHeaderText(TextUtils.isEmpty(header.getValue()) ? "Payment not cancelled" : header.getValue(),
                header.getAccessibilityLabel());
        errorView.applyStyle(strings);
        strings.getRef("activity", "cancelPayment", "cancelPaymentTryAgainText").setTextAndDescription(errorView.getMessage());
        strings.getRef("error", "customerService", "title").setTextAndDescription(errorView.getCustomerService());
        strings.getRef("error", "customerService", "serviceHours").setTextAndDescription(errorView.getCsWorkHours());
        // The same number is both shown and read aloud, and onCallCustomerService later reads it
        // back from this view.
        String phone = strings.getConfigReader().getStringAt("constants", "phoneNumber", "customerService");
        errorView.getCsPhone().setText(phone);
        errorView.getCsPhone().setContentDescription(phone);
        FormRef done = strings.getRef("activity", "cancelPayment", "doneButton");
        // The button keeps the constructor's "Done" label unless the config supplies a non-empty
        // one.
        if (!TextUtils.isEmpty(done.getValue())) {
            done.applyButtonTertiary(primaryButton);
        }
    }

    @Override
    public void onPrimaryClick(View view) {
        // Taps made before setListener, or with a null handler, are ignored.
        if (handler != null) {
            handler.onDoneTapped();
        }
    }

    @Override
    public void onCallCustomerService() {
        if (handler != null) {
            handler.showError(errorView.getCsPhone().getText().toString());
        }
    }
}
