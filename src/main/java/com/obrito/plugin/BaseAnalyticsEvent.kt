/*
 * Collects tracking fields into a Gson JsonObject through chainable setters, each of which returns
 * the same event so that calls can be strung together. Every setter funnels into one of three add
 * overloads keyed by a fixed field name. The packet and a timestamp are created with the object,
 * and generateEventPacket hands the whole event to MetricsEvent.EventPacketBuilder.buildPacket.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Date

/**
 * Builds specified tracking events and provides their representation as MetricsEvents
 */
abstract class BaseAnalyticsEvent : MetricsEvent {

    private val eventPacket = JsonObject()
    /**
     * Set once at construction, so getTime reports when the event object was built, not when it
     * was sent.
     */
    private val time = Date()

    /**
     * Returns the live field, so changes made to the result appear in this event's packet too.
     */
    override fun getEventPacket(): JsonObject = eventPacket

    override fun getTime(): Date = time

    /** The packet with its date, marker and hit type added (MetricsEvent.EventPacketBuilder). */
    override fun generateEventPacket(): JsonObject = MetricsEvent.EventPacketBuilder.buildPacket(this)

    /**
     * In Gson a key already present is replaced, so calling crl(1) and then crl(2) leaves only 2.
     */
    fun add(key: String, value: JsonPrimitive): BaseAnalyticsEvent {
        eventPacket.add(key, value)
        return this
    }

    open fun crl(value: Number): BaseAnalyticsEvent {
        return add("crl", JsonPrimitive(value))
    }

    open fun pcrl(value: Number): BaseAnalyticsEvent {
        return add("pcrl", JsonPrimitive(value))
    }

    override fun toString(): String {
        return "Event $eventPacket"
    }

    /**
     * A null value writes nothing, so ec(null) keeps any earlier ec value instead of clearing it.
     */
    fun add(key: String, value: String?): BaseAnalyticsEvent {
        if (value != null) {
            eventPacket.add(key, JsonPrimitive(value))
        }
        return this
    }

    open fun ec(value: String?): BaseAnalyticsEvent {
        return add("ec", value)
    }

    open fun ea(value: String?): BaseAnalyticsEvent {
        return add("ea", value)
    }

    open fun el(value: String?): BaseAnalyticsEvent {
        return add("el", value)
    }

    open fun cd(value: String?): BaseAnalyticsEvent {
        return add("cd", value)
    }

    fun add(key: String, value: Boolean): BaseAnalyticsEvent {
        eventPacket.add(key, JsonPrimitive(value))
        return this
    }

    open fun cd1(value: String?): BaseAnalyticsEvent {
        return add("cd1", value)
    }

    open fun cd2(value: String?): BaseAnalyticsEvent {
        return add("cd2", value)
    }

    /**
     * Writes the same value under cd2 and then cd1; with null, neither key is written.
     */
    open fun cd1cd2(value: String?): BaseAnalyticsEvent {
        add("cd2", value)
        return add("cd1", value)
    }

    open fun prs(value: String?): BaseAnalyticsEvent {
        return add("prs", value)
    }

    open fun cd22(value: String?): BaseAnalyticsEvent {
        return add("cd22", value)
    }

    open fun cd21(value: String?): BaseAnalyticsEvent {
        return add("cd21", value)
    }

    open fun cd7(value: String?): BaseAnalyticsEvent {
        return add("cd7", value)
    }

    open fun cd6(value: String?): BaseAnalyticsEvent {
        return add("cd6", value)
    }

    open fun cd11(value: String?): BaseAnalyticsEvent {
        return add("cd11", value)
    }

    open fun cd10(value: String?): BaseAnalyticsEvent {
        return add("cd10", value)
    }
}
