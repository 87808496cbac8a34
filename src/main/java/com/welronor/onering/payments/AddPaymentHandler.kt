package com.welronor.onering.payments

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime

const val ESTZoneId = "America/New_York"

/**
 * Keeps the same instant in New York time, so the date can differ from the source zone's.
 */
fun ZonedDateTime.toEasternTimeZoneLocalDate(): LocalDate =
    withZoneSameInstant(ZoneId.of(ESTZoneId)).toLocalDate()
