package com.obrito.plugin

/**
 * Tap on upgrade in the forced-upgrade alert, which opens the store.
 */
internal class OpenStoreAction : AnalyticsEvent("forced upgrade", "forced upgrade alert", "tap upgrade")
