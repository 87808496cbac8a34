/*
 * Builds the AutoPay success card for a saved AutoPay and logs a screen view under screenLabel. On
 * Done it logs a tap under the same label and navigates to the account screen.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.obrito.plugin.model.AutoPay;

/**
 * The AutoPay success screen: the saved AutoPay's summary and a Done button back to account home.
 * screenLabel names the screen in analytics ("successfully enrolled autopay" or "successfully
 * updated autopay").
 */
public class AutoPayCompletePresenter implements ViewProvider, FloatingCardView.Listener, ToolbarConfigurable {

    public final PlugInManager coordinator;
    public final AutoPay autoPay;
    public final String screenLabel;

    public AutoPayCompletePresenter(PlugInManager coordinator, AutoPay autoPay, String screenLabel) {
        this.coordinator = coordinator;
        this.autoPay = autoPay;
        this.screenLabel = screenLabel;
    }

    /**
     * Themes the card before createView binds the AutoPay and the listener, so the bound values
     * land on a view that is already styled.
     */
    public AutoPayCompleteView createCompleteView(Context context, StyleService strings) {
        AutoPayCompleteView view = new AutoPayCompleteView(context);
        view.applyTheme(strings);
        return view;
    }

    @Override
    public View createView(Context context) {
        AutoPayCompleteView view = createCompleteView(context, coordinator.getProfileFlow());
        view.applyAutoPay(autoPay);
        view.setListener(this);
        // The screen view is sent on each createView call, so recreating the view logs it again.
        coordinator.getEventTracker().buildScreenView(screenLabel).send();
        return view;
    }

    @Override
    public void onPrimaryClick(View view) {
        // screenLabel is also the event action, so enrolment and update successes stay apart in
        // analytics.
        coordinator.getEventTracker().buildLabeledEvent("autopay", screenLabel, "tap done").send();
        coordinator.getActiveView().navigate(new NavigationEvent.ActionBuilderBase()
                .goTo(FlowScreen.ACCOUNT)
                .build());
    }

    @Override
    public void configureToolbar(ToolbarControl control) {
        // A null drawable removes the toolbar's navigation icon.
        control.setNavigationIcon((android.graphics.drawable.Drawable) null);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}
