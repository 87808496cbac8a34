/*
 * Moves the child EditText's hint onto this TextInputLayout on its first draw after layout, and
 * enables error and helper text with small top padding. addView records the hint of an added
 * EditText as a fallback. onDraw later re-reads the hint and passes it to setHint, with the public
 * hintMoved flag keeping this to one time.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.R;

public class WorkaroundTextInputLayout extends TextInputLayout {

    public boolean hintMoved = false;
    public CharSequence hintText;
    public TextView errorView, helperTextView;

    public WorkaroundTextInputLayout(Context context) {
        this(context, null);
    }

    public WorkaroundTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setErrorEnabled(true);
        errorView = (TextView) findViewById(R.id.textinput_error);
        // Padding is in pixels, so the 4 does not scale with screen density.
        errorView.setPadding(0, 4, 0, 0);

        setHelperTextEnabled(true);
        helperTextView = (TextView) findViewById(R.id.textinput_helper_text);
        helperTextView.setPadding(0, 4, 0, 0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            // If the EditText's hint is empty by the first laid-out draw, this recorded value is
            // what setHint restores.
            hintText = ((EditText) child).getHint();
        }

        super.addView(child, index, params);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Once laid out, move the EditText's hint onto the layout a single time
        if (!hintMoved) {
            // Clear the layout's hint first
            if (ViewCompat.isLaidOut(this)) {
                setHint(null);

                TextView editText = getEditText();
                CharSequence hint = editText.getHint();
                // A null or empty hint leaves hintText unchanged, so the value from addView still
                // reaches the layout.
                if (hint != null && hint.length() > 0) {
                    hintText = hint;
                    editText.setHint(null);
                }

                // Then put the hint back in
                setHint(hintText);
                // This is set only inside the laid-out branch, so draws before layout try the move
                // again.
                hintMoved = true;
            }
        }
    }

}
