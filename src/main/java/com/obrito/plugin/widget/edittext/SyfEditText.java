/*
 * Wraps a Material TextInputLayout around one inner edit field and forwards text and listener
 * calls to whatever getEditText() returns. The constructor runs initAttributes, which adds a
 * ValidatingEditText child unless the layout supplies its own. The validator set by setValidator
 * or a create* factory drives validate and isValid. setError, setHelperText and the save/restore
 * pair share errorText, helperText and errorShown.
 */
package com.obrito.plugin.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.R;
import com.obrito.plugin.FormRef;
import com.obrito.plugin.StyleService;

public class SyfEditText extends TextInputLayout {

    /**
     * True after a non-empty setError and false after setHelperText; onSaveInstanceState saves the
     * error text only while this is true.
     */
    public boolean errorShown;
    public CharSequence errorText;
    public CharSequence helperText;
    /**
     * Set only when initAttributes creates the child, so other methods go through getEditText()
     * instead.
     */
    public ValidatingEditText editText;
    public FieldValidator validator;

    public SyfEditText(Context context) {
        this(context, (AttributeSet) null);
    }

    public SyfEditText(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public SyfEditText(Context context, AttributeSet attr, int def) {
        super(context, attr, def);
        initAttributes(context, attr);
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        getEditText().removeTextChangedListener(textWatcher);
    }

    /**
     * With no validator this returns true, the reverse of isValid. On failure the layout takes
     * focus and the validator refreshes its displayed state before false is returned.
     */
    public boolean validate() {
        if (validator != null && !validator.isValid()) {
            requestFocus();
            validator.refreshState();
            return false;
        } else {
            return true;
        }
    }

    public Editable getText() {
        return getEditText().getText();
    }

    public String getTextAsString() {
        Editable text = getText();
        return text != null ? text.toString() : "";
    }

    public FieldValidator getValidator() {
        return validator;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle produced by onSaveInstanceState carries the extra keys; any other state
        // goes straight to the parent.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        EditText editText = getEditText();
        if (editText == null) {
            return;
        }

        // An id of 0 means no child existed at save time, so the current id is kept.
        int id = bundle.getInt("SavedStateEtId");
        if (id != 0) {
            editText.setId(id);
        }

        String error = bundle.getString("SAVE_ERROR");
        if (!TextUtils.isEmpty(error)) {
            setError(error);
        }

        // editText::requestFocus is passed to UiThreadUtil.postToQueue instead of being called
        // here.
        if (bundle.getBoolean("SAVE_FOCUSED")) {
            UiThreadUtil.postToQueue(editText::requestFocus);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        EditText editText = getEditText();
        // Without a child the same three keys are still written with neutral values, which the
        // restore path treats as nothing to apply.
        if (editText == null) {
            bundle.putInt("SavedStateEtId", 0);
            bundle.putBoolean("SAVE_FOCUSED", false);
            bundle.putString("SAVE_ERROR", "");
            return bundle;
        }

        bundle.putInt("SavedStateEtId", editText.getId());
        bundle.putBoolean("SAVE_FOCUSED", editText.isFocused());
        CharSequence error = getError();
        // Example: after setError("Required"), errorShown is true, so "Required" is saved and
        // reapplied on restore. After setHelperText the flag is false and an empty string is
        // saved.
        String errorString = errorShown ? (error != null ? error.toString() : "") : "";
        bundle.putString("SAVE_ERROR", errorString);
        return bundle;
    }

    @Override
    public void setError(CharSequence errorText) {
        this.errorText = errorText;
        // An empty error clears the parent's error and puts back the stored helper text.
        // errorShown is left unchanged here and is only reset by setHelperText.
        if (TextUtils.isEmpty(errorText)) {
            super.setError("");
            super.setHelperText(helperText);
        } else {
            super.setError(errorText);
            errorShown = true;
        }
    }

    @Override
    public void setHelperText(CharSequence helperText) {
        this.helperText = helperText;
        // An empty helper clears any error first through setError(""), which also pushes the empty
        // helper to the parent before it is set again below.
        if (TextUtils.isEmpty(helperText)) {
            setError("");
        }
        super.setHelperText(helperText);
        errorShown = false;
    }

    public void setInputLength(int length) {
        // A negative length adds no limit.
        if (length < 0) {
            return;
        }

        InputFilter[] oldFilters = getEditText().getFilters();
        // Existing filters are kept and the length filter is appended. Repeated calls stack, so
        // after calls with 20 and then 10 both filters apply and the shorter limit governs.
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);

        InputFilter lengthFilter = new InputFilter.LengthFilter(length);
        newFilters[newFilters.length - 1] = lengthFilter;
        getEditText().setFilters(newFilters);
    }

    /**
     * Listeners given to the layout are attached to the inner field, so they see its focus and key
     * events rather than the layout's.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        getEditText().setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        getEditText().setOnKeyListener(onKeyListener);
    }

    public void setSelection(int start) {
        getEditText().setSelection(start);
    }

    public final void setText(CharSequence text) {
        getEditText().setText(text);
    }

    public void setTextColor(int color) {
        getEditText().setTextColor(color);
    }

    public void setTextForTooltip(String tooltipText) {
        // Uses the current child, whether this class created it or the layout provided it.
        EditText editText = getEditText();
        if (editText instanceof ValidatingEditText) {
            ((ValidatingEditText) editText).setEditTextTooltip(tooltipText);
        }
    }

    public void setTransformationMethod(TransformationMethod method) {
        getEditText().setTransformationMethod(method);
    }

    public void setValidationListener(ValidatingEditText.ValidationListener validationListener) {
        EditText editText = getEditText();
        if (editText instanceof ValidatingEditText) {
            ((ValidatingEditText) editText).setValidationListener(validationListener);
        }
    }

    public void setValidator(FieldValidator validator) {
        this.validator = validator;
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        getEditText().addTextChangedListener(textWatcher);
    }

    public boolean isValid() {
        return validator != null && validator.isValid();
    }

    public final void setText(int res) {
        getEditText().setText(res);
    }

    /**
     * Runs from the constructor. When sypi_willProvideEditText is false it creates a
     * ValidatingEditText from the same attributes, gives it sypi_textID or a generated id, and
     * adds it as the layout's child.
     */
    public final void initAttributes(Context context, AttributeSet attr) {
        setSaveEnabled(true);
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.SyfEditText);

        int textID = typedArray.getResourceId(R.styleable.SyfEditText_sypi_textID, 0);
        if (!typedArray.getBoolean(R.styleable.SyfEditText_sypi_willProvideEditText, false)) {
            editText = new ValidatingEditText(getContext(), attr);
            editText.setId(textID == 0 ? ViewCompat.generateViewId() : textID);
            addView(editText);
        }

        typedArray.recycle();
    }

