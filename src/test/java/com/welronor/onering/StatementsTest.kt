package com.welronor.onering

import com.welronor.onering.core.domain.EStatementEnrollmentType
import com.welronor.onering.statements.GetStatementByDate
import com.welronor.onering.statements.StatementDeliveryMethod
import com.welronor.onering.statements.Statements
import com.welronor.onering.statements.UpdateStatementDeliveryMethod
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatementsTest {
    @Test
    fun statementsPdfAndDelivery() = StandIn().use { standIn ->
        runBlocking {
            val client = standIn.client()
            val statements = Statements.getStatements(client, StandIn.STORE_CARD).getOrThrow()
            assertEquals(3, statements.size)
            // The date's toString prints it as year-month-day, and that text is what is compared.
            assertTrue(statements.single { it.date.toString() == "2026-10-12" }.changeInTerms)

            // first() is taken as the latest statement, so the list is expected newest first.
            val latest = statements.first()
            // The date string and the insert flag from the listing are what pick out the PDF.
            val pdf = Statements.getStatementByDate(
                client, GetStatementByDate(StandIn.STORE_CARD, latest.date.toString(), latest.insert),
            ).getOrThrow()
            // The bytes are read as ASCII because the header and the balance line appear as plain
            // text in the file.
            val text = String(pdf, Charsets.US_ASCII)
            assertTrue(text.startsWith("%PDF-1.4"))
            // "\$" keeps the dollar sign literal so Kotlin does not treat it as a template.
            assertTrue(text.contains("New balance: \$612.40"))

            Statements.updateStatementDeliveryMethod(
                client, UpdateStatementDeliveryMethod(StandIn.STORE_CARD, StatementDeliveryMethod.ELECTRONIC),
            ).getOrThrow()
            val enrollment = Statements.getStatementsEnrollment(client, StandIn.STORE_CARD).getOrThrow()
            assertEquals(EStatementEnrollmentType.ELECTRONIC, enrollment.enrollmentType)
        }
    }
}
