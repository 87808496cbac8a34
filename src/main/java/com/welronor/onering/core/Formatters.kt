/*
 * Formats numeric strings as US dollars; "1234.5" becomes "$1,234.50".
 */
package com.welronor.onering.core

import java.text.NumberFormat
import java.util.Locale

fun String.toUSD(): String {
    return NumberFormat.getCurrencyInstance(Locale("en", "US")).format(this.toBigDecimal())
}
