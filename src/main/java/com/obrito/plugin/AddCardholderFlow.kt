/*
 * Sends an edit-authorized-user request off the UI thread and then sends the result on to
 * navigation and a success message. executeEditAuthUser marks the flow busy, shows loading and
 * passes the work to performAdd. performAdd blocks on the request. On success it either calls the
 * inner callback directly (skipLoad) or reloads authorized users through AuthUserFetcher; on
 * failure it posts an error dialog. It then hides loading, clears inProgress and posts
 * onAddComplete to the UI thread for the subclass.
 */
package com.obrito.plugin

abstract class AddCardholderFlow(sypi: SypiContext) {
    /**
     * True from executeEditAuthUser until performAdd has finished either branch; only this class
     * can set it.
     */
    var inProgress = false
        private set
    val sypi = sypi
    /**
     * Shared by performAdd's skipLoad branch and by the fetcher, so both success paths end in the
     * same navigation.
     */
    private val callback : AuthUserFetcher.Callback = AddCardholderCallback()
    private val submitter = AuthUserFetcher(sypi, callback)

    abstract fun onAddComplete()

    fun executeEditAuthUser(profile: Profile, skipLoad: Boolean = false) {
        inProgress = true
        sypi.activeView.showLoading()
        sypi.runInBackground {
            performAdd(this, profile, skipLoad)
        }
    }

    companion object {
        private fun performAdd(flow: AddCardholderFlow, cardholder: Profile, skipLoad: Boolean) {
            val helper = AuthUserRules.Helper
            // Blocks the background thread until the edit response arrives.
            val result = helper.newEditAuthUserRequest(flow.sypi, cardholder).blockAndGetSyfResponse()
            when {
                (flow.isSuccessful(result)) -> {
                    if (skipLoad) {
                        // Skips the reload and builds the access state from the submitted profile
                        // alone.
                        flow.callback.onAuthUserSuccess(UserAccessState(cardholder))
                    } else {
                        flow.submitter.handleResponse(helper.newAuthUserRequest(flow.sypi))
                    }
                }
                else -> {
                    flow.handleError(result)
                }
            }
            // Runs after the success and error branches alike.
            flow.sypi.activeView.hideLoading()
            flow.inProgress = false
            flow.sypi.postToUiThread {
                // onAddComplete runs on the UI thread, after inProgress is already false.
                onAddFinished(flow)
            }
        }

        private fun onAddFinished(flow: AddCardholderFlow) {
            flow.onAddComplete()
        }

        private fun reportFailure(flow: AddCardholderFlow, result: ApiResponse) {
            ErrorDialogs.showErrorMessage(flow.sypi.eventTracker, "add cardholder",
                result.messageText)
        }

    }

    fun handleError(res: ApiResponse) {
        sypi.postToUiThread {
            reportFailure(this, res)
        }
    }

    fun isSuccessful(result: ApiResponse): Boolean {
        // Both bounds are inclusive: 204 and 300 pass, 301 fails.
        return result.codeAsInt in 200..300
    }

    fun showSuccessMessage() {
        val service = sypi.profileFlow
        val template = service.getRef("authorizedUsers", "manageCardholders", "successMessage").value
        sypi.activeView.showMessage(MessageBar.MessageBarState(
                2,
                template,
                "manage cardholders",
                "authorized cardholder added successfully",
                null,
                template
        ))
    }

    inner class AddCardholderCallback : AuthUserFetcher.Callback {
        override fun onAuthUserSuccess(response: UserAccessState) {
            sypi.activeView.navigate(NavigationEvent.Builder().popTo(FlowScreen.ACCOUNT, "pd")
                    .clear(FlowScreen.ACCOUNT,
                            AuthorizedUsersController(sypi, response, true)).create())
            showSuccessMessage()
        }

        override fun onResponseError(response: ApiResponse) {
            sypi.activeView.navigate(NavigationEvent.Builder().popTo(FlowScreen.ACCOUNT, "pd").create())
            // In the shown code the fetcher is used only after the edit succeeded. A failed reload
            // still returns to the account screen and shows the success message, but without
            // rebuilding the cardholder screen.
            showSuccessMessage()
        }
    }
}
