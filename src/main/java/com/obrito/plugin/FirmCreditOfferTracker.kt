package com.obrito.plugin

/**
 * Each tracking call sends one request with the full pre-fill identity and the user action.
 */
internal class FirmCreditOfferTracker(
        /** plugin reference for tracking requests */
        val sypi: PlugInManager,
        /** data contained in the API request */
        val data: AcceptancePreFill
) {

    /** sends tracking for the given [action] */
    fun track(action: String) {
        // A new request is built on every call. The state value is sent under the "territory" key.
        val request = sypi.newRequest("track_firm_credit_offer").apply {
            addParam("acceptance_id", data.acceptanceId)
            addParam("first_name", data.firstName)
            addParam("last_name", data.lastName)
            addParam("address1", data.address1)
            addParam("address2", data.address2)
            addParam("city", data.city)
            addParam("territory", data.state)
            addParam("zip", data.zipCode)
            addParam("email", data.emailAddress)
            addParam("user_action", action)
        }

        // Nothing from the response is read, so callers cannot tell whether tracking succeeded.
        sypi.sendRequest(request)
    }

    /** track that the complete offer was displayed to the user */
    fun trackDisplayComplete() {
        track("DISPLAY_COMPLETE_OFFER_APPLY")
    }

    /** track that the user denies that the presented offer was for them */
    fun trackNotMe() {
        track("NOT_ME_APPLY")
    }

    /** track that the user declined the offer presented to them */
    fun trackDecline() {
        track("DECLINE_APPLY")
    }

    /** track that the user submitted an application */
    fun trackSubmit() {
        track("SUBMIT_APPLY")
    }

    /** track that the user accepted the offer presented to them */
    fun trackAccept() {
        track("ACCEPT_APPLY")
    }
}
