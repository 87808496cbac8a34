/*
 * Accepts amounts of digits plus exactly two decimals: "12.50" passes, "12" and "12.5" fail.
 */
package com.welronor.onering.payments

fun validateAmount(value: String): Boolean = Regex("^[0-9]+([.][0-9]{2})$").matches(value)
