/*
 * Runs one card's transaction dispute from start to end against the client from StandIn, reading
 * each TransactionDisputes result with getOrThrow. The purchase T-1002 is checked for eligibility,
 * its questionnaire is fetched, a dispute is created from one answer, the case is read back, a PDF
 * receipt is uploaded to that case, and the dispute is cancelled. The steps must run in this
 * order: the upload and the cancel need the caseId that getDisputeDetails returns, and the last
 * two checks depend on the cancel. The use block closes StandIn when the block ends, even after a
 * failed assertion.
 */
package com.welronor.onering

import com.welronor.onering.transactiondisputes.CancelDispute
import com.welronor.onering.transactiondisputes.CheckDisputesEligibility
import com.welronor.onering.transactiondisputes.CreateDispute
import com.welronor.onering.transactiondisputes.GetDisputeDetails
import com.welronor.onering.transactiondisputes.GetQuestionnaire
import com.welronor.onering.transactiondisputes.TransactionDisputes
import com.welronor.onering.transactiondisputes.UploadFiles
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TransactionDisputesTest {
    private val id = StandIn.STORE_CARD_ID
    private val idType = StandIn.STORE_CARD_ID_TYPE

    @Test
    fun disputeLifecycle() = StandIn().use { standIn ->
        runBlocking {
            val client = standIn.client()
            // The same purchase object is sent again in the last eligibility check, so the two
            // checks differ only by the dispute created and cancelled in between.
            val purchase = CheckDisputesEligibility.Transaction("T-1002", "op-1", "2026-11-27", "482.41", "2026-12-12", "RN8812002")
            val eligibility = TransactionDisputes.checkDisputesEligibility(client, CheckDisputesEligibility(id, idType, listOf(purchase)))
            // single() also fails the test unless exactly one eligibility entry comes back for the
            // one transaction sent.
            assertTrue(eligibility.getOrThrow().single().eligible)

            val questions = TransactionDisputes.getQuestionnaire(
                client,
                GetQuestionnaire(id, idType, listOf(GetQuestionnaire.QuestionnaireTransactionRequest("T-1002", "op-1", "PURCHASE", "2026-11-27", "482.41"))),
            ).getOrThrow().single()
            assertEquals("op-1", questions.operationId)
            // If the questionnaire lists no credit-issued transactions, the !! calls end the test
            // with a NullPointerException.
            assertEquals("T-1003", questions.creditIssuedTransactions!!.regularTransactions!!.single().id)

            val answer = CreateDispute.DisputedTransactions.Questionnaire("Q1", "What is the problem with this transaction?", listOf("A2"), emptyList())
            // Of the two amounts, the case later reports the second one, 442.41, as
            // amountInDispute.
            val dispute = TransactionDisputes.createDispute(
                client,
                CreateDispute(id, idType, listOf(CreateDispute.DisputedTransactions("T-1002", "op-1", "482.41", "442.41", "CREDIT_NOT_RECEIVED", listOf(answer)))),
            ).getOrThrow()
            assertEquals(true, dispute.transactions.single().disputeCreated)

            val case = TransactionDisputes.getDisputeDetails(client, GetDisputeDetails(id, idType)).getOrThrow().single()
            assertEquals("442.41", case.transactions!!.single().amountInDispute)

            // The receipt is a real temporary file that begins with a PDF header, and deleteOnExit
            // removes it only when the JVM exits.
            val receipt = File.createTempFile("receipt", ".pdf").apply { writeBytes("%PDF-1.4 receipt".toByteArray()); deleteOnExit() }
            val uploaded = TransactionDisputes.uploadFiles(
                client,
                UploadFiles(id, idType, "T-1002", case.caseId, listOf(UploadFiles.FileAttachment("op-2", receipt, "receipt.pdf", UploadFiles.FileAttachment.AttachmentType.PDF))),
            ).getOrThrow()
            assertTrue(uploaded.single().fileUploaded)

            // The cancel uses the caseId read from the details, and the details are then read
            // again to see the new status.
            TransactionDisputes.cancelDispute(client, CancelDispute(id, idType, "T-1002", case.caseId, "Refund arrived")).getOrThrow()
            val cancelled = TransactionDisputes.getDisputeDetails(client, GetDisputeDetails(id, idType)).getOrThrow().single()
            assertEquals("CANCELLED", cancelled.caseStatus)
            assertFalse(TransactionDisputes.checkDisputesEligibility(client, CheckDisputesEligibility(id, idType, listOf(purchase))).getOrThrow().single().eligible)
        }
    }
}
