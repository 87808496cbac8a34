/*
 * Exception for unexpected failures; the message defaults to null.
 */
package com.welronor.onering.core

internal class UnexpectedError(message: String? = null) : Exception(message)
