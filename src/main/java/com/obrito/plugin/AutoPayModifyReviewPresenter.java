/*
 * Presents the review screen for changing an existing autopay, adapting the shared review
 * presenter with modify-specific views, tracking labels, exit prompt text, toolbar title and
 * success screen. createView detaches the previous view's listener, builds a view through newView,
 * styles it, and hands it the autopay and this presenter as listener. It then records a screen
 * view. The view is held through a weak reference, so the presenter does not keep it alive.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.model.AutoPay;

import java.lang.ref.WeakReference;

public class AutoPayModifyReviewPresenter extends AutoPayReviewPresenter
        implements ViewProvider, ToolbarConfigurable {

    //region Interface
    public WeakReference<AutoPayModifyReviewView> viewRef =
            new WeakReference<>(null);
    //endregion Interface

    public AutoPayModifyReviewPresenter(PlugInManager coordinator,
                                        AutoPay autopay) {
        super(coordinator, autopay);
    }

    //region Interface
    @Override
    public AutoPayModifyReviewView createView(Context context) {
        AutoPayReviewView oldView = viewRef.get();
        if (oldView != null) {
            // Detached so that an older view still in memory cannot call back into this presenter.
            oldView.setListener(null);
        }
        // A separate factory method, so a subclass can substitute its own view type.
        AutoPayModifyReviewView view = newView(context);
        viewRef = new WeakReference<>(view);
        view.applyStyle(coordinator.getProfileFlow());
        view.setAutoPay(this.autoPay);
        view.setListener(this);
        coordinator.getEventTracker()
                .buildScreenView("review autopay")
                .send();
        return view;
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
    //endregion Interface

    //region AutoPayReviewPresenter overrides
    @Override
    public AutoPayCompletePresenter createSuccessScreen() {
        // The anonymous subclass swaps in the modify header when it builds the complete view; the
        // other texts are the shared autopay complete strings.
        return new AutoPayCompletePresenter(coordinator, autoPay, "successfully updated autopay") {
            @Override
            public AutoPayCompleteView createCompleteView(Context context, StyleService strings) {
                AutoPayCompleteView view = new AutoPayCompleteView(context);
                view.bindCompleteView( strings,
                    strings.getRef("autopay", "complete", "modifyHeader"),
                    strings.getRef("autopay", "complete", "subtitle"),
                    strings.getRef("autopay", "complete", "submitButton"));
                return view;
            }
        };
    }

    @Override
    public String getExitAlertKey() {
        return "exit autopay modify alert";
    }

    public AutoPayModifyReviewView newView(Context context) {
        return new AutoPayModifyReviewView(context);
    }

    @Override
    public void showExitPrompt() {
        StyleService strings = coordinator.getProfileFlow();
        // Passes title, message, exit button text and cancel button text, in that order.
        showExitAlert(strings.getRef("autopay", "modification", "exitPromptTitle").getValue(),
                strings.getRef("autopay", "modification", "exitPromptMessage").getValue(),
                strings.getRef("autopay", "modification", "exitPromptExitButton").getValue(),
                strings.getRef("autopay", "modification", "exitPromptCancelButton").getValue());
    }

    @Override
    public void trackConfirmTap() {
        coordinator.getEventTracker()
                .buildLabeledEvent("autopay", "confirm modify autopay", "tap")
                .send();
    }
    //endregion AutoPayReviewPresenter overrides

    //region ToolbarConfigurable overrides
    @Override
    public void configureToolbar(ToolbarControl toolbarControl) {
        // Reads the title from the modification review strings each time the toolbar is
        // configured.
        toolbarControl.setTitle(coordinator.getProfileFlow()
                .getRef("autopay", "reviewModification", "screenTitle")
                .getValue());
    }
    //endregion ToolbarConfigurable overrides
}
