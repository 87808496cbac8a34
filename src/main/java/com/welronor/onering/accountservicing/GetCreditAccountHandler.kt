/*
 * Fetches a credit account summary over HTTP and converts it into the LOCAccount model. The invoke
 * operator sends the GET, writes the request's account id and type onto the decoded body, and
 * passes it to toLOCAccount, which calls the Billing, Card, condition-list and date helpers below.
 * The helpers do no I/O, except that toMaxPaymentDate reads the current time in a fixed zone
 * unless a time is passed in. Unknown enrollment and product text raises an exception, while
 * unknown conditions and card types are dropped or mapped to null.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.domain.AccountType
import com.welronor.onering.core.domain.Amount
import com.welronor.onering.core.domain.EStatementEnrollmentType
import com.welronor.onering.core.domain.LOCAccount
import com.welronor.onering.core.domain.Name
import com.welronor.onering.core.domain.PaymentInformation
import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.accountIdParameter
import com.welronor.onering.core.networking.credit.accountIdTypeParameter
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.get
import java.math.BigDecimal
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object GetCreditAccountHandler {
    suspend operator fun invoke(
        client: CreditAuthClient,
        request: GetCreditAccount,
    ): LOCAccount {
        // A new tracking id is created for every call, so retries of the same request carry
        // different ids.
        val response = client.client
            .get(
                urlString = "v2/credit/accounts/summary",
                block = {
                    trackingIdHeader(TrackingId.create())
                    accountIdParameter(request.accountId)
                    accountIdTypeParameter(request.accountIdType)
                },
            )

        // The summary response does not carry the account identifiers, so copy them from the request.
        val responseBody = response.body<AccountSummaryResponseBody>().apply {
            // This must happen before toLOCAccount runs, because it reads both fields with !! and
            // would throw a NullPointerException if they were left unset.
            accountInfo.accountId = request.accountId.value
            accountInfo.accountIdType = request.accountIdType.value
        }

        return responseBody.toLOCAccount()
    }
}

/**
 * The condition list is read three times: as typed conditions, as alert messages, and as raw
 * strings for the credit-line and delinquency checks. Each read uses its own matching rules. An
 * unknown product.type makes valueOf throw IllegalArgumentException.
 */
internal fun AccountSummaryResponseBody.toLOCAccount(): LOCAccount {
    return LOCAccount(
        accountId = AccountId(this.accountInfo.accountId!!),
        accountIdType = AccountIdType(this.accountInfo.accountIdType!!),
        accountNumberDisplay = this.accountInfo.accountLast4,
        accountType = AccountType.CREDITCARD,
        autopayEnrollment = billing.autopayEnrollment,
        availableCredit = Amount(this.credit.availableCredit),
        cardActivationRequired = this.accountInfo.cardActivationRequired ?: false,
        cardArt = LOCAccount.CardArt(card.cardArtURL),
        clientId = this.product.clientId,
        conditions = conditions.toConditions(),
        creditLimit = Amount(this.credit.creditLimit),
        creditLineIncreaseEligible = this.toCreditLineIncreaseEligibility(),
        currentBalance = Amount(this.credit.currentBalance),
        eStatementEnrollment = billing.toEStatementEnrollment(),
        eStatementEnrollmentType = try {
            // valueOf is case-sensitive. Any failure is rethrown as IllegalStateException carrying
            // the raw text. toEStatementEnrollment runs earlier in this constructor and already
            // throws for values outside its three cases.
            EStatementEnrollmentType.valueOf(this.billing.statementEnrollment)
        } catch (e: Exception) {
            throw IllegalStateException("Invalid statement enrollment type: " + this.billing.statementEnrollment)
        },
        isAllowable = servicing.allowable,
        lineOfBusiness = product.lineOfBusiness,
        maximumPaymentDate = this.toMaxPaymentDate(),
        messages = mergeMessages(
            conditionsMessages = this.conditions.toMessages(),
            billingMessage = this.billing.toMessage()
        ),
        network = card.toNetwork(),
        paymentInformation = billing.toPaymentInformation(),
        primaryHolder = LOCAccount.PrimaryHolder(name = Name(this.profile.firstName)),
        productName = this.product.displayName,
        productType = LOCAccount.ProductType.valueOf(this.product.type)
    )
}

/**
 * Drops a null billing message and orders the rest by priority, highest first. For example, CLOSED
 * (6), AUTH_PROHIBITED (4) and a past-due billing message (5) come out as 6, 5, 4. The sort is
 * stable, so equal priorities keep their input order.
 */
fun mergeMessages(
    conditionsMessages: List<LOCAccount.Message>,
    billingMessage: LOCAccount.Message?
): List<LOCAccount.Message> {
    return listOfNotNull(
        *conditionsMessages.toTypedArray(),
        billingMessage
    ).sortedByDescending {
        it.priority
    }
}

