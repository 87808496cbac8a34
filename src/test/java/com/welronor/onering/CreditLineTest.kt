package com.welronor.onering

import com.welronor.onering.accountservicing.AccountServicing
import com.welronor.onering.accountservicing.GetCreditAccount
import com.welronor.onering.core.domain.CreditLineIncreaseResponse
import com.welronor.onering.creditline.CreditLine
import com.welronor.onering.creditline.IncreaseCreditLine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreditLineTest {
    @Test
    fun increaseRaisesTheAccountsLimit() = StandIn().use { standIn ->
        runBlocking {
            val client = standIn.client()
            val response = CreditLine.increaseCreditLine(
                client, IncreaseCreditLine(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE, "4000", income = 5000),
            ).getOrThrow()
            assertEquals(CreditLineIncreaseResponse.IncreaseType.FULL, response.increaseType)
            assertEquals("$4,000.00", response.creditLine)

            val account = AccountServicing.getCreditAccount(
                client, GetCreditAccount(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE),
            ).getOrThrow()
            assertEquals("4000.00", account.creditLimit.value)
        }
    }
}
