/*
 * An analytics event with chainable setters. Each override calls the base setter and returns this
 * as a TrackingEvent, so a chain of setters can end in send(). setEventType records the type in
 * two places: the type field returned by getType, and the "t" parameter. send passes the event to
 * the tracker given to the constructor.
 */
package com.obrito.plugin;

public class TrackingEvent extends BaseAnalyticsEvent {
    public final AnalyticsTracker tracker;
    /**
     * Stays null until setEventType is called, so getType returns null for an event with no type
     * set.
     */
    public String type;

    public enum EventType {
        ScreenView("screenview"),
        Event("event");

        public final String value;

        EventType(String value) {
            this.value = value;
        }

        /**
         * Builds a new array on each call, in declaration order, so changing it does not affect
         * other callers.
         */
        public static EventType[] getAll() {
            return new EventType[]{ ScreenView, Event};
        }
    }

    public TrackingEvent(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    public void send() {
        tracker.track(this);
    }

    @Override
    public String getType() {
        return type;
    }

    public TrackingEvent setEventType(EventType type) {
        this.type = type.value;
        add("t", this.type);
        return this;
    }

    public TrackingEvent setApplyPrefilled(boolean value) {
        // Stored as a boolean value, not converted to a string.
        add("apply_prefilled", value);
        return this;
    }

    @Override
    public TrackingEvent cd(String value) {
        super.cd(value);
        return this;
    }

    @Override
    public TrackingEvent ec(String value) {
        super.ec(value);
        return this;
    }

    @Override
    public TrackingEvent ea(String value) {
        super.ea(value);
        return this;
    }

    @Override
    public TrackingEvent el(String value) {
        super.el(value);
        return this;
    }

    @Override
    public TrackingEvent cd1(String value) {
        super.cd1(value);
        return this;
    }

    @Override
    public TrackingEvent cd1cd2(String value) {
        super.cd1cd2(value);
        return this;
    }

    @Override
    public TrackingEvent cd2(String value) {
        super.cd2(value);
        return this;
    }

    @Override
    public TrackingEvent cd10(String value) {
        super.cd10(value);
        return this;
    }

    @Override
    public TrackingEvent cd11(String value) {
        super.cd11(value);
        return this;
    }

    @Override
    public TrackingEvent prs(String value) {
        super.prs(value);
        return this;
    }

    @Override
    public TrackingEvent crl(Number value) {
        super.crl(value);
        return this;
    }

    @Override
    public TrackingEvent pcrl(Number value) {
        super.pcrl(value);
        return this;
    }

    @Override
    public TrackingEvent cd22(String value) {
        super.cd22(value);
        return this;
    }

    @Override
    public TrackingEvent cd21(String value) {
        super.cd21(value);
        return this;
    }

    @Override
    public TrackingEvent cd6(String value) {
        super.cd6(value);
        return this;
    }

    @Override
    public TrackingEvent cd7(String value) {
        super.cd7(value);
        return this;
    }

}
