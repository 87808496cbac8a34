package com.obrito.plugin;

import android.content.Context;

/**
 * The credit score section's "see a problem with your score" page (creditScore/problem): what to
 * do when the score or report looks wrong. Its button returns to the score screen.
 */
public class ProblemAction implements ViewProvider, ToolbarConfigurable {

    public final PlugInManager context;
    public final AnalyticsTracker tracker;

    public ProblemAction(PlugInManager context) {
        this.context = context;
        this.tracker = context.getEventTracker();
    }

    @Override
    public CreditScoreLearnMoreView createView(Context viewContext) {
        CreditScoreLearnMoreView view = new CreditScoreLearnMoreView(viewContext);
        view.bindSection(context.getProfileFlow(), "problem");
        view.setOnBackTapped(this::backToScore);
        tracker.buildScreenView("credit score problem").send();
        return view;
    }

    public void backToScore() {
        context.getActiveView().navigate(FlowScreen.CREDIT_SCORE,
                new com.obrito.plugin.creditscore.CreditScorePresenter(context));
        tracker.buildLabeledEvent("credit score problem", "tap back", "tap").send();
    }

    @Override
    public void configureToolbar(ToolbarControl controller) {
        controller.setTitle(context.getProfileFlow().getRef("creditScore", "problem", "title").getValue());
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}
