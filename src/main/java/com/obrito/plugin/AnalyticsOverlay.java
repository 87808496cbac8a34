/*
 * Pairs a set of overridable analytics hooks with a builder and a DialogFragment that carry them
 * through a confirm dialog. ConfirmDialogBuilder collects the message, button texts and event
 * names in a Bundle. Its build method copies that Bundle, copies the message onto the overlay and
 * stores the overlay in the copy under KEY_OVERLAY. ConfirmDialog reads everything back in
 * onCreateDialog and runs the view hooks only on first creation. On a button tap it runs that
 * button's hook group and then publishes the button's event name, if one was set. Every hook body
 * here is empty, so a subclass decides what gets tracked.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;

/**
 * The analytics of a confirm dialog: what is tracked when it shows, when its positive button is
 * tapped and when its negative button is tapped. Subclasses override the hooks they track under
 * their own names (trackView, onShown, trackAlertShown ... for the view; trackLogoutTap,
 * onPositive, trackConfirm ... for the positive tap; trackCancelTap, onNegative, trackCancel for
 * the negative tap); the base class tracks nothing. Serializable, so the dialog keeps it across
 * re-creation.
 */
public class AnalyticsOverlay implements Serializable {

    /** The message of the dialog it tracks, set when the dialog is built. */
    public String message;

    /** Runs the view hooks. */
    public void trackShown(AnalyticsTracker tracker) {
        // The hooks run in this fixed order with the same tracker, so a subclass that overrides
        // several of them gets each call in turn.
        trackView(tracker);
        onShown(tracker);
        trackAlertShown(tracker);
        trackDialogShown(tracker);
        trackScreenView(tracker);
        trackUnrecognized(tracker);
    }

    /** Runs the positive-tap hooks. */
    public void trackPositive(AnalyticsTracker tracker) {
        // Called from the positive button's click lambda before publish, so the tap is tracked
        // before its event name goes onto the bus.
        trackLogoutTap(tracker);
        onPositive(tracker);
        trackFreeze(tracker);
        trackOkTap(tracker);
        trackUnenroll(tracker);
        trackConfirm(tracker);
    }

    /** Runs the negative-tap hooks. */
    public void trackNegative(AnalyticsTracker tracker) {
        // Reached only when the dialog has a negative button, which onCreateDialog adds only for
        // non-empty negative text.
        trackCancelTap(tracker);
        onNegative(tracker);
        trackCancel(tracker);
    }

    public void trackView(AnalyticsTracker tracker) {
    }

    public void onShown(AnalyticsTracker tracker) {
    }

    public void trackAlertShown(AnalyticsTracker tracker) {
    }

    public void trackDialogShown(AnalyticsTracker tracker) {
    }

    public void trackScreenView(AnalyticsTracker tracker) {
    }

    public void trackUnrecognized(AnalyticsTracker tracker) {
    }

    public void trackLogoutTap(AnalyticsTracker tracker) {
    }

    public void onPositive(AnalyticsTracker tracker) {
    }

    public void trackFreeze(AnalyticsTracker tracker) {
    }

    public void trackOkTap(AnalyticsTracker tracker) {
    }

    public void trackUnenroll(AnalyticsTracker tracker) {
    }

    public void trackConfirm(AnalyticsTracker tracker) {
    }

    public void trackCancelTap(AnalyticsTracker tracker) {
    }

    public void onNegative(AnalyticsTracker tracker) {
    }

    public void trackCancel(AnalyticsTracker tracker) {
    }

    /**
     * Builds a confirm dialog: message, positive button, optional title and negative button. A
     * tap publishes the button's event name on the event bus (EventBusHelper) for the screen that
     * asked, after the overlay has tracked it.
     */
    public static class ConfirmDialogBuilder {
        /**
         * Holds every dialog argument. build copies it into a new Bundle, so changing the builder
         * later does not alter the arguments of a dialog that is already built.
         */
        public final Bundle args = new Bundle();

        public ConfirmDialogBuilder(CharSequence message, CharSequence positiveText) {
            // Message and positive text come only through the constructor. The title and the
            // negative button are optional because onCreateDialog skips them when they are empty.
            args.putCharSequence(ConfirmDialog.KEY_MESSAGE, message);
            args.putCharSequence(ConfirmDialog.KEY_POSITIVE_TEXT, positiveText);
        }

        public ConfirmDialogBuilder setTitle(CharSequence title) {
            args.putCharSequence(ConfirmDialog.KEY_TITLE, title);
            return this;
        }

        public ConfirmDialogBuilder setPositiveText(CharSequence text) {
            args.putCharSequence(ConfirmDialog.KEY_POSITIVE_TEXT, text);
            return this;
        }

        public ConfirmDialogBuilder setNegativeText(CharSequence text) {
            args.putCharSequence(ConfirmDialog.KEY_NEGATIVE_TEXT, text);
            return this;
        }

