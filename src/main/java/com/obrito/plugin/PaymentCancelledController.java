/*
 * Confirmation screen shown after a payment is cancelled. createView builds the view, binds the
 * payment, records a screen view and tracks a delete-payment request built from the transaction.
 * The primary button records a tap and returns to the account tab; the secondary button does
 * nothing.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class PaymentCancelledController implements ViewProvider, ToolbarConfigurable, BaseConfirmView.Listener {

    public final PlugInManager app;
    public final StyleService resources;
    public final Transaction payment;

    public PaymentCancelledController(PlugInManager app, Transaction payment) {
        this.app = app;
        this.payment = payment;
        resources = app.getProfileFlow();
    }

    @Override
    public CancelPaymentConfirmationView createView(Context source) {
        CancelPaymentConfirmationView panel = newView(source);
        panel.setListener(this);
        panel.bind(resources, payment);
        app.getEventTracker()
            .buildScreenView("successful cancel payment")
            .send();
        applyPayment(app.getEventTracker(), payment);
        return panel;
    }

    /**
     * Public and not final, so a subclass can supply a different view.
     */
    public CancelPaymentConfirmationView newView(Context source) {
        return new CancelPaymentConfirmationView(source);
    }

    @Override
    public void configureToolbar(ToolbarControl action) {
        // Clears the navigation icon, so the toolbar shows no back arrow here.
        action.setNavigationIcon((Drawable) null);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public void onPrimaryClick(final View source) {
        app.getEventTracker()
                .buildLabeledEvent("activity", "successful cancel payment", "tap done")
                .send();
        // Opens the account tab with a new AccountAction screen.
        app.getActiveView().navigate(
            new NavigationEvent.ActionBuilderBase()
                .setTabScreen(FlowScreen.ACCOUNT, new AccountAction(app))
                .build()
        );
    }

    @Override
    public void onSecondaryClick(final View source) {
        // no-op secondary action
    }

    /**
     * Fills a delete-payment request from the transaction and passes it to the tracker.
     */
    public void applyPayment(AnalyticsTracker tracker, Transaction transaction) {
        PaymentRequests.DeletePaymentRequest request = new PaymentRequests.DeletePaymentRequest();
        request.fromTransaction(transaction);
        tracker.track(request);
    }
}
