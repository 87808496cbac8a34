/*
 * Drives one message bar at the top of the screen. The constructor binds its views, show records a
 * MessageBarState and may send an analytics event, and showMessage posts a slide transition to the
 * UI thread that swaps in the new text and severity icon. The severity is kept as the text view's
 * tag so applyTheme can recolor the icon later, and the three tint fields it fills are what
 * applyIcon uses. restoreState shows a saved visible message again and registers saveState with
 * the registry; MessageBarState is Parcelable so it can be stored there.
 */
package com.obrito.plugin;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.savedstate.SavedStateRegistry;

import com.dratara.sdk.utility.UiThreadUtil;

/**
 * A message bar with implementation of slide in and out with a close button.
 */

public class MessageBar {
    /**
     * Set by show and restoreState and cleared by hide; closing with the button leaves it set, and
     * it is saved only while the bar is visible.
     */
    public MessageBarState currentMessage;
    public ImageButton closeButton;
    public TextView textView;
    public ViewGroup container;
    public View barView;

    public final AnalyticsTracker eventSink;

    public MessageBar(ViewGroup mainView, AnalyticsTracker eventSink) {
        this.eventSink = eventSink;
        // With no root view every view field stays null; showMessage, hide and isVisible check for
        // that, while applyTheme, slideIn, slideOut, onCloseClicked and restoreState assume the
        // views were found.
        if (mainView == null) return;
        this.container = mainView.findViewById(R.id.sypi_frameContainer);
        this.barView = mainView.findViewById(R.id.sypi_msg_bar_container);
        // The listener returns true, so the bar consumes every touch and none reach the views
        // beneath it.
        this.barView.setOnTouchListener((v, event) -> true);
        this.textView = mainView.findViewById(R.id.sypi_msg_bar_text);
        this.closeButton = mainView.findViewById(R.id.sypi_msg_bar_btn_close);
        this.closeButton.setOnClickListener(this::onCloseClicked);
    }

    public boolean isVisible() {
        if (null == barView) { return false; }
        return barView.getVisibility() == View.VISIBLE;
    }

    /**
     * Both keys are written only while visible; a hidden bar saves an empty Bundle, which
     * restoreState treats as not visible because getBoolean defaults to false.
     */
    public Bundle saveState() {
        Bundle save = new Bundle();
        if (isVisible()) {
            save.putBoolean("KEY_VISIBLE", true);
            save.putParcelable("KEY_MESSAGE", currentMessage);
        }
        return save;
    }


    public void showMessage(int severity, String msg) {
        if ((null == container) || (null == barView)) {
            return;
        }

        // The work is posted to the UI thread, so the bar changes after this method has returned.
        UiThreadUtil.post(() -> {
            if (barView.getVisibility() == View.VISIBLE) {
                slideOut();
                // A visible bar slides out first; the 500 ms delay equals the slide duration, so
                // the new message starts entering once the old one has left.
                barView.postDelayed(() -> slideIn(severity, msg), 500);
            } else {
                slideIn(severity, msg);
            }
        });
    }

    public void hide() {
        if ((null == container) || (null == barView)) {
            return;
        }

        // Hides at once with no transition and clears the tag, so a later applyTheme does not put
        // an icon back.
        UiThreadUtil.post(() -> {
            currentMessage = null;
            textView.setText("");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView.setTag(null);
            barView.setVisibility(View.INVISIBLE);
        });
    }

    public void applyTheme(StyleService state) {
        PaletteStyler b = state.getPalette();
        // These tints are stored for applyIcon and stay null until this method runs.
        infoTint = ColorStateList.valueOf(b.primaryColor());
        errorTint = ColorStateList.valueOf(b.errorColor());
        successTint = ColorStateList.valueOf(b.successColor());
        ColorStateList foreground = ColorStateList.valueOf(b.onBackgroundColor());
        b.setPageBackground(barView);
        b.styleOnBackgroundText(textView);
        barView.setBackgroundColor(b.surfaceColor());
        textView.setTextColor(foreground);
        closeButton.setImageTintList(foreground);

        // The tag is the severity written by slideIn, so a bar already showing a message has its
        // icon recolored with the new tints; after hide the tag is null and this step is skipped.
        if (textView.getTag() instanceof Integer) {
            applyIcon(textView, (Integer) textView.getTag());
        }
    }

    /**
     * Slides out even when there is no current message; the closed event is sent only for an
     * actionable message.
     */
    public final void onCloseClicked(View v) {
        slideOut();

        // Send event
        if (null == currentMessage) {
            return;
        }
        if (currentMessage.isActionable()) {
            currentMessage.buildClosedAlert(eventSink).send();
        }
    }

    public void show(MessageBarState message) {
        this.currentMessage = message;
        // The alert event is sent straight away, apart from the posted animation, even when
        // showMessage returns early because views are missing.
        showMessage(message.severity, message.text);
        if (currentMessage.isActionable()) {
            currentMessage.buildAlert(eventSink).send();
        }
    }

