package com.welronor.onering.core.domain

@JvmInline
value class Amount(
    val value: String
) {

    /**
     * Nothing validates value, so any string reaches the shared toUSD formatter.
     */
    fun toUSD(): String = com.welronor.onering.core.toUSD(value)

}
