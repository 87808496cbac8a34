/*
 * Fetches a partner JWT for params.partnerId and either hands it to a host-registered callback or
 * shows an error dialog. On success, notifyCallback and completeFlow are posted to the UI thread
 * in that order, and completeFlow hides loading and resets the active view. The callback is held
 * in a shared WeakReference, so the host must keep its own strong reference or hasCallback turns
 * false once the callback is collected.
 */
package com.obrito.plugin

import android.app.AlertDialog
import android.content.Context
import com.obrito.plugin.model.JwtEncodeResponse
import java.lang.ref.WeakReference

class JwtPartnerData(
    private val sypi: SypiContext,
    private val jwtApiHandler: JwtEncodeClient = JwtEncodeClient(sypi)
) : AccountRepository(sypi) {

    override fun fetchJwt(): JwtEncodeResponse? {
        return jwtApiHandler.encodeJwt(params.partnerId)
    }

    override fun handleResult(result: Any?) {
        if (result is JwtEncodeResponse) {
            if (result.isSuccess()) {
                handleSuccess(result)
                return
            }
            // A failed reply shows the server's message only when partnerId is empty. A null or
            // non-JWT result, or a failure with a partnerId, falls through to the generic dialog.
            if (params.partnerId.isEmpty()) {
                showError(result.message)
                return
            }
        }
        ErrorDialogs.showMessageDialog(
            "Sorry, we were unable to complete your request at this time." +
                    " Please try again."
        )
    }

    private fun handleSuccess(result: JwtEncodeResponse) {
        postCallback(result)
        sypi.postToUiThread { completeFlow() }
    }

    private fun postCallback(result: JwtEncodeResponse?) {
        result?.let {
            synchronized(callbackRef) {
                sypi.postToUiThread { notifyCallback(result) }
            }
        }
    }

    private fun showError(message: String) {
        ErrorDialogs.showDialog { context -> buildErrorDialog(message, context) }
    }

    private fun buildErrorDialog(message: String, context: Context): AlertDialog {
        return AlertDialog.Builder(context).run {
            setMessage(message)
            // Pressing OK resets the active view.
            setPositiveButton("OK") { _, _ ->
                sypi.activeView.reset()
            }
            create()
        }
    }

    private fun completeFlow() {
        sypi.activeView.hideLoading()
        sypi.activeView.reset()
    }

    companion object {
        private var callbackRef = WeakReference<SynchronyPlugIn.PartnerDataCallback>(null)

        /**
         * A null callback leaves partner data mode.
         */
        @JvmStatic
        fun setCallback(ref: SynchronyPlugIn.PartnerDataCallback?) {
            synchronized(callbackRef) {
                callbackRef = WeakReference(ref)
            }
        }

        /**
         * True while a host's partner data callback is set: a login then ends in the partner's JWT.
         */
        @JvmStatic
        fun hasCallback(): Boolean = callbackRef.get() != null

        private fun notifyCallback(result: JwtEncodeResponse) {
            try {
                // Throwables from the host's callback are swallowed here so they do not propagate
                // out of the posted UI task.
                callbackRef.get()?.onSuccess(result)
            } catch (ignored: Throwable) {
                // errors thrown by the partner callback are ignored
            }
        }
    }
}
