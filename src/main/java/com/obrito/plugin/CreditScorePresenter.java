/*
 * Presenter for the credit score learn more screen: it builds the view, binds it to the profile
 * flow style, sets the toolbar title from a style entry, and sends screen view and tap events.
 * Going back navigates to the credit score screen with a new presenter from the creditscore
 * package. That class shares this one's simple name, so it is written out in full.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

public class CreditScorePresenter implements ViewProvider, ToolbarConfigurable, ToolbarAware
{
    public WeakReference<CreditScoreLearnMoreView> presenterView = new WeakReference<>(null);
    public final PlugInManager context;
    public AnalyticsTracker tracker;

    public CreditScorePresenter(PlugInManager context)
    {
        this.context = context;
        this.tracker = context.getEventTracker();
    }

    @Override
    public CreditScoreLearnMoreView createView(Context context)
    {
        // The Context parameter shadows the PlugInManager field named context, so the field is
        // reached through this.context.
        CreditScoreLearnMoreView view = newView(context);
        presenterView = new WeakReference<>(view);
        view.setPresenter(this);
        view.bind(this.context.getProfileFlow());
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.ScreenView)
                .cd("credit score learn more")
                .send();
        return view;
    }

    // Returns to the credit score screen.
    public void trackLearnMore()
    {
        context.getActiveView().navigate(FlowScreen.CREDIT_SCORE, new com.obrito.plugin.creditscore.CreditScorePresenter(context));
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score learn more")
                .ea("tap back")
                .el("tap")
                .send();
    }

    @Override
    public void onLearnMoreTapped()
    {
        // The view's callback goes through trackLearnMore, which navigates first and then logs the
        // tap back event.
        trackLearnMore();
    }

    @Override
    public void configureToolbar(ToolbarControl controller)
    {
        // The title text comes from the creditScore learnMore title entry of the profile flow
        // style.
        controller.setTitle(context.getProfileFlow().getRef("creditScore", "learnMore", "title").getValue());
    }

    /**
     * Not final, so a subclass can override it to supply a different view.
     */
    public CreditScoreLearnMoreView newView(Context context) {
        return new CreditScoreLearnMoreView(context);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
    @Override
    public boolean isFullWidth() {
        return true;
    }
}
