/*
 * Builds the credit score tips page: createView binds a CreditScoreLearnMoreView to the profile
 * flow's "tips" section and logs a screen view. The view's back tap runs backToScore, which
 * navigates to a new credit score presenter and logs the tap event, while the toolbar title comes
 * from the creditScore/tips/title ref.
 */
package com.obrito.plugin;

import android.content.Context;

/**
 * The credit score section's "tips to improve your credit" page (creditScore/tips). Its button
 * returns to the score screen.
 */
public class TipsAction implements ViewProvider, ToolbarConfigurable {

    public final PlugInManager context;
    public final AnalyticsTracker tracker;

    public TipsAction(PlugInManager context) {
        this.context = context;
        this.tracker = context.getEventTracker();
    }

    @Override
    public CreditScoreLearnMoreView createView(Context viewContext) {
        CreditScoreLearnMoreView view = new CreditScoreLearnMoreView(viewContext);
        view.bindSection(context.getProfileFlow(), "tips");
        // The method reference ties the view's back button to backToScore, so leaving the page and
        // its analytics event always happen together.
        view.setOnBackTapped(this::backToScore);
        tracker.buildScreenView("credit score tips").send();
        return view;
    }

    public void backToScore() {
        context.getActiveView().navigate(FlowScreen.CREDIT_SCORE,
                new com.obrito.plugin.creditscore.CreditScorePresenter(context));
        tracker.buildLabeledEvent("credit score tips", "tap back", "tap").send();
    }

    @Override
    public void configureToolbar(ToolbarControl controller) {
        controller.setTitle(context.getProfileFlow().getRef("creditScore", "tips", "title").getValue());
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}
