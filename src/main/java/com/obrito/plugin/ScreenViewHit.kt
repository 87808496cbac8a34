/*
 * Base for screen view analytics events, which stores the screen name under "cd" and reports its
 * type as "screenview".
 */
package com.obrito.plugin

abstract class ScreenViewHit : BaseAnalyticsEvent {

    private val hitType = "screenview"

    constructor(screen: String) {
        add("cd", screen)
    }

    override fun getType(): String {
        return hitType
    }
}
