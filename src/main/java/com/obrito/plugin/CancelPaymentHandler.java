/*
 * Backs the cancel-payment failure screen. createView builds a CancelPaymentErrorView, registers
 * this handler as its listener, binds the strings and logs a screen view carrying the try-again
 * text. onDoneTapped logs the tap and navigates to the account screen. showError dials a phone
 * number.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CancelPaymentHandler
implements ViewProvider,
ToolbarConfigurable {

    public PlugInManager pluginComponents;
    public final StyleService strings;

    public CancelPaymentHandler(PlugInManager pluginComponents) {
        this.pluginComponents = pluginComponents;
        this.strings = pluginComponents.getProfileFlow();
    }

    @Override
    public CancelPaymentErrorView createView(Context context) {
        CancelPaymentErrorView view = this.newView(context);
        view.setListener(this);
        view.bind(this.strings);
        AnalyticsTracker tracker = this.pluginComponents.getEventTracker();
        tracker.buildScreenView("cancel payment failure").cd7(this.strings.getRef("activity", "cancelPayment", "cancelPaymentTryAgainText").getValue()).send();
        return view;
    }

    /**
     * Public and non-final; createView configures whatever view this returns.
     */
    public CancelPaymentErrorView newView(Context context) {
        return new CancelPaymentErrorView(context);
    }


    /**
     * Despite its name, only dials the given number through AppUtils.
     */
    public void showError(String phone) {
        AppUtils.dialPhone(phone);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public void configureToolbar(ToolbarControl control) {
        control.b((Drawable) null);
    }

    public void onDoneTapped() {
        AnalyticsTracker tracker = this.pluginComponents.getEventTracker();
        tracker.buildLabeledEvent("activity", "cancel payment failure", "tap done").send();
        AccountAction accountAction = new AccountAction(this.pluginComponents);
        // Builds a navigation event that targets FlowScreen.ACCOUNT with a new AccountAction.
        this.pluginComponents.getActiveView().navigate(new NavigationEvent.ActionBuilderBase().a(FlowScreen.ACCOUNT, accountAction).a());
    }
}
