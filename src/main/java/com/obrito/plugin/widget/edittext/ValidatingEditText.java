/*
 * Edit field that reports to a ValidationListener. It commits input on a done, go or unspecified
 * editor action, on losing focus, and on the back key before the keyboard handles it. It reports
 * changes on each text edit and on gaining focus. The restoring and suppressFocusChange flags keep
 * state restoration from firing these callbacks.
 */
package com.obrito.plugin.widget.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.material.textfield.TextInputEditText;

public class ValidatingEditText extends TextInputEditText {

    /**
     * Latched to true by the first commit with non-empty text and never cleared in this class;
     * commits made while no listener is set return early and never set it.
     */
    public boolean hasText;
    public boolean restoring;
    public boolean suppressFocusChange;
    public ValidationListener validationListener;

    public interface ValidationListener {

        void onInputCommitted();

        default void onInputChanged() {
            // optional override
        }

    }

    public interface OnStateRestoreListener {
    }

    public ValidatingEditText(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public boolean hasInput() {
        return hasText;
    }

    public final void commitInput() {
        if (validationListener == null) {
            return;
        }

        if (!TextUtils.isEmpty(getText())) {
            hasText = true;
        }

        validationListener.onInputCommitted();
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE ||
                actionCode == EditorInfo.IME_ACTION_GO ||
                actionCode == EditorInfo.IME_ACTION_UNSPECIFIED) {
            commitInput();
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Restoration sets this flag, so the first focus change after it fires neither callback
        // and clears the flag; later changes behave normally.
        if (suppressFocusChange) {
            suppressFocusChange = false;
            return;
        }

        if (!focused) {
            commitInput();
        } else if (validationListener != null) {
            validationListener.onInputChanged();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key is seen here before the input method consumes it, so closing the keyboard
        // with back still commits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            commitInput();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        restoring = true;
        super.onRestoreInstanceState(state);
        suppressFocusChange = true;
        restoring = false;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Text set by the parent during restore skips both the listener and the superclass's
        // onTextChanged.
        if (restoring) {
            return;
        }

        if (validationListener != null) {
            validationListener.onInputChanged();
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public void setEditTextTooltip(String tooltip) {
        setTooltipText(tooltip);
    }

    public void setOnStateRestoreListener(OnStateRestoreListener onStateRestoreListener) {
    }

    public void setValidationListener(ValidationListener listener) {
        validationListener = listener;
    }

}
