/*
 * Sets the number of characters in each id that TrackingId.create makes.
 */
@file:JvmName("TrackingIdKt")

package com.welronor.onering.core.networking.credit

const val TRACKING_ID_LENGTH = 10
