/*
 * Shows the chosen AutoPay for confirmation and saves it. Confirming posts the settings on a
 * background thread and, on a "200" reply, updates the local AutoPay state and moves to
 * AutoPayCompletePresenter. Backing out runs through the event bus: the presenter subscribes when
 * constructed, the exit dialog's button publishes EXIT_EVENT, and onEvent navigates to the account
 * screen.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obrito.plugin.model.AutoPay;

import java.lang.ref.WeakReference;

/**
 * Reviews the AutoPay choices before they are saved. Confirming sends autopay_set (enrollment
 * true with the amount option and the bank); on success the account's AutoPay state is updated and
 * the success screen shown. Cancelling asks whether to leave the AutoPay setup.
 */
public class AutoPayReviewPresenter implements ViewProvider, ToolbarConfigurable, BaseConfirmView.Listener,
        EventBusHelper.EventSubscriber {

    /** The event the exit prompt's exit button publishes. */
    public static final String EXIT_EVENT = "AUTOPAY_REVIEW_EXIT";

    public final PlugInManager coordinator;
    public final AutoPay autoPay;
    public WeakReference<AutoPayReviewView> reviewViewRef = new WeakReference<>(null);

    public AutoPayReviewPresenter(PlugInManager coordinator, AutoPay autoPay) {
        this.coordinator = coordinator;
        this.autoPay = autoPay;
        // Subscribes at construction, so EXIT_EVENT reaches onEvent while this screen is in use.
        EventBusHelper.subscribe(this);
    }

    @Override
    public View createView(Context context) {
        AutoPayReviewView view = new AutoPayReviewView(context);
        reviewViewRef = new WeakReference<>(view);
        view.applyTheme(coordinator.getProfileFlow());
        view.setAutoPay(autoPay);
        view.setListener(this);
        coordinator.getEventTracker().buildScreenView("review autopay").send();
        return view;
    }

    @Override
    public void onPrimaryClick(View view) {
        // The tap is logged before the request, so failed saves are counted too.
        trackConfirmTap();
        coordinator.getActiveView().showLoading();
        coordinator.runInBackground(() -> {
            ApiResponse response = ApiResponse.fromRequest(PaymentRequests2.autoPaySettings(coordinator, true, autoPay));
            // Success requires the status code string "200". A client error shows the server's
            // message, and anything else, including a null response, shows the default error.
            if (response != null && "200".equals(response.getStatusCode())) {
                AutoPayManager manager = coordinator.getActivityTracker();
                // An enrolled AutoPay can be modified; without loaded eligibility the state is
                // reloaded from the server instead.
                if (manager.eligibility != null) {
                    manager.enroll(autoPay, true);
                } else {
                    manager.loadTermsIfEnabled();
                }
                // Navigation happens only after the local state is updated, so the success screen
                // follows the saved change.
                coordinator.getActiveView().navigate(createSuccessScreen());
            } else if (response != null && response.isClientError()) {
                ErrorDialogs.showMessageDialog(response.getMessageText());
            } else {
                ErrorDialogs.showDefaultError();
            }
            // Every branch reaches this line, so each outcome ends the loader.
            coordinator.getActiveView().hideLoading();
        });
    }

    @Override
    public void onSecondaryClick(View view) {
        showExitPrompt();
    }

    public void trackConfirmTap() {
        coordinator.getEventTracker().buildLabeledEvent("autopay", "confirm autopay", "tap").send();
    }

    public AutoPayCompletePresenter createSuccessScreen() {
        // This label reaches AutoPayCompletePresenter as its analytics screen name and as its Done
        // event action.
        return new AutoPayCompletePresenter(coordinator, autoPay, "successfully enrolled autopay");
    }

    public String getExitAlertKey() {
        // Used both for the alert's screen view and for the exit tap event.
        return "exit autopay enrollment alert";
    }

    public void showExitPrompt() {
        StyleService strings = coordinator.getProfileFlow();
        // Each configured text may be empty; showExitAlert supplies defaults for all of them
        // except the title.
        showExitAlert(strings.getRef("autopay", "enrollment", "exitPromptTitle").getValue(),
                strings.getRef("autopay", "enrollment", "exitPromptMessage").getValue(),
                strings.getRef("autopay", "enrollment", "exitPromptExitButton").getValue(),
                strings.getRef("autopay", "enrollment", "exitPromptCancelButton").getValue());
    }

    /**
     * Asks whether to leave; leaving returns to account home without saving.
     */
    public void showExitAlert(String title, String message, String exitText, String cancelText) {
        // The alert is logged as a screen view before the dialog is shown.
        coordinator.getEventTracker().buildScreenView(getExitAlertKey()).send();
        ErrorDialogs.showDialog(new ExitAlert(title,
                TextUtils.isEmpty(message) ? "Leave without saving your AutoPay changes?" : message,
                TextUtils.isEmpty(exitText) ? "Exit" : exitText,
                TextUtils.isEmpty(cancelText) ? "Cancel" : cancelText));
    }

    @Override
    public void onEvent(Object event, Object[] payload) {
        // This is a reference comparison, and it matches because ExitAlert publishes this same
        // constant. The payload is not used.
        if (EXIT_EVENT == event) {
            coordinator.getEventTracker().buildLabeledEvent("autopay", getExitAlertKey(), "tap exit").send();
            coordinator.getActiveView().navigate(new NavigationEvent.ActionBuilderBase()
                    .goTo(FlowScreen.ACCOUNT)
                    .build());
        }
    }

    @Override
    public void configureToolbar(ToolbarControl toolbarControl) {
        String title = coordinator.getProfileFlow().getRef("autopay", "review", "screenTitle").getValue();
        // Falls back to "Review AutoPay" when the configured title is empty.
        toolbarControl.setTitle(TextUtils.isEmpty(title) ? "Review AutoPay" : title);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    /**
     * The leave-AutoPay prompt; the exit button publishes EXIT_EVENT.
     */
    public static class ExitAlert implements EventBusHelper.DialogFactory {
        /**
         * The texts are stored so that createDialog can build the dialog later for whatever
         * context it is given.
         */
        public final CharSequence title;
        public final CharSequence message;
        public final CharSequence exitText;
        public final CharSequence cancelText;

        public ExitAlert(CharSequence title, CharSequence message, CharSequence exitText, CharSequence cancelText) {
            this.title = title;
            this.message = message;
            this.exitText = exitText;
            this.cancelText = cancelText;
        }

        @Override
        public Dialog createDialog(@NonNull Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setNegativeButton(cancelText, null)
                    .setPositiveButton(exitText, (dialog, which) -> EventBusHelper.publish(EXIT_EVENT, null));
            // An empty title is left unset, so the dialog shows only its message.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            return builder.create();
        }
    }
}
