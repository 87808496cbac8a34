/*
 * Wraps a raw amount string; toUSD delegates to the string extension.
 */
package com.welronor.onering.core.domain

import com.welronor.onering.core.toUSD

@JvmInline
value class Amount(
    val value: String
) {

    fun toUSD(): String = value.toUSD()

}
