package com.welronor.onering

import com.welronor.onering.accountservicing.AccountServicing
import com.welronor.onering.accountservicing.AccountTypeEnum
import com.welronor.onering.accountservicing.AddMissingAccountRequest
import com.welronor.onering.accountservicing.GetCreditAccountTransactions
import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.AccountType
import com.welronor.onering.core.domain.Amount
import com.welronor.onering.core.domain.AutopayStatus.EnrollmentDetails.PaymentOption
import com.welronor.onering.core.domain.LOCTransaction
import com.welronor.onering.core.logging.NoOpLogger
import com.welronor.onering.payments.AddPayment
import com.welronor.onering.payments.AddPaymentAccount
import com.welronor.onering.payments.CancelPayment
import com.welronor.onering.payments.DeletePaymentAccount
import com.welronor.onering.payments.EnrollAutopay
import com.welronor.onering.payments.GetAutopayStatus
import com.welronor.onering.payments.GetPaymentAccounts
import com.welronor.onering.payments.Payments
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    private val id = StandIn.STORE_CARD_ID
    private val idType = StandIn.STORE_CARD_ID_TYPE

    @Test
    fun bankPaymentAndAutopayLifecycle() = StandIn().use { standIn ->
        runBlocking {
            val client = standIn.client()
            val bank = Payments.addPaymentAccount(
                client, AddPaymentAccount(id, idType, "44556677", AccountType.CHECKING, "Joint", "987654320"),
            ).getOrThrow()
            val banks = Payments.getPaymentAccounts(client, GetPaymentAccounts(id, idType)).getOrThrow()
            assertEquals("Second Example Savings", banks.single { it.accountId == bank }.bankName)

            val paymentId = Payments.addPayment(
                client, AddPayment(id, idType, Amount("45.00"), ZonedDateTime.now().plusDays(3), bank),
            ).getOrThrow()
            val activity = AccountServicing.getCreditAccountTransactions(
                client, NoOpLogger, GetCreditAccountTransactions(id, idType, ""),
            ).getOrThrow().listLOCTransaction
            // The scheduled payment is matched by paymentId, and the safe call is there because
            // paymentDetails is null on items that are not payments.
            val scheduled = activity.single { it.paymentDetails?.paymentId == paymentId }
            assertEquals(LOCTransaction.TransactionStatus.SCHEDULED, scheduled.status)
            // The nickname "Joint" given when the account was added shows up as the payment
            // account name.
            assertEquals("Joint", scheduled.paymentDetails!!.paymentAccountName)
            // Only the Result is checked here, not whether the payment leaves the activity list.
            Payments.cancelPayment(client, CancelPayment(id, idType, paymentId)).getOrThrow()

            assertTrue(Payments.getAutopayEligibility(client, StandIn.STORE_CARD).getOrThrow().eligibleToEnroll)
            val enrolled = Payments.enrollAutopay(
                client, EnrollAutopay(id, idType, PaymentOption.STATEMENT_BALANCE, paymentAccountId = bank),
            ).getOrThrow()
            assertEquals("$612.40", enrolled.enrollmentDetails!!.paymentAmount)
            // modifyAutopay takes the same EnrollAutopay request, and with USER_ENTERED_AMOUNT the
            // plain "100.00" sent comes back formatted as "$100.00".
            val modified = Payments.modifyAutopay(
                client, EnrollAutopay(id, idType, PaymentOption.USER_ENTERED_AMOUNT, "100.00", bank),
            ).getOrThrow()
            assertEquals("$100.00", modified.enrollmentDetails!!.paymentAmount)
            assertEquals("Second Example Savings", Payments.getAutopayStatus(client, GetAutopayStatus(id, idType)).getOrThrow().paymentMethod!!.name)

            // unenrollAutopay returns the new status, and a fresh getAutopayStatus read confirms
            // that enrollment is false.
            assertFalse(Payments.unenrollAutopay(client, StandIn.STORE_CARD).getOrThrow().enrollment)
            assertFalse(Payments.getAutopayStatus(client, GetAutopayStatus(id, idType)).getOrThrow().enrollment)
            Payments.deletePaymentAccount(client, DeletePaymentAccount(id, idType, bank)).getOrThrow()
            val left = Payments.getPaymentAccounts(client, GetPaymentAccounts(id, idType)).getOrThrow()
            // Comparing the mapped list checks that the seeded accounts come back in this order
            // and that the added one is gone.
            assertEquals(listOf("PM-1", "PM-2"), left.map { it.accountId })
        }
    }

    @Test
    fun anAddedAccountWithNoDueDateYetHasAutopayEligibilityWithoutADate() = StandIn().use { standIn ->
        runBlocking {
            val client = standIn.client()
            // This is the same account AccountServicingTest adds, and it exists only in this
            // test's own StandIn.
            AccountServicing.addMissingAccount(
                client, AddMissingAccountRequest("6019170055205520", "4821", "1986-05-14", AccountTypeEnum.RETAIL_CARD),
            ).getOrThrow()
            // The Account is built from the ID the added card receives, "RC-5520", with the store
            // card's ID type.
            val eligibility = Payments.getAutopayEligibility(client, Account("RC-5520", StandIn.STORE_CARD.idType)).getOrThrow()
            // The result is null rather than a date because the account was only just added and
            // has no due date yet.
            assertEquals(null, eligibility.effectiveDueDate)
        }
    }
}
