package com.obrito.plugin

import android.content.Context
import android.text.Editable
import android.text.TextWatcher

/**
 * A CvvSsnVerifyView whose continue button follows the input layout's state on each text change
 */
internal class FormFieldStep(context: Context) : CvvSsnVerifyView(context) {

    val watcher: TextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            continueButton.setEnabled(dataInputLayout.isValid())
        }
    }

    /**
     * The continue button starts disabled. After each text change it follows
     * dataInputLayout.isValid().
     */
    override fun populate(ss: StyleService, configKey: String, enabled: Boolean, stepNames: List<Any?>) {
        super.populate(ss, configKey, enabled, stepNames)
        continueButton.setEnabled(false)
        dataInputLayout.addTextWatcher(watcher)
    }
}
