/*
 * Calls each service once, in sequence, against the server named by the first argument,
 * authenticated by the bearer token in the second, and prints each result. The first credit
 * account summary supplies the account id and id type that every later call reuses. runBlocking
 * blocks main until the body finishes, and use closes the client when the block ends, even after
 * an exception.
 */
package example.onering

import com.welronor.onering.accountservicing.AccountServicing
import com.welronor.onering.accountservicing.GetCreditAccountSummaries
import com.welronor.onering.alerts.Alerts
import com.welronor.onering.alerts.GetAlerts
import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.logging.NoOpLogger
import com.welronor.onering.core.networking.credit.CreditAuthRemoteClient
import com.welronor.onering.core.networking.credit.CreditClientSettings
import com.welronor.onering.core.networking.domain.BearerToken
import com.welronor.onering.creditline.CreditLine
import com.welronor.onering.creditline.IncreaseCreditLine
import com.welronor.onering.customers.Customers
import com.welronor.onering.customers.GetCustomer
import com.welronor.onering.payments.GetPaymentAccounts
import com.welronor.onering.payments.Payments
import com.welronor.onering.statements.Statements
import com.welronor.onering.transactiondisputes.CheckDisputesEligibility
import com.welronor.onering.transactiondisputes.TransactionDisputes
import kotlinx.coroutines.runBlocking

/**
 * Calls each facade of com.welronor.onering once against the stand-in server and prints the
 * results. Arguments: the stand-in's host[:port] (default localhost:8443) and an access token
 * listed in its data.json (default onering-demo-token).
 */
fun main(args: Array<String>) = runBlocking {
    val settings = CreditClientSettings(
        appId = "1001",
        correlationId = "onering-example",
        hostname = args.getOrElse(0) { "localhost:8443" },
    )
    CreditAuthRemoteClient(NoOpLogger, settings, BearerToken(args.getOrElse(1) { "onering-demo-token" })).use { client ->
        val accounts = AccountServicing.getCreditAccountSummaries(client, GetCreditAccountSummaries(sessionId = "example"))
        println("Accounts: $accounts")
        // getOrThrow ends the run with the account call's failure, and first() throws on an empty
        // list, so none of the later calls runs without an account.
        val summary = accounts.getOrThrow().first()
        val id = summary.accountId
        val idType = summary.accountIdType

        // The results from here on are printed as returned, not unwrapped with getOrThrow as the
        // account list is.
        println("Customer: ${Customers.getCustomer(client, GetCustomer(id, idType))}")
        println("Alerts: ${Alerts.getAlerts(client, GetAlerts(id, idType))}")
        // The requested limit is passed as a string and the income as a number.
        println("Credit line: ${CreditLine.increaseCreditLine(client, IncreaseCreditLine(id, idType, "3500", income = 5000))}")
        println("Bank accounts: ${Payments.getPaymentAccounts(client, GetPaymentAccounts(id, idType))}")
        // Statements takes an Account built from the raw values of the id and its type rather than
        // the typed pair.
        println("Statements: ${Statements.getStatements(client, Account(id.value, idType.value))}")
        val purchase = CheckDisputesEligibility.Transaction("T-1001", "op-1", "2026-11-18", "129.99", "2026-12-12", "RN8812001")
        println("Dispute eligibility: ${TransactionDisputes.checkDisputesEligibility(client, CheckDisputesEligibility(id, idType, listOf(purchase)))}")
    }
}
