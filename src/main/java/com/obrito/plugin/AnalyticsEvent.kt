/*
 * Abstract analytics event storing category, action and label as ec, ea and el, with type "event".
 */
package com.obrito.plugin

internal abstract class AnalyticsEvent(category: String, action: String, label: String)
    : BaseAnalyticsEvent() {
    init {
        add("ec", category)
        add("ea", action)
        add("el", label)
    }

    override fun getType() = "event"
}
