package com.obrito.plugin

import com.google.gson.JsonArray

/**
 * TrackingEventSender is responsible for making the tracking_events request.
 */
internal class TrackingEventSender(private val plugIn: SypiContext) {

    internal fun buildTrackingRequest(analytics: MetricsEvent): SypiRequest {
        val request = plugIn.newRequest("tracking_events")
        request.setPostMethod()
        // Tracking needs no auth and never surfaces errors, so a failed send stays invisible to
        // the user.
        request.setAuthRequired(false)
        request.setShowErrors(false)
        request.addParam("events", buildEventsArray(analytics))
        return request
    }

    fun trackEvent(event: MetricsEvent) {
        // Runs in the background as fire-and-forget; the response is ignored.
        plugIn.runInBackground {
            buildTrackingRequest(event).execute()
        }
    }

    /**
     * Builds the JsonArray holding the event's packet, tagged with the profile id.
     */
    fun buildEventsArray(analytics: MetricsEvent): JsonArray {
        val events = JsonArray()

        val eventPacket = analytics.generateEventPacket()
        // Tags the packet with the current profile id, replacing any property of the same name.
        eventPacket.addProperty("gps_syf_profileid", plugIn.stateMachine.profileId)
        events.add(eventPacket)

        return events
    }
}
