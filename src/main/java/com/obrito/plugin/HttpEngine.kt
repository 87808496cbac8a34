package com.obrito.plugin

import com.obrito.plugin.utility.SypiLog
import com.welronor.onering.core.logging.Logging

/**
 * The logger the plug-in gives the credit REST clients: every level goes to [SypiLog] (which logs
 * only while logging is enabled), with the throwable's stack trace when there is one.
 */
internal class HttpEngine : Logging {

    override fun verbose(tag: String?, msg: String?, t: Throwable?) = log(tag, msg, t) { a, b -> SypiLog.d(a, b) }

    override fun debug(tag: String?, msg: String?, t: Throwable?) = log(tag, msg, t) { a, b -> SypiLog.d(a, b) }

    override fun info(tag: String?, msg: String?, t: Throwable?) = log(tag, msg, t) { a, b -> SypiLog.i(a, b) }

    override fun warn(tag: String?, msg: String?, t: Throwable?) = log(tag, msg, t) { a, b -> SypiLog.w(a, b) }

    override fun error(tag: String?, msg: String?, t: Throwable?) = log(tag, msg, t) { a, b -> SypiLog.e(a, b) }

    private inline fun log(tag: String?, msg: String?, t: Throwable?, write: (String, String) -> Unit) {
        write(tag ?: TAG, msg ?: t?.message.orEmpty())
        if (t != null) {
            SypiLog.logStackTrace(t)
        }
    }

    companion object {
        const val TAG = "SypiHttp"
    }
}
