/*
 * Builds each request type first with good values, then with one bad field at a time, and checks
 * that the constructor throws. No server is involved, so this class needs neither StandIn nor the
 * Robolectric runner. EnrollAutopay and AddMissingAccountRequest refuse with
 * IllegalStateException, and every other request checked here refuses with
 * IllegalArgumentException.
 */
package com.welronor.onering

import com.welronor.onering.accountservicing.AccountTypeEnum
import com.welronor.onering.accountservicing.AddMissingAccountRequest
import com.welronor.onering.accountservicing.EditProfileRequest
import com.welronor.onering.accountservicing.EditProfileRequest.Profile
import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.domain.AccountType
import com.welronor.onering.core.domain.Amount
import com.welronor.onering.core.domain.AutopayStatus.EnrollmentDetails.PaymentOption
import com.welronor.onering.core.networking.credit.CreditClientSettings
import com.welronor.onering.core.networking.domain.BearerToken
import com.welronor.onering.creditline.IncreaseCreditLine
import com.welronor.onering.payments.AddPayment
import com.welronor.onering.payments.AddPaymentAccount
import com.welronor.onering.payments.CancelPayment
import com.welronor.onering.payments.EnrollAutopay
import com.welronor.onering.transactiondisputes.UploadFiles
import com.welronor.onering.transactiondisputes.UploadFiles.FileAttachment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.File
import java.io.RandomAccessFile
import java.time.ZonedDateTime

/** Each request class refuses bad input in its init, before any call is made. */
class RequestValidationTest {
    /**
     * These account values are only used to build requests, and nothing checks that the account
     * exists.
     */
    private val id = AccountId("RC-4417")
    private val idType = AccountIdType("syfIdentifier")

    /**
     * The lambda lets the constructor run inside assertThrows, and the test passes when the thrown
     * exception is T or a subclass of it.
     */
    private inline fun <reified T : Throwable> refused(noinline build: () -> Any) {
        assertThrows(T::class.java) { build() }
    }

    @Test
    fun increaseCreditLineNeedsADigitsOnlyLimit() {
        // A valid build comes first in each group, so a later refusal can only come from the one
        // field changed.
        IncreaseCreditLine(id, idType, "2500", 4000)
        // The comma makes the limit not digits-only, and the empty string shows that at least one
        // digit is needed.
        refused<IllegalArgumentException> { IncreaseCreditLine(id, idType, "2,500", 4000) }
        refused<IllegalArgumentException> { IncreaseCreditLine(id, idType, "", 4000) }
    }

    @Test
    fun addPaymentNeedsTwoDecimalsAndNoPastDate() {
        // ZonedDateTime.now() is accepted, so the date check lets today through, while a date two
        // days back is refused.
        AddPayment(id, idType, Amount("10.50"), ZonedDateTime.now(), "PM-1")
        // "10.5" is refused for having one decimal place where two are needed.
        refused<IllegalArgumentException> { AddPayment(id, idType, Amount("10.5"), ZonedDateTime.now(), "PM-1") }
        refused<IllegalArgumentException> { AddPayment(id, idType, Amount("10.50"), ZonedDateTime.now().minusDays(2), "PM-1") }
    }

    @Test
    fun addPaymentAccountChecksTypeNumberNicknameAndRouting() {
        // The baseline is a five-digit number, a savings type, no nickname and a nine-digit
        // routing number.
        AddPaymentAccount(id, idType, "12345", AccountType.SAVINGS, null, "123456780")
        // Each refused line changes one field: a credit card type, a four-digit number, an empty
        // nickname, a nickname with angle brackets, or an eight-digit routing number.
        refused<IllegalArgumentException> { AddPaymentAccount(id, idType, "12345", AccountType.CREDITCARD, null, "123456780") }
        refused<IllegalArgumentException> { AddPaymentAccount(id, idType, "1234", AccountType.CHECKING, null, "123456780") }
        refused<IllegalArgumentException> { AddPaymentAccount(id, idType, "12345", AccountType.CHECKING, "", "123456780") }
        refused<IllegalArgumentException> { AddPaymentAccount(id, idType, "12345", AccountType.CHECKING, "Rent <main>", "123456780") }
        refused<IllegalArgumentException> { AddPaymentAccount(id, idType, "12345", AccountType.CHECKING, null, "12345678") }
    }

    @Test
    fun cancelPaymentNeedsAPaymentId() {
        // A one-space id is refused, so a blank value fails as well as an empty one.
        refused<IllegalArgumentException> { CancelPayment(id, idType, " ") }
    }