    /**
     * Each factory stores the new validator in the validator field, replacing any earlier one, and
     * returns it. Here errorKey and validationKey are passed as the error text and the pattern,
     * with no validation text.
     */
    public FieldValidator createBasicValidator(String errorKey, String validationKey) {
        return createValidator(null, errorKey, validationKey);
    }

    public FieldValidator createEmptyValidator() {
        return validator = new FieldValidator(this);
    }

    public FieldValidator createValidator(String validationText, String errorText, String validationPattern) {
        return validator = new FieldValidator(this, validationText, errorText, validationPattern);
    }

    /**
     * The error text comes from the style service's ref for the binding's error key, and the
     * pattern from its validation key.
     */
    public FieldValidator createValidatorFrom(StyleService styleService, FormRef textBinding) {
        return createValidator("", styleService.getRef(textBinding.getErrorKey()).getValue(),
                styleService.getValidationPattern(textBinding.getValidationKey()));
    }

    public FieldValidator createCaseValidator(boolean useWeb, String key, String errorKey, String validationKey) {
        return validator = new FieldValidator(this, useWeb, key, errorKey, validationKey);
    }

    public MultiRuleValidator createRegexValidator(String errorText, String regex) {
        return (MultiRuleValidator) (validator = new MultiRuleValidator(this, errorText, regex));
    }

}