    public final void slideIn(int severity, CharSequence msg) {
        // Autoboxed to an Integer so applyTheme can tell a shown severity from an absent tag.
        textView.setTag(severity);
        textView.setText(msg);
        textView.setContentDescription(msg);
        applyIcon(textView, severity);
        Slide slide = new Slide(Gravity.TOP);
        slide.setDuration(500);
        slide.addTarget(barView);
        // The delayed transition has to begin before the visibility change so that change is
        // captured and animated by the slide.
        TransitionManager.beginDelayedTransition(container, slide);
        barView.setVisibility(View.VISIBLE);
        // The focus event lets accessibility services pick up the new text.
        textView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }


    public final void slideOut() {
        Slide slide = new Slide(Gravity.TOP);
        slide.setDuration(500);
        slide.addTarget(barView);
        TransitionManager.beginDelayedTransition(container, slide);
        barView.setVisibility(View.INVISIBLE);
    }

    public ColorStateList infoTint;
    public ColorStateList errorTint;
    public ColorStateList successTint;

    /**
     * Maps severity to icon and tint: 1 error, 2 success, 3 snowflake with the info tint, and any
     * other value, e.g. 0 or 7, the info icon with the info tint.
     */
    public void applyIcon(TextView t, int severity) {
        switch (severity) {
            // error
            case 1:
                TextViewCompat.setCompoundDrawableTintList(t, errorTint);
                t.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.sypi_ic_error, 0, 0, 0);
                break;
            // success
            case 2:
                TextViewCompat.setCompoundDrawableTintList(t, successTint);
                t.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.sypi_ic_success, 0, 0, 0);
                break;
            // snowflake
            case 3:
                TextViewCompat.setCompoundDrawableTintList(t, infoTint);
                t.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_sypi_snowflake, 0, 0, 0);
                break;
            default:
                TextViewCompat.setCompoundDrawableTintList(t, infoTint);
                t.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.sypi_ic_info_blue, 0, 0, 0);
                break;
        }
    }

    public void restoreState(SavedStateRegistry registry) {
        // consumeRestoredStateForKey returns the saved bundle only once and null when nothing was
        // saved under this key, so a second call restores nothing.
        final Bundle restoredState = registry.consumeRestoredStateForKey("KEY_MESSAGE_BAR");
        if (null != restoredState && restoredState.getBoolean("KEY_VISIBLE")) {
            currentMessage = restoredState.getParcelable("KEY_MESSAGE");
            // slideIn runs directly, not posted, so this call needs the UI thread and bound views.
            slideIn(currentMessage.severity, currentMessage.text);
        }
        // SavedStateRegistry throws if a provider is already registered under this key, so this
        // runs once per registry.
        registry.registerSavedStateProvider("KEY_MESSAGE_BAR", this::saveState);
    }

    public static class MessageBarState implements Parcelable {
        public final String text;
        public final int severity;
        public final String actionTitle;
        public final String actionMessage;
        public final String detail;
        public final String detailMessage;

        public MessageBarState(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow writeToParcel's order:
            // severity, text, actionTitle, actionMessage, detail, detailMessage. Both methods must
            // change together.
            this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(severity);
            dest.writeString(text);
            dest.writeString(actionTitle);
            dest.writeString(actionMessage);
            dest.writeString(detail);
            dest.writeString(detailMessage);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MessageBarState> CREATOR = new Creator<MessageBarState>() {
            @Override
            public MessageBarState createFromParcel(Parcel in) {
                return new MessageBarState(in);
            }

            @Override
            public MessageBarState[] newArray(int size) {
                return new MessageBarState[size];
            }
        };

        /**
         * A message without analytics labels, so isActionable is false for it.
         */
        public MessageBarState(int severity, String message) {
            this(severity, message, null, null);
        }
        public MessageBarState(int severity, String message, String closeTitle, String closeExtra) {
            this(severity, message, closeTitle, closeExtra, null, null);
        }
        public MessageBarState(
                int severity,
                String message,
                String closeTitle,
                String closeExtra,
                String detail,
                String detailMessage
        ) {
            this.severity = severity;
            this.text = message;
            this.actionTitle = closeTitle;
            this.actionMessage = closeExtra;
            this.detail = detail;
            this.detailMessage = detailMessage;
        }

        public boolean isActionable() {
            // TextUtils.isEmpty treats null as empty, so a title with a null closeExtra, for
            // example, is not actionable.
            return !TextUtils.isEmpty(actionTitle) && !TextUtils.isEmpty(actionMessage);
        }

        public TrackingEvent buildAlert(AnalyticsTracker analytics) {
            // Builds an event from actionTitle, actionMessage and "alert", then attaches detail
            // through cd1 and detailMessage through cd7.
            return analytics.buildLabeledEvent(actionTitle, actionMessage, "alert").cd1(detail).cd7(detailMessage);
        }

        public TrackingEvent buildClosedAlert(AnalyticsTracker analytics) {
            // Same as buildAlert but with "closed " prefixed to actionMessage, e.g. "expired"
            // becomes "closed expired".
            return analytics.buildLabeledEvent(actionTitle, "closed " + actionMessage, "alert").cd1(detail).cd7(detailMessage);
        }
    }
}
