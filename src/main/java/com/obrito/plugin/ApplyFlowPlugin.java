/*
 * Picks which application flow screen to open when its view is first created. start chooses a
 * branch from SdkState's host-app-ready flag, the "prequal" config flag and the settings object's
 * Payfone flag. Each branch schedules a background task that navigates to the chosen presenter and
 * then resets started. The view itself is only an empty scroll view. The toolbar gets a Close
 * action that clears prefill data and either pops to root or goes back, depending on whether the
 * navigator session is active.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ApplyFlowPlugin implements ViewProvider, BackHandler, ToolbarConfigurable {

    /**
     * Set by start and cleared only inside the background tasks, after navigation; until then,
     * repeated createView calls skip start.
     */
    public boolean started = false;

    public PayfoneAuthHelper settings;
    public PlugInManager host;

    public ApplyFlowPlugin(PlugInManager host) {
        this.host = host;
        this.settings = host.getUiController();
    }

    @Override
    public EmptyStateScrollView createView(Context context) {
        if (!started) {
            start();
        }
        return newApplyView(context);
    }

    public EmptyStateScrollView newApplyView(Context context) {
        return new EmptyStateScrollView(context);
    }

    public void start() {
        started = true; //guard so that we don't end up with multiple calls and duplicate flows
        SdkState state = SdkState.getInstance();
        boolean hostAppReady = state.isHostAppReady();

        // The host-app-ready flag is used once: clearing it here sends a later start down the
        // Payfone or default branch instead.
        if (hostAppReady) {
            // Clear flags
            state.setHostAppReady(false);
            // With prequal enabled this goes to showApplyFlow; with it disabled, to
            // showPrequalFlow, which opens the prequal offer failure screen.
            if (isPrequalEnabled()) {
                showApplyFlow();
                return;
            }
            showPrequalFlow();
        } else if (settings.isApplyPayfoneEnabled()) {
            startFlow();
        } else {
            showDefaultFlow();
        }
    }

    public void showApplyFlow() {
        host.getActiveView().showLoading();
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                // If auth is possible or a card is already added, PrequalEligibilityPresenter
                // opens; ApplyProfileController opens only when both are false.
                boolean showApply = settings.checkAuthPossible() || SdkState.getInstance().isCardAdded();
                ViewProvider provider = showApply
                        ? new PrequalEligibilityPresenter(host)
                        : new ApplyProfileController(host);

                host.getActiveView().navigate(FlowScreen.APPLY, provider);

                started = false;
                host.getActiveView().hideLoading();
            }
        });
    }

    /**
     * Unlike showApplyFlow and startFlow, no loading indicator is shown around this navigation.
     */
    public void showPrequalFlow() {
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                PrequalOfferFailureController controller = new PrequalOfferFailureController(host);
                host.getActiveView().navigate(controller);
                started = false;
            }
        });
    }

    public void showDefaultFlow() {
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                showStandardFlow();
                started = false;
            }
        });
    }

    public void startFlow() {
        host.getActiveView().showLoading();
        host.runInBackground(new Runnable() {
            @Override
            public void run() {

                // If auth is possible, the alternate Payfone eligibility screen opens; otherwise
                // the standard apply screen opens.
                boolean use_new_flow = settings.checkAuthPossible();
                if (use_new_flow) {
                    showAlternateFlow();
                } else {
                    showStandardFlow();
                }

                started = false;
                host.getActiveView().hideLoading();
            }
        });
    }

    public void showStandardFlow() {
        // Each flow records whether the interstitial path was taken: false here, true in
        // showAlternateFlow, set before navigating.
        SdkState.getInstance().setInterstitialShown(false);
        ProfileApplyPresenter apply_screen = new ProfileApplyPresenter(host);
        host.getActiveView().navigate(FlowScreen.APPLY, apply_screen);
    }

    public void showAlternateFlow() {
        SdkState.getInstance().setInterstitialShown(true);
        PayfoneEligibilityPresenter2 ppc = new PayfoneEligibilityPresenter2(host);
        host.getActiveView().navigate(FlowScreen.APPLY, ppc);
    }

    @Override
    public void onBack() {

    }

    @Override
    public void configureToolbar(ToolbarControl toolbar) {
        // When the SDK was started from the host app, the navigation icon is removed, leaving the
        // Close action added below.
        if (SdkState.Origin.HOST_APP == SdkState.getInstance().getSource()) {
            toolbar.setNavigationIcon((Drawable) null);
        }

        // Close always clears prefill data first; returning true marks the menu item as handled.
        toolbar.addAction("Close", R.drawable.sypi_ic_close, item -> {
            host.getPreFillManager().clearPrefill();
            if (host.getNavigator().isSessionActive()) {
                host.getActiveView().popToRoot();
            } else {
                host.getActiveView().goBack();
            }
            return true;
        });
    }


    @Override
    public boolean isFullWidth() {
        return false;
    }

    public final boolean isPrequalEnabled() {
        // Reads the "prequal" boolean from the profile flow's config, and is false when the key is
        // absent.
        return host.getProfileFlow().getConfigReader().getBoolean("prequal", false);
    }
}
