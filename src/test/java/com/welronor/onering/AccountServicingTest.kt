package com.welronor.onering

import com.welronor.onering.accountservicing.AccountServicing
import com.welronor.onering.accountservicing.AccountTypeEnum
import com.welronor.onering.accountservicing.AddMissingAccountRequest
import com.welronor.onering.accountservicing.EditProfileRequest
import com.welronor.onering.accountservicing.GetAccountFeatures
import com.welronor.onering.accountservicing.GetCreditAccount
import com.welronor.onering.accountservicing.GetCreditAccountSummaries
import com.welronor.onering.accountservicing.GetCreditAccountTransactions
import com.welronor.onering.core.domain.LOCTransaction
import com.welronor.onering.core.logging.NoOpLogger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountServicingTest {
    @Test
    fun accountsSummaryActivityPromotionsFeaturesAndProfile() = StandIn().use { standIn ->
        runBlocking {
            // client() with no argument uses StandIn.TOKEN, so every call below acts as the
            // customer that token belongs to in the seeded data.
            val client = standIn.client()
            // auto-registration registers the unregistered CareCredit account
            val accounts = AccountServicing.getCreditAccountSummaries(
                client, GetCreditAccountSummaries(excludeUnregisteredAccounts = false, autoRegister = true, sessionId = "s-1"),
            ).getOrThrow()
            // The list is compared as a whole, so both accounts must come back and the store card
            // must come before the CareCredit account.
            assertEquals(listOf("RC-4417", "CC-7731"), accounts.map { it.accountId.value })
            assertTrue(accounts.all { it.registered })

            val account = AccountServicing.getCreditAccount(
                client, GetCreditAccount(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE),
            ).getOrThrow()
            assertEquals("4417", account.accountNumberDisplay)
            // Amounts come back as strings, so this is an exact text match on "2157.83", not a
            // numeric comparison.
            assertEquals("2157.83", account.availableCredit.value)
            assertTrue(account.creditLineIncreaseEligible)

            // An empty cursor asks for the first page, and the cursor that page returns is fed
            // into the next call.
            val firstPage = AccountServicing.getCreditAccountTransactions(
                client, NoOpLogger, GetCreditAccountTransactions(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE, ""),
            ).getOrThrow()
            assertEquals(5, firstPage.listLOCTransaction.size)
            // single fails if the page holds no payment or more than one.
            val payment = firstPage.listLOCTransaction.single { it.transactionType == LOCTransaction.TransactionType.PAYMENT }
            assertEquals("Household checking", payment.paymentDetails!!.paymentAccountName)
            // firstPage.cursor!! throws if the first page reports no further page, which would
            // mean the five items were the whole list.
            val secondPage = AccountServicing.getCreditAccountTransactions(
                client, NoOpLogger, GetCreditAccountTransactions(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE, firstPage.cursor!!),
            ).getOrThrow()
            // A null cursor marks the last page.
            assertEquals(null, secondPage.cursor)

            val promotions = AccountServicing.getAvailablePromotions(client, StandIn.CARE_CREDIT).getOrThrow()
            // Comparing the mapped list checks both the count of two and the order, active first.
            assertEquals(listOf(true, false), promotions.map { it.active })

            val features = AccountServicing.getAccountFeatures(
                client, GetAccountFeatures(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE),
            ).getOrThrow()
            assertTrue(features.accessToRewards)

            // Adds a retail card whose number ends in 5520, and the summaries below expect it
            // under the ID "RC-5520".
            AccountServicing.addMissingAccount(
                client, AddMissingAccountRequest("6019170055205520", "4821", "1986-05-14", AccountTypeEnum.RETAIL_CARD),
            ).getOrThrow()
            // This call leaves every argument but sessionId at its default, unlike the first one,
            // and the new account must still be listed.
            val withAdded = AccountServicing.getCreditAccountSummaries(client, GetCreditAccountSummaries(sessionId = "s-1"))
            assertTrue(withAdded.getOrThrow().any { it.accountId.value == "RC-5520" })

            val edited = AccountServicing.editProfile(
                client,
                EditProfileRequest(
                    StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE,
                    EditProfileRequest.Profile("70000", "pat@example.org", null, null),
                ),
            ).getOrThrow()
            // editProfile answers with a true or false flag for each field rather than its stored
            // value, and both fields sent, income and email, come back true.
            assertEquals(true, edited.email)
            assertEquals(true, edited.annualNetIncome)
        }
    }
}