fun AccountSummaryResponseBody.Billing.toEStatementEnrollment(): Boolean {
    return when (this.statementEnrollment) {
        "PAPER" -> false
        "ELECTRONIC_AND_PAPER", "ELECTRONIC" -> true
        else -> throw IllegalStateException("Unknown statementEnrollment: ${this.statementEnrollment}")
    }
}

/**
 * Uppercases with Locale.ROOT so matching is case-insensitive and unaffected by the device locale.
 * Names with no enum constant are silently dropped, and duplicates are kept.
 */
fun List<String>.toConditions(): List<LOCAccount.Conditions> {
    return mapNotNull {
        runCatching {
            LOCAccount.Conditions.valueOf(it.uppercase(Locale.ROOT))
        }.getOrNull()
    }
}

const val CREDIT_LINE_INCREASE_ELIGIBLE =
    "CREDIT_LINE_INCREASE_ELIGIBLE"

const val AUTH_PROHIBITED = "AUTH_PROHIBITED"

/**
 * Both closed states produce the same closed alert.
 */
const val CLOSED = "CLOSED"
const val CLOSED_WITH_BALANCE = "CLOSED_WITH_BALANCE"
const val ACCOUNT_CLOSED = "This account is closed"

/**
 * Matching here is exact and case-sensitive, unlike toConditions. A list holding both CLOSED and
 * CLOSED_WITH_BALANCE yields two identical closed messages, and any other condition yields none.
 */
fun List<String>.toMessages(): List<LOCAccount.Message> {
    val messages = mutableListOf<LOCAccount.Message>()
    for (condition in this) {
        val message: LOCAccount.Message? = when (condition) {
            CLOSED_WITH_BALANCE, CLOSED -> {
                LOCAccount.Message(
                    displayType = LOCAccount.Message.DisplayType.PRIMARY,
                    type = LOCAccount.Message.Type.ALERT,
                    priority = 6,
                    title = ACCOUNT_CLOSED
                )
            }
            AUTH_PROHIBITED -> {
                LOCAccount.Message(
                    displayType = LOCAccount.Message.DisplayType.PRIMARY,
                    type = LOCAccount.Message.Type.ALERT,
                    priority = 4,
                    title = ATTENTION_REQUIRED,
                    body = ISSUE_WITH_ACCOUNT
                )
            }
            else -> null
        }

        if (message != null) {
            messages.add(message)
        }
    }
    return messages
}

/**
 * Zone used by the default current time in toMaxPaymentDate.
 */
const val TIME_ZONE = "America/New_York"
const val COLLECT_A_DEBT =
    "This is an attempt to collect a debt and any information obtained will be used for that purpose."
const val ISSUE_WITH_ACCOUNT =
    "There is an issue with your account. Please call the phone number on the back of your account card."
const val ATTENTION_REQUIRED = "Your attention is required."
/**
 * Used with the default locale, so month abbreviations follow the device language.
 */
const val PAYMENT_DUE_PATTERN = "MMM d"
const val NO_PAYMENT_DUE = "No Payment Due"
const val PAYMENT_PAST_DUE = "Your Payment is Past Due"

/**
 * Past due always wins. Otherwise a message is produced only when autopayEnrollment is exactly
 * false, and it shows either the upcoming payment or "No Payment Due".
 */
fun AccountSummaryResponseBody.Billing.toMessage(): LOCAccount.Message? {
    return when {
        this.pastDue -> {
            LOCAccount.Message(
                displayType = LOCAccount.Message.DisplayType.PRIMARY,
                type = LOCAccount.Message.Type.ALERT,
                priority = 5,
                body = COLLECT_A_DEBT,
                title = PAYMENT_PAST_DUE
            )
        }
        this.autopayEnrollment == false -> {
            when {
                // toFloat throws NumberFormatException on non-numeric text. An amount of "0.00"
                // falls through to the No Payment Due message.
                this.totalMinimumPaymentDue.toFloat() > 0 -> {
                    LOCAccount.Message(
                        displayType = LOCAccount.Message.DisplayType.SECONDARY,
                        type = LOCAccount.Message.Type.ALERT,
                        priority = 7,
                        title = with(this) {
                            "Payment Due " +
                                nextPaymentDate?.let { date ->
                                    runCatching {
                                        // An unparseable date falls back to the raw string. A null
                                        // date leaves the title as "Payment Due " with a trailing
                                        // space.
                                        LocalDate.parse(date).format(DateTimeFormatter.ofPattern(PAYMENT_DUE_PATTERN))
                                    }.getOrDefault(date)
                                }.orEmpty()
                        }
                    )
                }
                else -> {
                    LOCAccount.Message(
                        displayType = LOCAccount.Message.DisplayType.SECONDARY,
                        type = LOCAccount.Message.Type.ALERT,
                        priority = 7,
                        title = NO_PAYMENT_DUE
                    )
                }
            }
        }
        else -> null
    }
}

