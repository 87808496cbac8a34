/*
 * Reformats a field into whole US dollars with comma grouping on every edit, keeping at most
 * maxDigits digits.
 */
package com.obrito.plugin

import android.text.Editable
import com.obrito.plugin.widget.edittext.SyfEditText
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.min

open class CurrencyTextWatcher
@JvmOverloads constructor(val editText: SyfEditText, private val maxDigits: Int = 15) : SimpleTextWatcher() {
    private val nonDigitPattern = Pattern.compile("\\D")
    private val currencyFormat = (NumberFormat.getNumberInstance(Locale.US) as DecimalFormat)
        .apply {
            currency = Currency.getInstance(Locale.US)
            applyPattern("$###,###,###,###,###,###,###,###,###,###,###,###,##0")
        }

    // Input "$1,2345" is reduced to "12345", formatted as "$12,345", and the cursor goes to the
    // end. The watcher is detached around setText so its own change doesn't re-enter this method.
    override fun afterTextChanged(editable: Editable) {
        val text = editable.toString()
        // An empty field stays empty rather than becoming "$0".
        if (text.isEmpty()) return

        editText.removeTextWatcher(this)

        try {
            val numeric = nonDigitPattern.matcher(text).replaceAll("")
            // Keeps the leading digits, so with 15 allowed a 16th typed digit is dropped.
            val numericLimited = numeric.substring(0, min(maxDigits, numeric.length))
            val formatted = currencyFormat.format(BigDecimal(numericLimited))
            if (formatted.isNotEmpty()) {
                editText.setText(formatted)
                editText.setSelection(formatted.length)
            }
        } catch (e: Throwable) {
            // Input that cannot be formatted is left unchanged
        }

        editText.addTextWatcher(this)
    }
}
