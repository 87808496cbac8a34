/*
 * Shows the credit score influences screen. createView builds and themes the view with this plugin
 * as listener and logs a screen view. configureToolbar titles it from the style service, and
 * openDetails navigates to the credit score presenter. The plugin reports having a toolbar and a
 * full-width layout.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.creditscore.CreditScorePresenter;

import java.lang.ref.WeakReference;

public class CreditScorePlugin implements ViewProvider, ToolbarAware, ToolbarConfigurable {

    public final PlugInManager host;
    public WeakReference<CreditScoreView> viewRef = new WeakReference<>(null);
    public AnalyticsTracker analytics;

    public CreditScorePlugin(PlugInManager plugInManager) {
        host = plugInManager;
        this.analytics = host.getEventTracker();
    }

    @Override
    public CreditScoreView createView(Context context) {
        final CreditScoreView view = buildView(context);
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyTheme(host.getProfileFlow());

        analytics.buildEvent()
                .setEventType(TrackingEvent.EventType.ScreenView)
                .cd("credit score influences")
                .send();
        return view;
    }

    public CreditScoreView buildView(Context context) {
        return new CreditScoreView(context);
    }

    /**
     * Navigates first, then logs an event in category "credit score influences" with action "tap
     * back" and label "tap".
     */
    public void openDetails() {
        host.getActiveView().navigate(FlowScreen.CREDIT_SCORE, new CreditScorePresenter(host));
        analytics.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score influences")
                .ea("tap back")
                .el("tap").send();
    }

    @Override
    public void onNavigateBack() {
        // Back navigation goes forward to the CreditScorePresenter screen through openDetails, and
        // so is logged the same way.
        openDetails();
    }

    @Override
    public void configureToolbar(ToolbarControl toolbar) {
        StyleService styleService = host.getProfileFlow();
        toolbar.setTitle(styleService.getRef("creditScore", "influences", "title").getValue());
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}
