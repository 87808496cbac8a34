/*
 * Shows the past rewards screen. createView binds a new history view to the style service and to
 * the host's certificate list from getConfigLoader, then logs a "past rewards" screen view.
 * configureToolbar sets the title from the style service.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public class RewardsHistoryPlugin implements ViewProvider, ToolbarConfigurable {

    public final PlugInManager host;
    public AnalyticsTracker analytics;

    public WeakReference<RewardsHistoryView> viewRef = new WeakReference<>(null);

    public RewardsHistoryPlugin(PlugInManager plugInManager) {
        host = plugInManager;
        analytics = host.getEventTracker();
    }

    @Override
    public RewardsHistoryView createView(Context context) {
        final RewardsHistoryView view = newHistoryView(context);
        viewRef = new WeakReference<RewardsHistoryView>(view);

        // The list is raw-typed; whatever getAllCertificates returns is passed straight to the
        // view.
        List accounts = host.getConfigLoader().getAllCertificates();
        view.bind(host.getProfileFlow(), accounts);

        // Logged on every build of the view.
        analytics.buildScreenView("past rewards").send();

        return view;
    }

    public RewardsHistoryView newHistoryView(Context context) {
        return new RewardsHistoryView(context);
    }

    @Override
    public void configureToolbar(ToolbarControl toolbar) {
        StyleService styleService = host.getProfileFlow();
        toolbar.setTitle(styleService.getRef("rewards", "pastRewardsView", "title").getValue());
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}
