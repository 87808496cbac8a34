/*
 * Payment details screen that can also cancel a pending payment. It is built either from JSON
 * arguments, shown as a received payment, or from a Transaction, tracked as a refund, processed or
 * pending payment. showCancelDialog opens a confirmation whose positive button posts an event.
 * onEvent catches it while the controller is subscribed, from createView until onDetach, and sends
 * the cancel request in the background. A status of 200 resets the idle timer and menu and opens
 * the cancelled screen; any other status opens the cancel error screen.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public class PaymentDetailsCancelController implements ViewProvider, ToolbarConfigurable, BackHandler, ToolbarAware, EventBusHelper.EventSubscriber {

    public final PlugInManager app;
    public final StyleService translations;
    /**
     * Null when built from JSON arguments; in the other constructor it is never null, with an
     * empty Transaction used for a null argument.
     */
    public final Transaction payment;
    /**
     * Null when built from a Transaction; createView checks it to choose the binding and
     * analytics.
     */
    public final TransactionArgs paymentModel;
    /**
     * Holds the most recently created view without keeping it alive; starts empty.
     */
    public WeakReference dialogRef = new WeakReference(null);

    public PaymentDetailsCancelController(final PlugInManager app, final JsonObject argsModel) {
        this.app = app;
        translations = app.getProfileFlow();
        // Null arguments become an empty JSON object, so paymentModel is never null in this
        // constructor.
        paymentModel = argsModel != null ? new TransactionArgs(argsModel) : new TransactionArgs(new JsonObject());
        payment = null;
    }

    public PaymentDetailsCancelController(final PlugInManager app, final Transaction transaction) {
        this.app = app;
        translations = app.getProfileFlow();
        payment = transaction != null ?  transaction : new Transaction(new JsonObject());
        paymentModel = null;
    }

    @Override
    public PaymentDetailsView createView(final Context source) {

        PaymentDetailsView detailsView = new PaymentDetailsView(source);
        // A view from an earlier createView loses its presenter, so only the newest view calls
        // back into this controller.
        PaymentDetailsView oldView = (PaymentDetailsView) dialogRef.get();
        if (oldView!=null) {
            oldView.setPresenter(null);
        }
        dialogRef = new WeakReference(detailsView);

        detailsView.setPresenter(this);
        // show info
        if (paymentModel != null) {
            detailsView.bindTransaction(translations, paymentModel);
            trackPaymentReceived(app.getEventTracker());
        } else {
            detailsView.bindPayment(translations, payment);
            trackPaymentDetails(app.getEventTracker());
        }

        // Subscribed so the dialog's positive event reaches onEvent, until the screen is left.
        EventBusHelper.subscribe(this);

        return detailsView;
    }

    @Override
    public void onDetach() {
        EventBusHelper.unsubscribe(this);
    }

    public final void trackPaymentReceived(final AnalyticsTracker tracker) {
        tracker.buildScreenView("activity details")
            .cd6("payment received")
            .send();
    }

    private void trackPaymentDetails(final AnalyticsTracker tracker) {
        final TrackingEvent builder = tracker.buildScreenView("activity details");

        // Refund is checked first, so a processed refund is still tracked as a refund; a processed
        // non-refund gives processed payment, anything else pending payment.
        if (payment.getTypeEnum() == Transaction.TransactionType.REFUND) {
            builder.cd1(payment.getPaymentId()).cd6("refund transaction");
        } else if (payment.getStatusEnum().isProcessed()) {
            builder.cd1(payment.getPaymentId()).cd6("processed payment");
        } else {
            builder.cd1(payment.getPaymentId()).cd6("pending payment");
        }

        builder.send();
    }

    public final void onPositiveClicked() {
        onPaymentResponse(PaymentRequests2.cancelPayment(payment.getPaymentId()));
    }

    @Override
    public void trackBackTap() {
        app.getEventTracker().buildLabeledEvent("activity", "activity details navigation", "tap back")
            .send();
    }

    @Override
    public void onEvent(final Object event, final Object[] payload){
        // Reacts only to the positive event name that showCancelDialog gave the dialog; other
        // events are ignored.
        if (positiveEventName == event) {
            onPositiveClicked();
        }
    }

    @Override
    public void configureToolbar(ToolbarControl action) {
        Toolbar toolbar = action.getToolbar();
        translations.getRef("activity", "paymentDetails", "screenTitle")
            .applyToolbar(toolbar);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    public void onPaymentResponse(SypiRequest request) {
        app.getActiveView().showLoading();
        app.runInBackground(() -> {
            // Only the exact status string 200 counts as success.
            if ("200".equals(ApiResponse.fromRequest(request).getStatus())) {
                app.getIdleTimer().reset();
                app.getMenuController().resetDefault();
                navigateToCancelScreen();
            } else {
                navigateToErrorScreen();
            }
            // Loading is hidden after either navigation.
            app.getActiveView().hideLoading();
        });

    }

    private void navigateToErrorScreen() {
        CancelPaymentHandler source = new CancelPaymentHandler(app);
        app.getActiveView().navigate(FlowScreen.ACCOUNT, source);
    }

    public final void navigateToCancelScreen() {
        PaymentCancelledController dataSource = new PaymentCancelledController(app, payment);
        app.getActiveView().navigate(FlowScreen.ACCOUNT, dataSource);
    }

    public void showCancelDialog() {
        app.getEventTracker().buildLabeledEvent("activity", "cancel pending payment", "tap").send();
        String messageTemplate = app.getProfileFlow().getRef("activity", "cancelPayment", "cancelPaymentModalBody").getValue();
        String okText = app.getProfileFlow().getRef("activity", "cancelPayment", "cancelPaymentModalOk").getValue();
        String cancelText = app.getProfileFlow().getRef("activity", "cancelPayment", "cancelPaymentModalCancel").getValue();
        // The posted date is converted from the short to the long date format for the dialog text.
        String postedDate = AppUtils.reformatDate(AppUtils.shortDateFormat, AppUtils.longDateFormat, payment.getPostedDate());
        String amount = AppUtils.formatCents(payment.getAmount());
        // Replaces the payment_amount and payment_date tokens in the body; a null amount becomes
        // empty text.
        final String message = messageTemplate.replace("payment_amount", amount != null? amount : "").replace("payment_date", postedDate);
        String title = app.getProfileFlow().getRef("activity", "cancelPayment", "cancelPaymentModalTitle").getValue();

        AnalyticsOverlay.ConfirmDialogBuilder confirmBuilder = new AnalyticsOverlay.ConfirmDialogBuilder(message, okText);
        confirmBuilder.setTitle(title);
        confirmBuilder.setPositiveText(okText);
        // The dialog posts this event name on confirm, and onEvent matches it.
        confirmBuilder.setPositiveEvent(positiveEventName);
        confirmBuilder.setNegativeText(cancelText);

        // The tracker class's simple name is used as the dialog tag.
        app.getDataStore().show(confirmBuilder.build(new CancelPaymentDialogTracker()), CancelPaymentDialogTracker.class.getSimpleName());
    }

    /**
     * An instance field set during construction, so it is ready before any dialog is shown even
     * though it is declared below its use.
     */
    public final String positiveEventName = "PAYMENT_DETAILS_DIALOG_POSITIVE";

    /**
     * Analytics hooks for the cancel dialog: showing it, tapping cancel and tapping ok each record
     * their own event.
     */
    public static class CancelPaymentDialogTracker extends AnalyticsOverlay {
        @Override
        public void trackDialogShown(final AnalyticsTracker tracker) {
            tracker.buildScreenView("cancel payment alert").send();
        }

        @Override
        public void trackCancelTap(final AnalyticsTracker tracker) {
            tracker.buildLabeledEvent("activity", "cancel payment alert", "tap cancel").send();
        }

        @Override
        public void trackOkTap(final AnalyticsTracker tracker) {
            tracker.buildLabeledEvent("activity", "cancel payment alert", "tap ok").send();
        }
    }
}