    @Test
    fun enrollAutopayTakesAnAmountOnlyWhenUserEntered() {
        // An amount is allowed only with USER_ENTERED_AMOUNT, and with that option it is required.
        EnrollAutopay(id, idType, PaymentOption.USER_ENTERED_AMOUNT, "100.00", "PM-1")
        refused<IllegalStateException> { EnrollAutopay(id, idType, PaymentOption.STATEMENT_BALANCE, "100.00", "PM-1") }
        refused<IllegalStateException> { EnrollAutopay(id, idType, PaymentOption.USER_ENTERED_AMOUNT, paymentAccountId = "PM-1") }
        // Ten whole digits and a leading currency sign are each refused, so the amount must be
        // plain digits of limited length.
        refused<IllegalStateException> { EnrollAutopay(id, idType, PaymentOption.USER_ENTERED_AMOUNT, "1234567890.00", "PM-1") }
        refused<IllegalStateException> { EnrollAutopay(id, idType, PaymentOption.USER_ENTERED_AMOUNT, "$100.00", "PM-1") }
    }

    @Test
    fun uploadFilesLimitsTotalSizeAndTypes() {
        // deleteOnExit removes the temporary file when the JVM ends.
        val file = File.createTempFile("scan", ".pdf").apply { deleteOnExit() }
        // setLength makes the file 3 MiB without writing any data: 3 × 1024 × 1024 = 3,145,728
        // bytes. One such file passes and two, 6 MiB in total, are refused, so the total size
        // limit lies between the two.
        RandomAccessFile(file, "rw").use { it.setLength(3L * 1024 * 1024) }
        val attachment = FileAttachment("op-1", file, "scan.pdf", FileAttachment.AttachmentType.PDF)
        UploadFiles(id, idType, "T-1002", "DC-1", listOf(attachment))
        refused<IllegalArgumentException> { UploadFiles(id, idType, "T-1002", "DC-1", listOf(attachment, attachment)) }
        // fromString accepts lowercase, mapping "png" to PNG, and throws for a type it does not
        // list, such as "GIF".
        assertEquals(FileAttachment.AttachmentType.PNG, FileAttachment.AttachmentType.fromString("png"))
        refused<IllegalArgumentException> { FileAttachment.AttachmentType.fromString("GIF") }
    }

    @Test
    fun addMissingAccountChecksNumberSsnAndBirthDate() {
        AddMissingAccountRequest("6019170055205520", "4821", "1986-05-14", AccountTypeEnum.RETAIL_CARD)
        // Dashes in the account number, a five-digit SSN part and a month without a leading zero
        // are each refused.
        refused<IllegalStateException> { AddMissingAccountRequest("6019-1700", "4821", "1986-05-14", AccountTypeEnum.RETAIL_CARD) }
        refused<IllegalStateException> { AddMissingAccountRequest("6019170055205520", "48210", "1986-05-14", AccountTypeEnum.RETAIL_CARD) }
        refused<IllegalStateException> { AddMissingAccountRequest("6019170055205520", "4821", "1986-5-14", AccountTypeEnum.RETAIL_CARD) }
    }

    @Test
    fun editProfileChecksIncomeEmailAddressAndPhone() {
        // A one-space account ID is refused here just as the blank payment id is refused in
        // CancelPayment.
        refused<IllegalArgumentException> { EditProfileRequest(AccountId(" "), idType, null) }
        // An eight-digit income is refused where "70000" passes in AccountServicingTest, and
        // "pat@example" is refused where the same address with ".org" passes.
        refused<IllegalArgumentException> { Profile("12345678", null, null, null) }
        refused<IllegalArgumentException> { Profile(null, "pat@example", null, null) }
        // A 56-character first line and a 46-character city are too long, a three-character state
        // is refused, and a ZIP code containing a letter is refused.
        refused<IllegalArgumentException> { Profile.MailingAddress("x".repeat(56), null, "Stamford", "CT", "06901") }
        refused<IllegalArgumentException> { Profile.MailingAddress("12 Harbor Lane", null, "x".repeat(46), "CT", "06901") }
        refused<IllegalArgumentException> { Profile.MailingAddress("12 Harbor Lane", null, "Stamford", "CTX", "06901") }
        refused<IllegalArgumentException> { Profile.MailingAddress("12 Harbor Lane", null, "Stamford", "CT", "0690A") }
        // A nine-digit number is too short for a phone.
        refused<IllegalArgumentException> { Profile.PhoneInfo(Profile.PhoneInfo.PhoneContactType.MOBILE, "203555014") }
    }

    @Test
    fun clientSettingsAndTokenNeedTheirValues() {
        // Each setting must be non-blank, a proxy must not be empty when one is given, and a blank
        // bearer token is refused the same way.
        refused<IllegalArgumentException> { CreditClientSettings(appId = " ", correlationId = "c", hostname = "h") }
        refused<IllegalArgumentException> { CreditClientSettings(appId = "a", correlationId = "", hostname = "h") }
        refused<IllegalArgumentException> { CreditClientSettings(appId = "a", correlationId = "c", hostname = " ") }
        refused<IllegalArgumentException> { CreditClientSettings(appId = "a", correlationId = "c", hostname = "h", proxy = "") }
        refused<IllegalArgumentException> { BearerToken(" ") }
    }
}
