/*
 * Records the forced upgrade alert screen view, passing the minimum supported version to cd2 and
 * the message to cd7.
 */
package com.obrito.plugin

class ForcedUpgradeAlert(minSupportedVersion: String, message: String)
    : ScreenViewHit("forced upgrade alert") {

    init {
        cd2(minSupportedVersion)
        cd7(message)
    }
}
