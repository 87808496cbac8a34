/*
 * Creates TrackingEvent builders tied to the manager's eventTracker and hands finished
 * MetricsEvents to the TrackingEventSender. The build methods only preset the event type and
 * fields and return the builder. Nothing is sent until track is called.
 */
package com.obrito.plugin

/**
 * Builds analytics events and sends them through the api handler.
 * @param sypi PlugInManager
 * @param apiHandler TrackingEventSender
 */
internal class AnalyticsTracker(private val sypi: PlugInManager, private val apiHandler: TrackingEventSender) {

    /**
     * Builds its own sender from the same manager, so both use one PlugInManager.
     */
    constructor(sypi: PlugInManager) : this(sypi, TrackingEventSender(sypi))

    fun track(event: MetricsEvent) {
        apiHandler.trackEvent(event)
    }

    fun buildEvent(): TrackingEvent {
        return TrackingEvent(sypi.eventTracker)
            .setEventType(TrackingEvent.EventType.Event)
    }

    fun buildLabeledEvent(category: String, action: String, label: String): TrackingEvent {
        return TrackingEvent(sypi.eventTracker)
            .setEventType(TrackingEvent.EventType.Event)
            .ec(category)
            .ea(action)
            .el(label)
    }

    fun buildScreenView(screenName: String): TrackingEvent {
        return TrackingEvent(sypi.eventTracker)
            .setEventType(TrackingEvent.EventType.ScreenView)
            .cd(screenName)
    }

    /**
     * The screen name gets a suffix, so "Login" is sent as "Login error alert", and "a\n\nb"
     * becomes "a b".
     */
    fun buildErrorScreenView(screenName: String, error: String): TrackingEvent {
        return TrackingEvent(sypi.eventTracker)
            .setEventType(TrackingEvent.EventType.ScreenView)
            .cd("$screenName error alert")
            // Replace runs of line breaks with a single space
            .cd7(error.replace("\\n+".toRegex(), " "))
    }
}
