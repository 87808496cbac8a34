package com.welronor.onering

import com.welronor.onering.accountservicing.AccountServicing
import com.welronor.onering.accountservicing.GetCreditAccount
import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.domain.CreditLineIncreaseResponse
import com.welronor.onering.core.networking.ResponseError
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
            // The requested limit is a digits-only string, while income is a plain number.
            val response = CreditLine.increaseCreditLine(
                client, IncreaseCreditLine(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE, "4000", income = 5000),
            ).getOrThrow()
            assertEquals(CreditLineIncreaseResponse.IncreaseType.FULL, response.increaseType)
            // The response formats the limit as currency with a separator, while the account read
            // below reports "4000.00" without either.
            assertEquals("$4,000.00", response.creditLine)

            val account = AccountServicing.getCreditAccount(
                client, GetCreditAccount(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE),
            ).getOrThrow()
            assertEquals("4000.00", account.creditLimit.value)
        }
    }

    @Test
    fun aLimitOfEightDigitsIsShownToTheDollar() = StandIn().use { standIn ->
        val response = runBlocking {
            // The expected string keeps every digit of the request, 16,777,217, so any rounding of
            // the amount on its way through fails the test.
            CreditLine.increaseCreditLine(
                standIn.client(), IncreaseCreditLine(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE, "16777217", income = 6000000),
            ).getOrThrow()
        }
        assertEquals("$16,777,217.00", response.creditLine)
    }

    @Test
    fun anIneligibleAccountIsRefusedInTwoParagraphs() = StandIn().use { standIn ->
        val careCredit = StandIn.CARE_CREDIT
        // runBlocking returns the Result itself here, not unwrapped, so exceptionOrNull yields the
        // failure or null.
        val error = runBlocking {
            CreditLine.increaseCreditLine(
                standIn.client(), IncreaseCreditLine(AccountId(careCredit.id), AccountIdType(careCredit.idType), "6000", income = 5000),
            )
        }.exceptionOrNull()
        // The cast fails the test if the call succeeded or failed with any other error type, and
        // it smart-casts error so its message can be read.
        error as ResponseError.Unprocessable
        // The two sentences are separated by a blank line, "\n\n", and must match exactly.
        assertEquals(
            "A credit limit increase for this account is not available at this time.\n\n" +
                "Please contact customer service for more details.",
            error.message,
        )
    }
}
