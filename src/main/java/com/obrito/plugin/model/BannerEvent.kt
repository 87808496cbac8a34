/*
 * Records a banner tap as an analytics event with a fixed category and action and the banner's
 * position name, passing banner id, script type and script value to cd1, cd10 and cd11.
 */
package com.obrito.plugin.model

import com.obrito.plugin.AnalyticsEvent

internal class BannerEvent(banner: SypiBanner) : AnalyticsEvent(
    EVENT_CATEGORY, banner.positionName, EVENT_ACTION
) {
    init {
        cd1(banner.bannerId.toString())
        cd10(banner.scriptType)
        cd11(banner.scriptValue)
    }

    companion object {
        private const val EVENT_CATEGORY = "banner"
        private const val EVENT_ACTION = "tap banner"
    }
}
