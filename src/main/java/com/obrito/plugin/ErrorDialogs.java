/*
 * Static helpers that put up error and message dialogs from any thread. Each show call posts to
 * the UI thread, wraps the text or a DialogFactory in a SypiDialogFragment, and shows it through
 * the shared PlugInManager's data store under the tag "SypiDialog". The tracking variants queue
 * the dialog first and then send an error or contact screen view. LockoutDialog adds a call button
 * and reports its button taps as EventBusHelper events.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.UiThreadUtil;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class ErrorDialogs {

    public static void showErrorMessage(AnalyticsTracker tracker, String name, String message) {
        showMessageDialog(message);
        tracker.buildErrorScreenView(name, message).send();
    }

    public static void showDefaultError() {
        showMessageDialog("Sorry, we were unable to complete your request at this time. Please try again.");
    }

    public static void showServiceError(ApiResponse response) {
        showServiceErrorWithTitle(response, "Error");
    }

    public static void showServiceErrorWithTitle(ApiResponse response, String title) {
        // The fixed apology text is the fallback when the response carries no message.
        String msg = response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.");
        String custServicePhone = response.getCustomerServicePhone();
        // With no customer service number, a plain titled dialog is shown; with one, a
        // LockoutDialog with Cancel and Call buttons dials that number.
        if (TextUtils.isEmpty(custServicePhone)) {
            showTitledDialog(msg, title);
        } else {
            String negative = "Cancel";
            String positive = "Call";
            showDialog(new LockoutDialog(title, null, msg, negative, positive, custServicePhone, null));
        }
    }

    public static void showMessageDialog(final CharSequence msg) {
        // Posting to the UI thread lets callers on background tasks use this safely, but the
        // dialog appears later, after the call returns.
        UiThreadUtil.post(() -> {
            SypiDialogFragment fragment = SypiDialogFragment.create(msg);
            PlugInManager.getSharedInstance().getDataStore().show(fragment, "SypiDialog");
        });
    }

    public static void showErrorWithMessage(
        AnalyticsTracker tracker,
        String name,
        String message,
        String title
    ) {
        showTitledDialog(message, title);
        tracker.buildErrorScreenView(name, message).send();
    }

    public static void showTitledDialog(final CharSequence msg, final CharSequence title) {
        UiThreadUtil.post(() -> {
            SypiDialogFragment fragment = SypiDialogFragment.create(msg, title);
            PlugInManager.getSharedInstance().getDataStore().show(fragment, "SypiDialog");
        });
    }

    public static void showContactError(
        AnalyticsTracker tracker,
        String name,
        String phone,
        String message,
        final String eventName
    ) {
        // Passes a null dialog title, so only the message shows.
        showContactErrorWithPhone(tracker, name, phone, null, message, eventName);
    }

    public static void showContactErrorWithPhone(
        AnalyticsTracker tracker,
        String name,
        String phone,
        String phoneTitleMessage,
        String message,
        final String eventName
    ) {
        showDialog(new LockoutDialog(name, phoneTitleMessage, message, "Cancel", "Call", phone, eventName));
        // For a name of "login" the analytics name is "login contact us alert"; the screen view
        // itself keeps the plain name.
        String analyticsName = String.format("%s contact us alert", name);
        tracker.buildScreenView(name)
            .cd(analyticsName)
            .cd7(message)
            .send();
    }

    // A two-button dialog whose positive button dials positiveAction; it is built through a
    // DialogFactory so the fragment can recreate it.
    public static class LockoutDialog implements EventBusHelper.DialogFactory {

        public final String analyticsKey;
        public final String title;
        public final String message;
        public final String negativeLabel;
        public final String positiveLabel;
        /**
         * Passed to AppUtils.dialPhone, so it holds a phone number.
         */
        public final String positiveAction;
        /**
         * Published after either button tap; it may be null, as from showServiceErrorWithTitle.
         */
        public final String callbackEvent;

        public LockoutDialog(
            String analyticsKey,
            String title,
            String message,
            String negativeLabel,
            String positiveLabel,
            String positiveAction,
            String callbackEvent
        ) {
            this.analyticsKey = analyticsKey;
            this.title = title;
            this.message = message;
            this.negativeLabel = negativeLabel;
            this.positiveLabel = positiveLabel;
            this.positiveAction = positiveAction;
            this.callbackEvent = callbackEvent;
        }

        @Override
        public Dialog createDialog(@NonNull Context activity) {

            // Both button events carry this pair of analytics key and message as their payload.
            final String[] eventData = {analyticsKey, message};

            Context wrapAppCompat = PlugInManager.wrapWithTheme(activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(wrapAppCompat);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(
                positiveLabel,
                (dialog, which) -> {
                    // The order is analytics event, callback event, then dialling.
                    EventBusHelper.publish("lockout_dialog_positive", eventData);
                    EventBusHelper.publish(callbackEvent, null);
                    AppUtils.dialPhone(positiveAction);
                }
            );
            builder.setNegativeButton(
                negativeLabel,
                (dialog, which) -> {
                    EventBusHelper.publish("lockout_dialog_negative", eventData);
                    EventBusHelper.publish(callbackEvent, null);
                }
            );
            Dialog dialog = builder.create();
            // This only blocks taps outside the dialog; the builder leaves back-button cancelling
            // at its default.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    public static void showDialogWithSubtitle(
        final CharSequence msg,
        final CharSequence title,
        final CharSequence subTitle
    ) {
        UiThreadUtil.post(() -> {
            SypiDialogFragment fragment = SypiDialogFragment.create(msg, title, subTitle);
            PlugInManager.getSharedInstance().getDataStore().show(fragment, "SypiDialog");
        });
    }

    public static void showGenericError(AnalyticsTracker tracker, String name) {
        showDefaultError();
        tracker.buildErrorScreenView(name, "Sorry, we were unable to complete your request at this time. Please try again.").send();
    }

    public static void showDialog(EventBusHelper.DialogFactory factory) {

        UiThreadUtil.post(() -> {
            SypiDialogFragment fragment = SypiDialogFragment.create(factory);
            PlugInManager.getSharedInstance().getDataStore().show(fragment, "SypiDialog");
        });
    }
}
