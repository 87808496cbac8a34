/*
 * Drives the payment, bank account and AutoPay screens end to end through a harness that runs the
 * server in-process and opens the plug-in's activity. Each test logs in, works the screens by view
 * id or visible text, lets the main looper run, then checks both the screen and the server's
 * stored records. The helpers read from one shared place: the harness's current window for views,
 * and the server's data lists for payments, accounts, banks and AutoPay. Dialog helpers follow the
 * latest dialog Robolectric has seen, so they act on whatever dialog the last step opened.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.widget.edittext.SyfEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** U7–U10: make a payment, cancel it, bank accounts, AutoPay; from account home after login. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * A fresh harness per test, created in start and torn down in stop.
     */
    private PluginHarness plugin;

    /**
     * Builds the harness and opens the activity, which initializes the plug-in on first use, so
     * each test begins on the login screen.
     */
    @Before
    public void start() throws Exception {
        plugin = new PluginHarness();
        plugin.open();
    }

    /**
     * Logs out any session left open, destroys the activity and stops the server, so the next
     * test's harness starts from nothing.
     */
    @After
    public void stop() {
        plugin.stop();
    }

    // ---- helpers ----

    private void tap(int id) {
        // find returns the first visible match in a depth-first walk, so only a view currently on
        // screen with this id can be tapped.
        View view = plugin.find(v -> v.getId() == id);
        // The failure message lists the screen's texts, showing what was on screen instead.
        assertNotNull("no view " + id + " in " + plugin.texts(), view);
        view.performClick();
        plugin.idle();
    }

    private Button button(String text) {
        // Exact text match on Buttons only; yields null when no such button is visible, which
        // callers use to check presence or enabled state.
        return (Button) plugin.find(v -> v instanceof Button && text.contentEquals(((Button) v).getText()));
    }

    /** The latest dialog while it shows, else null. */
    private static Dialog dialog() {
        // The latest dialog stays latest after it is dismissed, so its showing state must be
        // checked too.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String dialogMessage() {
        Dialog dialog = dialog();
        // Reads the standard message view of an AlertDialog; null when no dialog shows.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE; with no dialog showing,
     * the cast gets null and getButton throws a NullPointerException.
     */
    private static void dialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
    }

    private List<JsonObject> records(String list, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        // Records keep the list's order, which the tests rely on when they take index 0 as the
        // earlier payment.
        for (JsonElement element : plugin.stub.data.list(list)) {
            JsonObject record = element.getAsJsonObject();
            // Values are compared as strings, and records without the field are skipped rather
            // than failing.
            if (record.has(field) && value.equals(record.get(field).getAsString())) found.add(record);
        }
        return found;
    }

    private String account(String id, String field) {
        // Reads one field of a credit account by id, as a string such as "965.00".
        return plugin.stub.data.find("creditAccounts", "id", id).get(field).getAsString();
    }

    /** Fills the add-bank form: routing number, account number, its confirmation, nickname. */
    private void fillBank(String routing, String number, String confirm, String nickname) {
        // Relies on the form's four fields coming first on screen, in the order routing, account,
        // confirmation, nickname.
        List<EditText> fields = plugin.fields();
        fields.get(0).setText(routing);
        fields.get(1).setText(number);
        fields.get(2).setText(confirm);
        fields.get(3).setText(nickname);
        // Lets the form react to the new texts, for example enabling or disabling Done.
        plugin.idle();
    }

    /** On the payment screen: picks the day from the date row's calendar. */
    private void pickDate(LocalDate day) {
        // The date row is found by its text: a three-letter month, the day, a comma and a
        // four-digit year, with anything after.
        View dateRow = plugin.find(v -> v instanceof TextView && ((TextView) v).getText().toString().matches("\\w{3} \\d+, \\d{4}.*"));
        dateRow.performClick();
        plugin.idle();
        // Only the month value is compared, so a day three days ahead that crosses into the next
        // month turns the calendar once before the day is picked.
        boolean nextMonth = day.getMonthValue() != today().getMonthValue();
        if (nextMonth) {
            plugin.find(v -> "Next month".contentEquals(String.valueOf(v.getContentDescription()))).performClick();
            plugin.idle();
        }
        // With the next month shown, its page comes after the first in the view tree.
        List<View> cells = new ArrayList<>();
        // The predicate always returns false so the walk visits every visible view and gathers
        // each one whose text is the day number.
        plugin.find(v -> {
            if (v instanceof TextView && String.valueOf(day.getDayOfMonth()).contentEquals(((TextView) v).getText())) cells.add(v);
            return false;
        });
        // When both months' pages show the same day number, the last match belongs to the later
        // page.
        View cell = nextMonth ? cells.get(cells.size() - 1) : cells.get(0);
        while (!cell.isClickable()) cell = (View) cell.getParent();
        // The day's text view may not be clickable itself, so the click goes to its nearest
        // clickable ancestor.
        cell.performClick();
        plugin.idle();
    }

    /** On the activity: opens the payment of that amount; today's and later ones are listed first. */
    private void openPayment(String amount) {
        // Each step scrolls the list to the top and lets it lay out, because only bound, visible
        // rows can be found by text.
        plugin.waitUntil(() -> {
            RecyclerView list = (RecyclerView) plugin.find(v -> v instanceof RecyclerView);
            if (list != null) list.scrollToPosition(0);
            plugin.idle();
            return plugin.find(v -> v instanceof TextView && amount.contentEquals(((TextView) v).getText())) != null;
        });
        // The amount is shown with its sign, so a payment appears as, for example, "-$40.00".
        plugin.click(amount);
    }

    /** The device's day, which the payment screen's "Today" and the date it sends follow. */
    private static LocalDate today() {
        // Uses the JVM's default time zone, the same clock the app reads for its date.
        return LocalDate.now();
    }

    // ---- jobs ----

    /** U8 with U9's add: no usable bank yet, so one is added first; then two payments. */
    @Test
    public void paysTwoAmountsOnChosenDatesFromABankAddedFirst() {
        plugin.logIn("sokafor", "Albany#400");
        tap(R.id.btnMakePayment);
        plugin.waitUntil(() -> dialog() != null);
        // The dialog text ends with this sentence, so endsWith ignores whatever text comes before
        // it.
        assertTrue(dialogMessage(), dialogMessage().endsWith("Add a bank account to make a payment."));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        fillBank("123456780", "55501234", "55501234", "Bills");
        plugin.click("Done");
        // A bank is listed as its nickname plus the account number's last four digits: "Bills" and
        // 55501234 show as "Bills 1234".
        plugin.waitForText("Bills 1234");

        plugin.click("Minimum payment due");
        plugin.click("Submit payment");
        plugin.waitForText("Confirmation number");
        assertTrue(plugin.texts().contains("$95.00"));
        plugin.click("Done");
        // A $95.00 payment brings the shown balance to $1,005.00, so the balance before was
        // $1,100.00.
        plugin.waitForText("$1,005.00");
        // Home shows the account as it now is, with its offers; the past due is paid.
        plugin.waitForText("$20 off a $100 purchase");
        // The past due icon is gone once the minimum payment covers the amount past due.
        assertNull(plugin.find(v -> v.getId() == R.id.ivPastDueIcon));

        LocalDate later = today().plusDays(3);
        tap(R.id.btnMakePayment);
        plugin.waitForText("Submit payment");
        plugin.click("Other amount");
        // The amount field reads digits as cents: 4000 becomes the $40.00 confirmed below.
        plugin.fields().get(0).setText("4000");
        pickDate(later);
        plugin.click("Submit payment");
        plugin.waitForText("Confirmation number");
        assertTrue(plugin.texts().contains("$40.00"));

        List<JsonObject> payments = records("creditPayments", "accountId", "RC-9034");
        assertEquals(2, payments.size());
        assertEquals("95.00", payments.get(0).get("amount").getAsString());
        assertEquals(today().toString(), payments.get(0).get("date").getAsString());
        assertEquals("40.00", payments.get(1).get("amount").getAsString());
        assertEquals(later.toString(), payments.get(1).get("date").getAsString());
        assertEquals("965.00", account("RC-9034", "currentBalance"));
        assertEquals("0.00", account("RC-9034", "pastDueAmount"));
        // Counts pending payments among all stored transactions, not only this account's; both new
        // payments must be there.
        assertEquals(2, records("creditTransactions", "paymentType", "PAYMENT").stream()
                .filter(t -> "PENDING".equals(t.get("status").getAsString())).count());
        plugin.click("Done");
        plugin.waitForText("$965.00");

        // The later payment's details, opened and left, do not cancel it with today's.
        plugin.click("Recent activity");
        // Opening the $40.00 payment and going back must leave it intact while the $95.00 one is
        // cancelled next.
        openPayment("-$40.00");
        SynchronyPlugIn.getInstance().onBackPressed();
        plugin.idle();
        openPayment("-$95.00");
        plugin.click("Cancel payment");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        plugin.waitForText("Your payment is cancelled");
        // Index 0 is the $95.00 payment made first, the only one cancelled.
        assertTrue(records("creditPayments", "accountId", "RC-9034").get(0).get("canceled").getAsBoolean());
        assertFalse(records("creditPayments", "accountId", "RC-9034").get(1).get("canceled").getAsBoolean());
        ((BaseConfirmView) plugin.find(v -> v instanceof BaseConfirmView)).getPrimaryButton().performClick();
        // Cancelling returns $95.00 to the balance: 965.00 + 95.00 = 1,060.00.
        plugin.waitForText("$1,060.00");
        plugin.endsOnOneAccountHome();
    }

    /** U7: today's payment is opened from the activity and cancelled; its amount goes back on the balance. */
    @Test
    public void aPaymentIsOpenedFromTheActivityAndCancelled() {
        plugin.logIn("privera", "Harbor#12");
        // Kept as the server's string so it can be compared again after the payment is cancelled.
        String balance = account("RC-4417", "currentBalance");
        tap(R.id.btnMakePayment);
        plugin.waitForText("Submit payment");
        // The toolbar's back arrow, as system Back, returns home.
        plugin.find(v -> "Back".contentEquals(String.valueOf(v.getContentDescription()))).performClick();
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.btnMakePayment) != null);
        tap(R.id.btnMakePayment);
        plugin.waitForText("Submit payment");
        plugin.click("Minimum payment due");
        plugin.click("Submit payment");
        plugin.waitForText("Confirmation number");
        plugin.click("Done");
        plugin.click("Recent activity");
        // The minimum payment for this account shows in the activity as -$35.00.
        openPayment("-$35.00");
        plugin.click("Cancel payment");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        plugin.waitForText("Your payment is cancelled");
        assertTrue(records("creditPayments", "accountId", "RC-4417").get(0).get("canceled").getAsBoolean());
        // After cancelling, the balance is back to the value read at login.
        assertEquals(balance, account("RC-4417", "currentBalance"));
        ((BaseConfirmView) plugin.find(v -> v instanceof BaseConfirmView)).getPrimaryButton().performClick();
        // The dollar sign is added with no thousands separator, which matches the screen only for
        // a balance below 1,000, such as 842.17.
        plugin.waitForText("$" + balance);
        plugin.endsOnOneAccountHome();
    }

    /** U9: a bank is added from the payment screen's Edit banks, another one deleted. */
    @Test
    public void addsABankAndDeletesAnother() {
        plugin.logIn("privera", "Harbor#12");
        tap(R.id.btnMakePayment);
        plugin.waitForText("Edit banks");
        // Edit banks opened and left before takes no part in the delete below.
        plugin.click("Edit banks");
        SynchronyPlugIn.getInstance().onBackPressed();
        plugin.idle();
        plugin.click("Edit banks");
        plugin.click("Add bank account");
        fillBank("987654320", "44412345", "44412345", "Rainy day");
        // The fourth field is the nickname; its layout is found by the EditText it wraps, to read
        // its helper text.
        EditText nickname = plugin.fields().get(3);
        SyfEditText nicknameLayout = (SyfEditText) plugin.find(v -> v instanceof SyfEditText && ((SyfEditText) v).getEditText() == nickname);
        assertEquals("A name for this account", String.valueOf(nicknameLayout.helperText));
        // Choosing Savings is checked below as type SAVINGS on the stored record.
        plugin.click("Savings");
        plugin.click("Done");
        // The record is polled because the add request is answered on a background thread.
        plugin.waitUntil(() -> !records("paymentMethods", "nickname", "Rainy day").isEmpty());
        JsonObject added = records("paymentMethods", "nickname", "Rainy day").get(0);
        assertEquals("SAVINGS", added.get("type").getAsString());
        assertEquals("RC-4417", added.get("accountId").getAsString());
        // The nickname and the last four of 44412345 give "Rainy day 2345".
        plugin.waitForText("Rainy day 2345");

        plugin.click("Household checking 6789");
        // The delete control is found by its content description, which names the bank it removes.
        View delete = plugin.find(v -> v instanceof TextView && "Delete Household checking 6789".contentEquals(String.valueOf(v.getContentDescription())));
        delete.performClick();
        plugin.idle();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        plugin.waitUntil(() -> !plugin.texts().contains("Household checking 6789"));
        // The deleted bank is stored as PM-1, the same id AutoPay records when this bank is
        // chosen.
        assertNull(plugin.stub.data.find("paymentMethods", "id", "PM-1"));
        // The confirmation dialog is closed once the delete is done.
        assertNull(dialog());
        SynchronyPlugIn.getInstance().onBackPressed();
        plugin.idle();
        // Back from the bank list returns to the payment screen.
        assertNotNull(button("Submit payment"));
    }

    /** U10: AutoPay is enrolled (its terms open as a PDF), modified, then cancelled. */
    @Test
    public void autoPayIsEnrolledModifiedAndCancelled() {
        plugin.logIn("privera", "Harbor#12");
        tap(R.id.tvEnrollAutoPay);
        plugin.waitForText("Household checking 6789");
        plugin.click("View AutoPay terms");
        plugin.idle();
        // The terms open as another activity, started from the plug-in's activity with a PDF type.
        Intent terms = shadowOf(plugin.controller.get()).getNextStartedActivity();
        assertEquals("application/pdf", terms.getType());

        // The option's text is matched exactly, lowercase included.
        plugin.click("minimum payment due");
        plugin.click("Household checking 6789");
        plugin.click("I agree to the AutoPay terms");
        plugin.click("Continue");
        plugin.click("Submit");
        plugin.waitForText("You are enrolled in AutoPay");
        JsonObject autopay = plugin.stub.data.find("autopay", "accountId", "RC-4417");
        assertTrue(autopay.get("enrollment").getAsBoolean());
        assertEquals("MINIMUM_PAYMENT_DUE", autopay.get("paymentOption").getAsString());
        assertEquals("PM-1", autopay.get("paymentMethodId").getAsString());
        plugin.click("Done");

        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.tvEnrollAutoPay) != null);
        tap(R.id.tvEnrollAutoPay);
        // The Cancel AutoPay text shows only for an account already enrolled.
        plugin.waitForText("Cancel AutoPay");
        plugin.click("statement balance");
        plugin.click("I agree to the AutoPay terms");
        plugin.click("Continue");
        plugin.click("Submit changes");
        plugin.waitForText("Your AutoPay is updated");
        assertEquals("STATEMENT_BALANCE", autopay.get("paymentOption").getAsString());
        plugin.click("Done");

        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.tvEnrollAutoPay) != null);
        tap(R.id.tvEnrollAutoPay);
        plugin.waitForText("Cancel AutoPay");
        plugin.click("Cancel AutoPay");
        plugin.click("Submit");
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.tvEnrollAutoPay) != null);
        assertFalse(autopay.get("enrollment").getAsBoolean());
    }

    // ---- rules and refusals ----

    /** Add bank: the routing number's rule (format here, check digit at the stand-in), matching account numbers. */
    @Test
    public void addBankRefusesABadRoutingNumberAndMismatchedAccountNumbers() {
        plugin.logIn("privera", "Harbor#12");
        tap(R.id.btnMakePayment);
        plugin.waitForText("Edit banks");
        plugin.click("Edit banks");
        plugin.click("Add bank account");
        int banks = plugin.stub.data.list("paymentMethods").size();

        // Eight digits fail the routing number's format, so Done stays disabled.
        fillBank("12345678", "44412345", "44412345", "Short");
        assertFalse(button("Done").isEnabled());

        fillBank("123456780", "44412345", "44412399", "Mismatch");
        assertFalse(button("Done").isEnabled());
        // The mismatch message shows once the confirmation field's IME Done action fires.
        plugin.fields().get(2).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        plugin.idle();
        assertTrue(plugin.texts().toString(), plugin.texts().contains("The account numbers do not match"));

        // Nine digits pass the form's check and enable Done; the server refuses the number and no
        // bank is added.
        fillBank("123456789", "44412345", "44412345", "Bad check digit");
        assertTrue(button("Done").isEnabled());
        plugin.click("Done");
        plugin.waitUntil(() -> dialog() != null);
        assertEquals("Enter a valid 9-digit routing number", dialogMessage());
        assertEquals(banks, plugin.stub.data.list("paymentMethods").size());
    }

    /** Make payment: a zero amount is not sent; more than the balance is refused with the stand-in's message. */
    @Test
    public void aZeroAmountIsNotSentAndMoreThanTheBalanceIsRefused() {
        plugin.logIn("privera", "Harbor#12");
        tap(R.id.btnMakePayment);
        plugin.waitForText("Submit payment");
        plugin.click("Other amount");
        // A zero amount leaves Submit payment disabled, so tapping it sends nothing and opens no
        // dialog.
        plugin.fields().get(0).setText("0");
        plugin.click("Other amount");
        assertFalse(button("Submit payment").isEnabled());
        plugin.click("Submit payment");
        assertNull(dialog());
        assertTrue(plugin.texts().contains("Submit payment"));

        // Read as cents, 99999 is $999.99, more than the 842.17 balance.
        plugin.fields().get(0).setText("99999");
        plugin.click("Other amount");
        plugin.click("Submit payment");
        plugin.waitUntil(() -> dialog() != null);
        assertEquals("The payment cannot be more than your current balance of $842.17", dialogMessage());
        // The refused payment leaves no record and an unchanged balance.
        assertTrue(records("creditPayments", "accountId", "RC-4417").isEmpty());
        assertEquals("842.17", account("RC-4417", "currentBalance"));
    }
}
