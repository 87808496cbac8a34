/*
 * Builds the failure card on FloatingCardView: the constructor adds a PaymentErrorView as the
 * content, hides the secondary button and labels the primary one, and applyTheme later fills in
 * the texts and the phone number from the StyleService. A call tap in the error view comes back
 * through onCallCustomerService, which passes the number currently shown to the Listener stored by
 * setListener. That listener is kept here and also given to the superclass.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

/**
 * The card shown when a payment could not be processed: a warning header, the failure message, the
 * customer-service hours and phone number, and a Done button.
 */
public class PaymentProcessingView extends FloatingCardView
        implements ListenerView<PaymentProcessingView.Listener>, PaymentErrorView.ContactListener {

    public interface Listener extends FloatingCardView.Listener {
        void onCallCustomerService(String number);
    }

    public final PaymentErrorView errorView;
    public Listener processingListener;

    public PaymentProcessingView(Context context) {
        super(context);
        errorView = new PaymentErrorView(context);
        // The card registers itself as the error view's contact listener, so a call tap arrives at
        // onCallCustomerService below.
        errorView.setListener(this);
        addContent(errorView);
        setSecondaryVisible(false);
        primaryButton.setText("Done");
    }

    @Override
    public void setListener(Listener listener) {
        // Kept here with the Listener type so the call method can be reached; the superclass
        // receives the same object.
        processingListener = listener;
        super.setListener(listener);
    }

    @Override
    public void onCallCustomerService() {
        // Null once the screen detaches the view, and the tap is then dropped. The number sent is
        // the text that applyTheme put on the phone view, so it matches what the user sees.
        if (processingListener != null) {
            processingListener.onCallCustomerService(errorView.getCsPhone().getText().toString());
        }
    }

    public void applyTheme(StyleService styles) {
        super.applyTheme(styles);
        setHeaderIcon(R.drawable.sypi_ic_warning_big);
        FormRef header = styles.getRef("payment", "processFailure", "errorHeader");
        // An empty configured header falls back to the built-in text, but the accessibility label
        // always comes from the config.
        setHeaderText(TextUtils.isEmpty(header.getValue()) ? "Payment not processed" : header.getValue(),
                header.getAccessibilityLabel());
        FormRef done = styles.getRef("payment", "processFailure", "doneButton");
        // Unless the config gives the done button a value, it keeps the "Done" label and its
        // default look.
        if (!TextUtils.isEmpty(done.getValue())) {
            done.applyButtonTertiary(primaryButton);
        }
        errorView.applyStyle(styles);
        styles.getRef("payment", "processFailure", "errorBody").setTextAndDescription(errorView.getMessage());
        styles.getRef("error", "customerService", "title").setTextAndDescription(errorView.getCustomerService());
        styles.getRef("error", "customerService", "serviceHours").setTextAndDescription(errorView.getCsWorkHours());
        // The same constants key that PaymentFailureScreen reads; the number also serves as the
        // spoken description.
        String phone = styles.getConfigReader().getStringAt("constants", "phoneNumber", "customerService");
        errorView.getCsPhone().setText(phone);
        errorView.getCsPhone().setContentDescription(phone);
    }
}
