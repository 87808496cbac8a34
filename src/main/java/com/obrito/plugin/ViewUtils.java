package com.obrito.plugin;

import android.text.TextUtils;
import android.view.View;

/**
 * Small view and text helpers for screens: fades, accessibility pauses and text made for screen
 * readers.
 */
public final class ViewUtils {

    public static final long FADE_DURATION_MS = 300;
    /** The date-of-birth format the server sends. */
    public static final String SERVER_DATE_OF_BIRTH_FORMAT = "yyyy-MM-dd";

    private ViewUtils() {
    }

    /**
     * Index of the n-th (from 1) occurrence of part in text, or -1 when there are fewer.
     */
    public static int indexOfNth(String text, String part, int n) {
        if (text == null || TextUtils.isEmpty(part) || n < 1) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < n; i++) {
            index = text.indexOf(part, index + 1);
            if (index < 0) {
                return -1;
            }
        }
        return index;
    }

    /**
     * Puts a space between characters so screen readers read "12345" digit by digit.
     */
    public static String spaceCharacters(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder spaced = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) {
                spaced.append(' ');
            }
            spaced.append(text.charAt(i));
        }
        return spaced.toString();
    }

    /**
     * The server's date of birth (yyyy-MM-dd) in the display format (MM/dd/yyyy); a value in
     * another form is shown as it came.
     */
    public static String formatDateOfBirth(String dateOfBirth) {
        if (TextUtils.isEmpty(dateOfBirth)) {
            return "";
        }
        String formatted = AppUtils.reformatDate(SERVER_DATE_OF_BIRTH_FORMAT, AppUtils.shortDateFormat, dateOfBirth);
        return TextUtils.isEmpty(formatted) ? dateOfBirth : formatted;
    }

    /**
     * Fades the view in (shown at the end) or out (gone at the end).
     */
    public static void fadeInOut(final View view, Direction direction) {
        view.animate().cancel();
        if (direction == Direction.IN) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(FADE_DURATION_MS).setListener(null);
        } else {
            view.animate().alpha(0f).setDuration(FADE_DURATION_MS)
                    .withEndAction(() -> view.setVisibility(View.GONE));
        }
    }

    /**
     * Hides the views from screen readers for the given time, so an animation finishes before they
     * are announced; then restores what each had.
     */
    public static void temporarilyDisableAccessibility(long millis, View... views) {
        for (final View view : views) {
            if (view == null) {
                continue;
            }
            final int previous = view.getImportantForAccessibility();
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            view.postDelayed(() -> view.setImportantForAccessibility(previous), millis);
        }
    }
}