/**
 * Delinquent accounts get a shorter payment window that depends on how
 * many days they are delinquent; other accounts may pay up to a year ahead.
 */
fun AccountSummaryResponseBody.toMaxPaymentDate(
    now: ZonedDateTime = ZonedDateTime.now(ZoneId.of(TIME_ZONE))
): LocalDate? {
    // The match on "DELINQUENT" is exact. Tracing the branches: 190 days delinquent gives today
    // plus 5 days, 203 gives today, and 206 or more, or a negative count, gives null. A
    // non-delinquent account gets today plus one year.
    val zonedDateTime = if (this.conditions.contains("DELINQUENT")) {
        with(this.billing) {
            when (daysDelinquent) {
                in 0 until 180 -> now.plusDays(23)
                in 180 until 200 -> now.plusDays(5)
                in 200 until 206 -> now
                else -> null
            }
        }
    } else {
        now.plusYears(1L)
    }
    return zonedDateTime?.toLocalDate()
}

/**
 * Exact, case-sensitive match against the raw condition strings.
 */
fun AccountSummaryResponseBody.toCreditLineIncreaseEligibility(): Boolean {
    return this.conditions.contains(CREDIT_LINE_INCREASE_ELIGIBLE)
}

/**
 * Matches the exact display strings, including their trademark symbols. Any other text, including
 * a small variation in spelling, gives null.
 */
fun AccountSummaryResponseBody.Card.toNetwork(): LOCAccount.Network? {
    return when (this.cardType) {
        "CareCredit Network" -> LOCAccount.Network.CARECREDIT
        "Synchrony HOME™" -> LOCAccount.Network.SYNCHRONY_HOME
        "Synchrony Outdoors™" -> LOCAccount.Network.SYNCHRONY_OUTDOORS
        "Synchrony Car Care™" -> LOCAccount.Network.SYNCHRONY_CAR_CARE
        "Mastercard®" -> LOCAccount.Network.CARECREDIT_DUAL_CARD
        "Visa®" -> LOCAccount.Network.VISA_CREDIT_CARD
        else -> null
    }
}

/**
 * The BigDecimal constructors throw NumberFormatException on non-numeric amounts. For example, a
 * total of "50.00" with "20.00" past due gives "30.00" due now. LocalDate.parse throws on a bad
 * date here, unlike the fallback in toMessage.
 */
private fun AccountSummaryResponseBody.Billing.toPaymentInformation(): PaymentInformation {
    return PaymentInformation(
        daysDelinquent = this.daysDelinquent,
        messageSubtext = when {
            this.pastDue -> COLLECT_A_DEBT
            else -> null
        },
        messageText = this.toPaymentInformationMessageText(),
        minimumPaymentAmount = Amount(this.totalMinimumPaymentDue),
        minimumPaymentDueNow = Amount(
            (BigDecimal(this.totalMinimumPaymentDue) - BigDecimal(this.pastDueAmount)).toPlainString()
        ),
        nextPaymentDate = this.nextPaymentDate?.let(LocalDate::parse),
        pastDueAmount = Amount(this.pastDueAmount),
        statementBalance = Amount(this.statementBalance),
        type = this.toPaymentInformationType()
    )
}

/**
 * Repeats the branch order of toMessage but ignores autopay. Here a bad date throws instead of
 * falling back, and a non-numeric amount throws through toFloat.
 */
fun AccountSummaryResponseBody.Billing.toPaymentInformationMessageText(): String {
    return when {
        this.pastDue -> "Your Payment is Past Due"
        this.totalMinimumPaymentDue.toFloat() > 0 -> {
            "Payment Due " + this.nextPaymentDate?.let(LocalDate::parse)?.format(
                DateTimeFormatter.ofPattern(
                    PAYMENT_DUE_PATTERN
                )
            ).orEmpty()
        }
        else -> "No Payment Due"
    }
}

/**
 * pastDue is checked before the amount, so a delinquent account is DELINQUENT even when its
 * minimum due is zero.
 */
fun AccountSummaryResponseBody.Billing.toPaymentInformationType(): PaymentInformation.Type =
    when {
        this.pastDue -> PaymentInformation.Type.DELINQUENT
        // Any numeric amount not above zero gives NONE, matching the message text; non-numeric text
        // gives UPCOMING.
        this.totalMinimumPaymentDue.toFloatOrNull()?.let { it > 0 } == false -> PaymentInformation.Type.NONE
        else -> PaymentInformation.Type.UPCOMING
    }
