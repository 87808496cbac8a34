package com.obrito.plugin

/**
 * Tap on cancel in the forced-upgrade alert.
 */
internal class DismissAction : AnalyticsEvent("forced upgrade", "forced upgrade alert", "tap cancel")