        /**
         * setNegativeButton, setNegativeButtonText and setCancelText all write KEY_NEGATIVE_TEXT,
         * so the last call among them wins.
         */
        public ConfirmDialogBuilder setNegativeButton(CharSequence text) {
            return setNegativeText(text);
        }

        public ConfirmDialogBuilder setNegativeButtonText(CharSequence text) {
            return setNegativeText(text);
        }

        public ConfirmDialogBuilder setCancelText(CharSequence text) {
            return setNegativeText(text);
        }

        /**
         * When this is left unset or empty, a positive tap is still tracked but publish sends
         * nothing. setConfirmEvent writes the same key.
         */
        public ConfirmDialogBuilder setPositiveEvent(String event) {
            args.putString(ConfirmDialog.KEY_POSITIVE_EVENT, event);
            return this;
        }

        public ConfirmDialogBuilder setConfirmEvent(String event) {
            return setPositiveEvent(event);
        }

        public ConfirmDialogBuilder setNegativeEvent(String event) {
            args.putString(ConfirmDialog.KEY_NEGATIVE_EVENT, event);
            return this;
        }

        public ConfirmDialogBuilder setCancelEvent(String event) {
            return setNegativeEvent(event);
        }

        /**
         * A null overlay is replaced by a base overlay that tracks nothing. The message is stored
         * as a String, so a message of "Log out?" gives overlay.message "Log out?", and a missing
         * message gives null.
         */
        public ConfirmDialog build(AnalyticsOverlay overlay) {
            Bundle dialogArgs = new Bundle(args);
            AnalyticsOverlay tracked = overlay != null ? overlay : new AnalyticsOverlay();
            CharSequence message = args.getCharSequence(ConfirmDialog.KEY_MESSAGE);
            tracked.message = message != null ? message.toString() : null;
            dialogArgs.putSerializable(ConfirmDialog.KEY_OVERLAY, tracked);
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setArguments(dialogArgs);
            return dialog;
        }

        /**
         * Same as passing null to build(AnalyticsOverlay): the dialog gets a fresh base overlay.
         */
        public ConfirmDialog build() {
            return build(new AnalyticsOverlay());
        }
    }

    /** The dialog ConfirmDialogBuilder builds. */
    public static class ConfirmDialog extends DialogFragment {
        /**
         * The builder writes these keys and the dialog reads them, so both sides must go through
         * these constants.
         */
        public static final String KEY_MESSAGE = "sypi.confirm.message";
        public static final String KEY_TITLE = "sypi.confirm.title";
        public static final String KEY_POSITIVE_TEXT = "sypi.confirm.positive";
        public static final String KEY_NEGATIVE_TEXT = "sypi.confirm.negative";
        public static final String KEY_POSITIVE_EVENT = "sypi.confirm.positiveEvent";
        public static final String KEY_NEGATIVE_EVENT = "sypi.confirm.negativeEvent";
        public static final String KEY_OVERLAY = "sypi.confirm.overlay";

        /**
         * Reads the overlay from the arguments on every call instead of caching it. When the key
         * is absent, a base overlay is returned, so the hooks are simply no-ops.
         */
        public AnalyticsOverlay overlay() {
            AnalyticsOverlay overlay = (AnalyticsOverlay) requireArguments().getSerializable(KEY_OVERLAY);
            return overlay != null ? overlay : new AnalyticsOverlay();
        }

        /**
         * The tracker is looked up on the PlugInManager singleton at the moment of each call.
         */
        public AnalyticsTracker tracker() {
            return PlugInManager.getInstance().getEventTracker();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Final so that the button lambdas below can capture it and read the event names when
            // tapped.
            final Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(PlugInManager.wrapWithTheme(requireContext()))
                    .setMessage(args.getCharSequence(KEY_MESSAGE))
                    .setPositiveButton(args.getCharSequence(KEY_POSITIVE_TEXT), (dialog, which) -> {
                        overlay().trackPositive(tracker());
                        publish(args.getString(KEY_POSITIVE_EVENT));
                    });
            // A null or empty title leaves the dialog without a title.
            CharSequence title = args.getCharSequence(KEY_TITLE);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            // With no negative text the dialog has only the positive button.
            CharSequence negative = args.getCharSequence(KEY_NEGATIVE_TEXT);
            if (!TextUtils.isEmpty(negative)) {
                builder.setNegativeButton(negative, (dialog, which) -> {
                    overlay().trackNegative(tracker());
                    publish(args.getString(KEY_NEGATIVE_EVENT));
                });
            }
            // savedInstanceState is null only on first creation. A dialog rebuilt after
            // re-creation therefore does not run the view hooks a second time.
            if (savedInstanceState == null) {
                overlay().trackShown(tracker());
            }
            return builder.create();
        }

        /**
         * A null or empty event name publishes nothing. Events always go out with a null payload.
         */
        public void publish(String event) {
            if (!TextUtils.isEmpty(event)) {
                EventBusHelper.publish(event, null);
            }
        }
    }
}
