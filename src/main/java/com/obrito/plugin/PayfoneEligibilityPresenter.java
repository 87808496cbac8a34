/*
 * Controls the additional-details step of the payfone apply flow. loadData stores a new form built
 * from the given data, and saveForm caches the submitted form in the pre-fill manager and starts
 * the apply. createView binds a fresh view to the current form and records a screen view tagged
 * with the flow name. The toolbar back and close actions record analytics, and then either go
 * back, return to the apply screen, or close.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class PayfoneEligibilityPresenter implements ViewProvider,
        ToolbarConfigurable, BackHandler {

    // VIEW STATE
    public WeakReference<PayfoneEligibilityView> viewRef =
            new WeakReference<>(null);
    // SDK
    public final PlugInManager coordinator;
    //MODEL
    public FormData model;

    /**
     * Set by loadData; true when the loaded email address is null or empty.
     */
    public boolean emailEmpty;
    /**
     * Starts empty, so the one-argument constructor always replaces it with "payfone"; the
     * two-argument constructor then overwrites that with its argument, even an empty one.
     */
    public String flow = "";

    public PayfoneEligibilityPresenter(PlugInManager coordinator) {
        this.coordinator = coordinator;
        if (TextUtils.isEmpty(flow)) {
            flow = "payfone";
        }
    }

    public PayfoneEligibilityPresenter(PlugInManager coordinator, String flow) {
        this(coordinator);
        this.flow = flow;
    }

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC APIS
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // A device back press only records the event; the toolbar back arrow also navigates back.
        trackBackNavigation();
    }

    @Override
    public void configureToolbar(ToolbarControl toolbarControl) {
        toolbarControl.setBackListener(v -> {
            trackBackNavigation();
            coordinator.getActiveView().goBack();
        });

        toolbarControl.addMenuItem("Close", R.drawable.sypi_ic_close,
                item -> {
                    ApplyManager preFillManager =
                            coordinator.getPreFillManager();
                    preFillManager.trackClose("payfone");
                    preFillManager.resetApplyState();

                    // Outside the host app source, and when not apply-only, closing returns to the
                    // apply screen; otherwise the whole view closes.
                    if (SdkState.getInstance().getSource() != SdkState.Origin.HOST_APP &&
                            !coordinator.isApplyOnly()) {
                        coordinator.getActiveView().navigate(
                                new NavigationEvent.ActionBuilderBase()
                                        .setDestination(FlowScreen.APPLY)
                                        .build());
                    } else {
                        coordinator.getActiveView().close();
                    }

                    // Returning true marks the menu tap as handled.
                    return true;
                });
    }

    @Override
    public PayfoneEligibilityView createView(Context context) {
        PayfoneEligibilityView view = newView(context);
        PayfoneEligibilityView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(
                    (PayfoneEligibilityPresenter) null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyStyle(coordinator.getProfileFlow());
        // The model is null if loadData has not run yet.
        view.setFormData(model);

        coordinator.getEventTracker()
                .buildScreenView("apply payfone additional details")
                .cd1cd2(flow)
                .prs("3")
                .setApplyPrefilled(coordinator.getPreFillData() != null)
                .send();

        return view;
    }

    public PayfoneEligibilityView newView(Context context) {
        return new PayfoneEligibilityView(context);
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    public void loadData(FormData fd) {
        // Stores a new FormData built from fd, and caches that one, instead of keeping the
        // caller's object.
        model = new FormData(fd);
        coordinator.getPreFillManager().setCachedState(model);
        emailEmpty = TextUtils.isEmpty(model.getEmailAddress());
    }

    public void saveForm(FormData formData) {
        // Unlike loadData, this keeps the caller's object itself as the model.
        model = formData;
        coordinator.getPreFillManager().setCachedState(model);
        coordinator.getPreFillManager().startApply();

        coordinator.getEventTracker()
                .buildLabeledEvent("apply", "payfone eligibility additional details", "tap continue")
                .send();
    }

    private void trackBackNavigation() {
        coordinator.getEventTracker().buildLabeledEvent("apply",
                "apply navigation", "tap back")
                .cd1("payfone")
                .cd2("payfone")
                .send();
    }

}
