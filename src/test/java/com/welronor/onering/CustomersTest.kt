package com.welronor.onering

import com.welronor.onering.customers.Customers
import com.welronor.onering.customers.GetCustomer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomersTest {
    @Test
    fun getCustomerReadsTheAccountHoldersProfile() = StandIn().use { standIn ->
        val customer = runBlocking {
            Customers.getCustomer(standIn.client(), GetCustomer(StandIn.STORE_CARD_ID, StandIn.STORE_CARD_ID_TYPE))
        }.getOrThrow()
        assertEquals("Pat", customer.name.first)
        assertEquals("06901", customer.addresses.single().zipCode)
        // telephones is nullable, so !! fails the test if none came back.
        assertEquals(2, customer.telephones!!.size)
    }
}
