@file:JvmName("ResponseExceptionHandlerKt")

package com.welronor.onering.core.networking.credit

// Extracts the quoted response text from a Ktor response exception message
fun Exception.body(): String? {
    // For `... Text: "{"a":1}"` this yields {"a":1}; if the marker is missing, the whole message
    // is returned.
    return this.message
        ?.substringAfter("Text: \"")
        ?.substringBeforeLast("\"")
}
