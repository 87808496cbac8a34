package com.welronor.onering

import com.welronor.onering.alerts.Alerts
import com.welronor.onering.alerts.GetAlerts
import com.welronor.onering.alerts.ModifyAlerts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    @Test
    fun modifiedPreferencesAreReadBack() = StandIn().use { standIn ->
        runBlocking {
            val client = standIn.client()
            val request = GetAlerts(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE)
            val before = Alerts.getAlerts(client, request).getOrThrow()
            // The seeded PAYMENT_DUE alert carries an attribute whose value is "3", and
            // attribute!! fails the test if it has none.
            assertEquals("3", before.single { it.id == "PAYMENT_DUE" }.attribute!!.value)

            Alerts.modifyAlerts(
                client,
                ModifyAlerts(
                    StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE,
                    listOf(
                        ModifyAlerts.Preference("PAYMENT_POSTED", enrolled = true),
                        ModifyAlerts.Preference("PAYMENT_DUE", true, listOf(ModifyAlerts.Preference.Attribute("daysBefore", "7"))),
                    ),
                ),
            ).getOrThrow()

            // associateBy keys the alerts by id, so getValue throws if either changed alert is
            // missing from the second read.
            val after = Alerts.getAlerts(client, request).getOrThrow().associateBy { it.id }
            assertEquals(true, after.getValue("PAYMENT_POSTED").enrolled)
            assertEquals("7", after.getValue("PAYMENT_DUE").attribute!!.value)
        }
    }
}
