package com.welronor.onering

import com.welronor.onering.accountservicing.AccountServicing
import com.welronor.onering.accountservicing.GetCreditAccountTransactions
import com.welronor.onering.core.domain.Amount
import com.welronor.onering.core.logging.NoOpLogger
import com.welronor.onering.core.networking.DEFAULT_CODE
import com.welronor.onering.core.networking.DEFAULT_MESSAGE
import com.welronor.onering.core.networking.ResponseError
import com.welronor.onering.customers.Customers
import com.welronor.onering.customers.GetCustomer
import com.welronor.onering.payments.AddPayment
import com.welronor.onering.payments.AddPaymentError
import com.welronor.onering.payments.Payments
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.ZonedDateTime

/** Refusals of the stand-in reach the caller as the errors ResponseExceptionHandler and the handlers name. */
@RunWith(RobolectricTestRunner::class)
class ErrorMappingTest {
    /**
     * Both token tests share this request, so only the client's token differs between them.
     */
    private val request = GetCustomer(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE)

    @Test
    fun unknownTokenIsUnauthorized() = StandIn().use { standIn ->
        val error = runBlocking { Customers.getCustomer(standIn.client("expired-token"), request) }.exceptionOrNull()
        error as ResponseError.Unauthorized
        // For Unauthorized, the code and message stay at the library defaults, and the server's
        // text survives only in body.
        assertEquals(DEFAULT_CODE, error.code)
        assertEquals(DEFAULT_MESSAGE, error.message)
        assertTrue(error.body!!.contains("Unknown access token"))
    }

    @Test
    fun anotherCustomersAccountIsNotFound() = StandIn().use { standIn ->
        val error = runBlocking { Customers.getCustomer(standIn.client("onering-other-token"), request) }.exceptionOrNull()
        assertTrue(error is ResponseError.NotFound)
    }

    @Test
    fun unknownCursorIsABadRequest() = StandIn().use { standIn ->
        val transactions = GetCreditAccountTransactions(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE, "page-two")
        val error = runBlocking { AccountServicing.getCreditAccountTransactions(standIn.client(), NoOpLogger, transactions) }
        assertTrue(error.exceptionOrNull() is ResponseError.BadRequest)
    }

    @Test
    fun secondPaymentOnADayIsUnprocessableDuplicate() = StandIn().use { standIn ->
        val payment = AddPayment(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE, Amount("20.00"), ZonedDateTime.now().plusDays(1), "PM-1")
        val error = runBlocking {
            // getOrThrow makes a failure of the first payment fail the test here, so only the
            // second call can produce the error that is checked.
            Payments.addPayment(standIn.client(), payment).getOrThrow()
            Payments.addPayment(standIn.client(), payment)
        }.exceptionOrNull()
        error as ResponseError.Unprocessable
        // Unlike the Unauthorized case, the code and message here are the DUPLICATE_PAYMENT
        // entry's name and msg.
        assertEquals(AddPaymentError.DUPLICATE_PAYMENT.name, error.code)
        assertEquals(AddPaymentError.DUPLICATE_PAYMENT.msg, error.message)
    }
}
