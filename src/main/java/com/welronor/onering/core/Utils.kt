package com.welronor.onering.core

val Any.TAG: String
    get() = if (!javaClass.isAnonymousClass) {
        javaClass.simpleName
    } else {
        // If the class is anonymous, use its fully qualified name but
        // strip off the package name
        javaClass.name
            .split(".")
            .last()
    }

/**
 * Any Exception from block, CancellationException included, becomes a failure instead of
 * propagating.
 */
internal suspend inline fun <T> toResult(crossinline block: suspend () -> T) = try {
    Result.success(block())
} catch (e: Exception) {
    Result.failure<T>(e)
}
