/*
 * Presents the list of payment sources. createView builds a fresh bank list view wired to this
 * presenter, styles the active container's toolbar, and binds the bank state held by the shared
 * PaymentDetails object. selectSource stores the chosen bank id on that object, calls
 * selectDefaultBank and returns to the previous screen.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

/**
 * Presenter for the view listing all payment sources
 */
public class PaymentSourcePresenter implements ViewProvider {

    public WeakReference<ViewAllBanksView> viewRef = new WeakReference<>(null);
    public PaymentDetails sourceHandler;
    public PlugInManager services;

    public PaymentSourcePresenter(PlugInManager sypiContext, PaymentDetails plugin) {
        sourceHandler = plugin;
        services = sypiContext;
    }

    public ViewAllBanksView newView(Context context) {
        return new ViewAllBanksView(context);
    }

    @Override
    public ViewAllBanksView createView(Context context) {
        ViewAllBanksView oldView = viewRef.get();
        // Unhooking the old view stops it from calling back into this presenter.
        if (null != oldView) {
            oldView.setListener((PaymentSourcePresenter)null);
        }

        ViewAllBanksView bankView = newView(context);
        viewRef = new WeakReference<>(bankView);

        bankView.setListener(this);

        StyleService flow = services.getProfileFlow();
        // This toolbar belongs to the active view container, not to the bank view, so the
        // down-arrow icon and title set by styleToolbar change that shared toolbar.
        Toolbar toolbar = services.getActiveView().getToolbarControl().getToolbar();

        styleToolbar(flow, toolbar);
        bankView.bindContent(flow);
        bankView.bindBankState(sourceHandler);
        services.getEventTracker().buildScreenView("view all banks").send();
        return bankView;
    }

    public void styleToolbar(StyleService flow, Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.sypi_ic_down_arrows);
        flow.getRef("payment", "viewAllSources", "screenTitle").applyToolbar(toolbar);
    }

    public void selectSource(String bankId) {
        // The tap is tracked before the selection is stored and the screen is popped.
        services.getEventTracker().buildLabeledEvent("payments", "select payment source", "tap").send();
        sourceHandler.setSelectedBankId(bankId);
        sourceHandler.selectDefaultBank();
        services.getActiveView().goBack();
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}
