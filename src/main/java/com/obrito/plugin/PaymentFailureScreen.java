/*
 * Shows the payment-failure screen with a customer-service number, taken from the caller or from
 * the config constants. createView detaches any earlier view's listener, then creates and themes a
 * new view and logs a screen view with the number. Done and back both return to the account
 * screen, while the call action logs the tap and dials.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class PaymentFailureScreen implements ViewProvider, PaymentProcessingView.Listener, ToolbarConfigurable, ToolbarAware
{
    public final PlugInManager host;
    public final String phoneNumber;
    public WeakReference<PaymentProcessingView> viewRef = new WeakReference<>(null);

    public PaymentFailureScreen(final PlugInManager host, final String number)
    {
        this.host = host;
        phoneNumber = number;
    }

    /**
     * Uses the customer-service number from the config constants.
     */
    public PaymentFailureScreen(final PlugInManager host)
    {
        this(host, host.getProfileFlow().getConfigReader().getStringAt("constants", "phoneNumber", "customerService"));
    }

    public PaymentProcessingView createPaymentView(final Context context)
    {
        return new PaymentProcessingView(context);
    }

    @Override
    public PaymentProcessingView createView(final Context context)
    {
        // Clearing the earlier view's listener stops a stale view from calling back into this
        // screen.
        ListenerView previous = viewRef.get();
        if(previous != null)
        {
            previous.setListener(null);
        }

        PaymentProcessingView view = createPaymentView(context);
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyTheme(host.getProfileFlow());
        host.getEventTracker().buildScreenView("payment process failure")
            .cd7(phoneNumber)
            .send();
        return view;
    }

    @Override
    public void configureToolbar(final ToolbarControl toolbarControl)
    {
        // With no navigation icon, back handling goes through handlesBackPress and onBackPressed.
        toolbarControl.setNavigationIcon((Drawable) null);
    }

    @Override
    public boolean handlesBackPress()
    {
        return true;
    }

    @Override
    public boolean isFullWidth()
    {
        return false;
    }

    @Override
    public void onBackPressed()
    {
        returnToAccount();
    }

    public final void returnToAccount()
    {
        host.getActiveView().navigate(new NavigationEvent.ActionBuilderBase()
            .goTo(FlowScreen.ACCOUNT)
            .build());
    }

    @Override
    public void onSecondaryClick(final View v)
    {

    }

    @Override
    public void onPrimaryClick(final View v)
    {
        host.getEventTracker().buildLabeledEvent("autopay",
                "payment process failure",
                "tap done")
            .send();
        returnToAccount();
    }

    /**
     * Dials the number passed in by the view, not the phoneNumber field. For example, "123" is
     * logged as "tap call 123".
     */
    @Override
    public void onCallCustomerService(final String number)
    {
        String message = String.format("tap call %s", number);
        host.getEventTracker().buildLabeledEvent("payments",
                "payment process failure customer service",
                message)
            .send();
        AppUtils.dialPhone(number);
    }
}
