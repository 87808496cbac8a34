/*
 * Validates the text of a SyfEditText whose inner edit text must be a ValidatingEditText.
 * Construction hooks that edit text so typing restores the helper text and committing input runs
 * refreshState. refreshState calls isValid, re-checks a dependent field, then shows required or
 * error text, notifies the listener and swaps accessibility delegates. isValid normalizes the text
 * by the configured flags, then checks it against the regex, a match field, or both. The chained
 * setters are meant to be called before input is committed.
 */
package com.obrito.plugin.widget.edittext

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.google.android.material.textfield.TextInputLayout
import com.obrito.plugin.utility.SypiLog
import java.util.regex.Pattern

/**
 * Throws IllegalStateException unless the field's edit text is a ValidatingEditText.
 */
open class FieldValidator @JvmOverloads constructor(
    textField: SyfEditText,
    ignoreSpaces: Boolean = false,
    helperText: String? = null,
    errorText: String? = null,
    regex: String? = null,
    requiredText: String? = null
) {
    interface OnValidateListener {
        fun onValidationFailed(errorMessage: String)
    }

    /**
     * Set in init and never cleared, but nullable, so uses go through safe calls.
     */
    protected var textField: SyfEditText?
    private var helperText: String?
    var errorText: String?
    private var requiredText: String? = null
    private var ignoreSpaces = false
    /**
     * When set, the normalized text must equal this field's text.
     */
    private var matchField: SyfEditText? = null
    /**
     * Re-validated from refreshState whenever this field turns valid.
     */
    private var dependentField: SyfEditText? = null
    private var ignoreCase = false
    /**
     * Null together with a null matchField makes every isValid call return false.
     */
    private var pattern: Pattern? = null
    private var digitsOnly = false

    private var listener: OnValidateListener? = null

    init {
        if (textField.editText !is ValidatingEditText) {
            throw IllegalStateException(
                String.format(
                    "Must use %s for validation",
                    "d"
                )
            )
        }
        this.textField = textField
        this.helperText = helperText
        this.errorText = errorText
        this.requiredText = requiredText
        this.ignoreSpaces = ignoreSpaces
        // A malformed regex is only logged, so pattern stays null and, with no match field, the
        // field can never be valid.
        try {
            this.pattern = regex?.let {
                Pattern.compile(it)
            }
        } catch (e: Exception) {
            SypiLog.e("e", "Invalid regex")
        }
        textField.helperText = helperText
        (textField.editText as ValidatingEditText?)?.setValidationListener(object :
            ValidatingEditText.ValidationListener {
            // Each edit puts the helper text back; full validation waits for commit.
            override fun onInputChanged() {
                textField.helperText = helperText
            }

            override fun onInputCommitted() {
                refreshState()
            }
        })
    }

    /**
     * Fixed form with ignoreSpaces false and no required text.
     */
    constructor(
        textField: SyfEditText,
        helperText: String?,
        errorText: String?,
        regex: String?
    ) : this((textField), false, helperText, errorText, regex, null)

    /**
     * The boolean and field setters return this for chaining; setPattern returns nothing.
     */
    fun setDependentField(field: SyfEditText?): FieldValidator {
        dependentField = field
        return this
    }

    fun setMatchField(field: SyfEditText?): FieldValidator {
        matchField = field
        return this
    }

    fun setIgnoreCase(value: Boolean): FieldValidator {
        ignoreCase = value
        return this
    }

    fun setDigitsOnly(value: Boolean): FieldValidator {
        digitsOnly = value
        return this
    }

    fun setPattern(pattern: Pattern?) {
        this.pattern = pattern
    }

    /**
     * Clears the layout's content description and puts on the inner edit text a delegate that
     * reports it as invalid, with errorText as the error and the layout hint as hint text.
     * refreshState replaces it once the field is valid.
     */
    fun applyAccessibilityDelegate() {
        val cad: View.AccessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setContentInvalid(true)
                info.error = errorText
                info.hintText = textField?.hint
            }
        }
        textField?.contentDescription = ""
        textField?.editText?.accessibilityDelegate = cad
    }

    /**
     * isValid runs first, so the dependent-field cascade happens even when the required-text
     * branch then returns early.
     */
    fun refreshState() {
        val valid = isValid()
        // A valid value re-validates the dependent field once it has input
        if (dependentField != null) {
            if (dependentField?.validator != null) {
                if (valid) {
                    val edit = dependentField?.editText as ValidatingEditText?
                    if (edit?.hasInput() == true) {
                        dependentField?.validator?.refreshState()
                    }
                }
            }
        }
        // An empty field with requiredText shows that text instead of errorText and skips the
        // delegate swap.
        if (textField?.textAsString?.isEmpty() == true && requiredText != null) {
            textField?.error = requiredText
            showError(requiredText)
            return
        }
        if (valid) {
            textField?.helperText = helperText
            // Puts back the layout's own delegate in place of the failure one.
            textField?.let { it.setTextInputAccessibilityDelegate(TextInputLayout.AccessibilityDelegate(it)) }
        } else {
            // The error message is announced, set on the layout and sent to the listener, and then
            // the failure delegate is installed.
            textField?.announceForAccessibility(errorText)
            textField?.error = errorText
            showError(errorText)
            applyAccessibilityDelegate()
        }
    }

    /**
     * Normalization runs in this order: lowercase, strip non-digits, strip spaces. For example,
     * with digitsOnly set, "(555) 123-4567" becomes "5551234567". The regex itself is not made
     * case-insensitive, so with ignoreCase it must accept lowercase.
     */
    open fun isValid(): Boolean {
        if (pattern == null && matchField == null) {
            return false
        }
        var txt = textField?.textAsString
        if (ignoreCase) {
            txt = txt?.lowercase()
        }
        if (digitsOnly) {
            txt = txt?.replace("\\D+".toRegex(), "")
        }
        if (ignoreSpaces) {
            txt = txt?.replace(" ".toRegex(), "")
        }
        // Without a pattern, the text only has to equal the match field's text
        if (pattern == null && matchField != null) {
            if (txt?.isEmpty() == true) {
                return false
            }
            return if (ignoreCase) {
                matchField?.textAsString?.lowercase() == txt
            } else {
                matchField?.textAsString == txt
            }
        } else if (matchField != null) {
            if (txt == "") {
                return false
            }
        }
        // Null text gives a null match, which counts as failure below.
        val regexMatch = txt?.let {
            pattern?.matcher(it)?.matches()
        }
        if (matchField == null) {
            return regexMatch == true
        }
        if (regexMatch != true) {
            return false
        }
        // The match field's text is only lowercased, never stripped, so with ignoreSpaces "ab c"
        // matches "abc" but "abc" does not match "a bc".
        return if (ignoreCase) {
            matchField?.textAsString?.lowercase() == txt
        } else {
            matchField?.textAsString == txt
        }
    }

    fun showError(errorText: String?) {
        // Nothing is sent without a listener or when the message is null.
        if (listener != null && errorText != null) {
            listener?.onValidationFailed(errorText)
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnValidateListener(onValidateListener: OnValidateListener) {
        listener = onValidateListener
    }
}
