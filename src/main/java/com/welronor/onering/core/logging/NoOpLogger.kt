/*
 * Implements every Logging level as an empty body, so anything logged through it is discarded;
 * being an object, one shared instance serves all callers.
 */
package com.welronor.onering.core.logging

object NoOpLogger : Logging {
    override fun verbose(tag: String?, msg: String?, t: Throwable?) {
        // no-op
    }

    override fun debug(tag: String?, msg: String?, t: Throwable?) {
        // no-op
    }

    override fun info(tag: String?, msg: String?, t: Throwable?) {
        // no-op
    }

    override fun warn(tag: String?, msg: String?, t: Throwable?) {
        // no-op
    }

    override fun error(tag: String?, msg: String?, t: Throwable?) {
        // no-op
    }
}
