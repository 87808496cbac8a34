/*
 * Declares five logging levels, each taking an optional tag, message and throwable that all
 * default to null, so callers may pass any subset.
 */
package com.welronor.onering.core.logging

interface Logging {
    fun verbose(tag: String? = null, msg: String? = null, t: Throwable? = null)
    fun debug(tag: String? = null, msg: String? = null, t: Throwable? = null)
    fun info(tag: String? = null, msg: String? = null, t: Throwable? = null)
    fun warn(tag: String? = null, msg: String? = null, t: Throwable? = null)
    fun error(tag: String? = null, msg: String? = null, t: Throwable? = null)
}
