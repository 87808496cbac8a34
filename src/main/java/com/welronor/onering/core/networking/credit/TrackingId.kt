/*
 * Makes random alphanumeric tracking ids, which can only be built through create.
 */
package com.welronor.onering.core.networking.credit

@JvmInline
value class TrackingId private constructor(val value: String) {
    companion object {
        /**
         * Each position draws one of 62 characters: a-z, A-Z and 0-9.
         */
        fun create() = List(TRACKING_ID_LENGTH) { ('a'..'z') + ('A'..'Z') + ('0'..'9') }
            .map { it.random() }
            .joinToString("")
            .let { TrackingId(it) }
    }
}
