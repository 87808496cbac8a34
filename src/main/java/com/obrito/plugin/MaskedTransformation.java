/*
 * Displays a text view's content as asterisks until that view first gains focus; then the text is
 * cleared and masking is switched off for good.
 */
package com.obrito.plugin;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.TextView;

public class MaskedTransformation implements TransformationMethod {

    public final TextView view;
    public boolean masked = true;

    public MaskedTransformation(TextView view) {
        this.view = view;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View v) {
        if (source == null) {
            return null;
        }

        final int length = source.length();
        if (length == 0 || !masked) {
            return source;
        }

        final StringBuilder sb = new StringBuilder();
        // One asterisk per character, so "1234" displays as "****"; empty text is shown as is.
        for (int i = 0; i < length; i++) {
            sb.append('*');
        }

        return sb.toString();
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (view != this.view) {
            return;
        }

        if (focused && masked) {
            // clear out the text
            this.view.setText("");

            // turn the mask off for the focused view
            masked = false;
        }
    }
}
