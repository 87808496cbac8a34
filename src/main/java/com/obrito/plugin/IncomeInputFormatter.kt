package com.obrito.plugin

import android.text.InputFilter
import android.text.InputType
import com.obrito.plugin.widget.edittext.SyfEditText

/**
 * Sets up a yearly income field: whole dollars, digits only (a typed "52,000" keeps "52000"),
 * no longer than the configured maximum.
 */
object IncomeInputFormatter {

    private val digitsOnly = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        for (i in start until end) {
            if (Character.isDigit(source[i])) kept.append(source[i])
        }
        if (kept.length == end - start) null else kept
    }

    @JvmStatic
    fun attach(input: SyfEditText, styles: StyleService) {
        val editText = input.editText ?: return
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.filters = editText.filters + digitsOnly
        styles.configReader.applyMaxLength("income", input)
    }
}
