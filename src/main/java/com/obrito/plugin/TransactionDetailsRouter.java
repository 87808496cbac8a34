/*
 * Shows one transaction's details from one of two sources fixed at construction: a Transaction, or
 * a push notification's extra data parsed into TransactionArgs. Exactly one of transaction and
 * notificationArgs is non-null, and createView branches on that to fill a TransactionDetailsView.
 * It then logs the "activity details" screen view, tagged with the payment id or as a transaction
 * notification. The toolbar title comes from the activity/transactionDetails/screenTitle ref.
 */
package com.obrito.plugin;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * The details screen of one card transaction: either a Transaction tapped in activity, or the
 * transaction a "transaction_detail" push notification describes.
 */
public class TransactionDetailsRouter implements ViewProvider, ToolbarConfigurable {

    public final PlugInManager app;
    public final Transaction transaction;
    public final TransactionArgs notificationArgs;

    public TransactionDetailsRouter(PlugInManager app, Transaction transaction) {
        this.app = app;
        this.transaction = transaction;
        this.notificationArgs = null;
    }

    public TransactionDetailsRouter(PlugInManager app, JsonObject notificationExtra) {
        this.app = app;
        this.transaction = null;
        this.notificationArgs = new TransactionArgs(notificationExtra);
    }

    @Override
    public TransactionDetailsView createView(Context context) {
        TransactionDetailsView view = new TransactionDetailsView(context);
        // A null transaction means the notification constructor ran, so notificationArgs is set;
        // TransactionArgs accepts a null JSON object, so this branch has values even when the
        // extra was missing.
        if (transaction != null) {
            view.showTransaction(app.getProfileFlow(), transaction);
            app.getEventTracker().buildScreenView("activity details").cd1(transaction.getPaymentId()).send();
        } else {
            view.showPushNotification(app.getProfileFlow(), notificationArgs);
            app.getEventTracker().buildScreenView("activity details").cd6("transaction notification").send();
        }
        return view;
    }

    @Override
    public void configureToolbar(ToolbarControl control) {
        control.setTitle(app.getProfileFlow().getRef("activity", "transactionDetails", "screenTitle").getValue());
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}
