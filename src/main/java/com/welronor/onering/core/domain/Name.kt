/*
 * Immutable name value: a required first part and an optional last part.
 */
package com.welronor.onering.core.domain

data class Name(
    val first: String,
    val last: String? = null,
) {
    companion object
}
