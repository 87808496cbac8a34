/*
 * Runs a logged-in user's card and account tasks through the plug-in's screens under Robolectric,
 * then checks the stub's data after each one. Every test gets a fresh PluginHarness and a reset
 * GoogleWallet, and logs in through logIn, which waits for the greeting. Helpers type by field
 * position, find buttons by text, press a button on the latest dialog and read that dialog's
 * texts. The asserts read records such as creditAccounts, paymentCards and creditHealth, so they
 * check what the screens sent, not only what they showed.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;


import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.JsonObject;
import com.sypi.googlepay.GoogleWallet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * U14–U21 from login: activate a card, add a cardholder, freeze and unfreeze, report a card lost,
 * the digital card, a wallet, the credit score and a credit-line increase. Users: lchen (one
 * active Mastercard, RC-6610) and mgarcia (one card to activate, RC-6620).
 */
@RunWith(RobolectricTestRunner.class)
public class CardsJobsTest {

    private PluginHarness plugin;

    @Before
    public void startServer() throws Exception {
        plugin = new PluginHarness();
        // Cleared before each test, so the pushed-pass count starts from zero.
        GoogleWallet.reset();
    }

    @After
    public void stopServer() {
        plugin.stop();
    }

    @Test
    public void aNewCardIsRefusedWithAWrongCvvAndActivatedWithItsOwn() {
        logIn("mgarcia", "Cedar#400");
        plugin.openMore();
        plugin.click("Activate card");
        plugin.waitForText("Activate your Example Store Card");
        // The first field is the CVV; 111 is refused and 662 activates this card.
        type(0, "111");
        plugin.click("Activate");
        plugin.waitForText("The CVV you entered is incorrect.");
        type(0, "662");
        plugin.click("Activate");
        plugin.waitForText("Card activated");
        plugin.waitForText("Your Example Store Card is ready to use.");
        // Activation clears the account's cardActivationRequired flag.
        assertFalse(record("creditAccounts", "id", "RC-6620").get("cardActivationRequired").getAsBoolean());
        ((BaseConfirmView) plugin.find(v -> v instanceof BaseConfirmView)).getPrimaryButton().performClick();
        plugin.endsOnOneAccountHome();
    }

    @Test
    public void anIncomeClearedToZeroTurnsActivateOffAgain() {
        // With no income date on file the activation also asks for the yearly income.
        record("creditCustomers", "id", "C320").remove("annualIncomeLastUpdated");
        // Logs in only after the record is edited, so the screen reads the changed customer.
        logIn("mgarcia", "Cedar#400");
        plugin.openMore();
        plugin.click("Activate card");
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.etAnnualNetIncome) != null);
        // The id belongs to a wrapper view, and the text is set on the EditText inside it.
        TextView income = ((com.obrito.plugin.widget.edittext.SyfEditText)
                plugin.find(v -> v.getId() == R.id.etAnnualNetIncome)).getEditText();
        type(0, "662");
        income.setText("52000");
        plugin.idle();
        assertTrue(button("Activate").isEnabled());
        // Zero counts as no income: with a valid CVV the button is enabled for 52000 and disabled
        // again for 0.
        income.setText("0");
        plugin.idle();
        assertFalse(button("Activate").isEnabled());
    }

    @Test
    public void aCardholderIsAddedAndListedButNotWithDigitsInTheName() {
        logIn("lchen", "Maple#300");
        plugin.openMore();
        plugin.click("Manage cardholders");
        plugin.click("Add a cardholder");
        // A digit in the first name keeps the button disabled; retyping it as Sam enables it.
        type(0, "Sam3");
        type(1, "Chen");
        type(2, "04/02/1999");
        assertFalse(button("Add cardholder").isEnabled());
        type(0, "Sam");
        button("Add cardholder").performClick();
        plugin.waitForText("Sam Chen");
        assertEquals(2, plugin.stub.data.list("authorizedUsers").size());
    }

    @Test
    public void theCardIsFrozenThenUnfrozenAfterVerification() {
        logIn("lchen", "Maple#300");
        plugin.openMore();
        plugin.click("Freeze card");
        // Freezing asks for a confirm dialog; unfreezing asks instead for the CVV and birth date.
        toggle().performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        plugin.waitForText("Your card is frozen");
        assertTrue(card().get("frozen").getAsBoolean());
        toggle().performClick();
        // Two fields appearing marks the verification step.
        plugin.waitUntil(() -> plugin.fields().size() == 2);
        verifyWithCvvAndBirthDate();
        plugin.waitForText("Your card is unfrozen");
        assertFalse(card().get("frozen").getAsBoolean());
    }

    @Test
    public void aCardIsReportedLostWithTransactionsNotRecognized() {
        logIn("lchen", "Maple#300");
        plugin.openMore();
        plugin.click("Report lost or stolen card");
        plugin.click("No, I do not recognize some");
        plugin.click("Report card lost");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        plugin.waitUntil(() -> plugin.fields().size() == 2);
        verifyWithCvvAndBirthDate();
        // The stored card turns LOST, and the "do not recognize" answer sets its
        // fraudulentTransactions flag.
        plugin.waitUntil(() -> "LOST".equals(card().get("status").getAsString()));
        assertTrue(card().get("fraudulentTransactions").getAsBoolean());
        // String.valueOf turns a null list (no dialog showing) into text, so the wait keeps
        // polling instead of throwing.
        plugin.waitUntil(() -> String.valueOf(dialogTexts()).contains("has been reported lost"));
    }

    @Test
    public void theDigitalCardShowsAfterVerification() {
        logIn("lchen", "Maple#300");
        plugin.find(v -> v instanceof ExtendedFloatingActionButton).performClick();
        plugin.waitUntil(() -> plugin.fields().size() == 2);
        verifyWithCvvAndBirthDate();
        plugin.waitForText("View card number");
        plugin.find(v -> v.getId() == R.id.viewCardDetailsClickArea).performClick();
        plugin.waitForText("5213000066106610");
        plugin.waitForText("661");
        plugin.idle(); // lets the shown details be laid out
        View number = plugin.find(v -> v instanceof TextView && "5213000066106610".contentEquals(((TextView) v).getText()));
        // getGlobalVisibleRect returns false when the view has no visible part on screen.
        assertTrue("the card number is drawn inside the window", number.getGlobalVisibleRect(new Rect()));
        // A new card number replaces the old one and stays on the account.
        plugin.click("Get new card number");
        // Waits for the stub to store the new number, then for the screen to show that same
        // number.
        plugin.waitUntil(() -> record("creditAccounts", "id", "RC-6610").has("virtualCardNumber"));
        plugin.waitForText(record("creditAccounts", "id", "RC-6610").get("virtualCardNumber").getAsString());
        assertFalse(plugin.texts().contains("5213000066106610"));
    }

    @Test
    public void theCardIsPushedToGooglePay() {
        logIn("lchen", "Maple#300");
        plugin.openMore();
        plugin.click("Google Wallet");
        plugin.click("Verify");
        plugin.waitUntil(() -> plugin.fields().size() == 2);
        verifyWithCvvAndBirthDate();
        // The button works once the card's wallet data has loaded.
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.addButton && v.hasOnClickListeners()) != null);
        plugin.click("Add to Google Pay");
        plugin.waitUntil(() -> GoogleWallet.isInWallet("5213000066106610"));
        assertEquals(1, GoogleWallet.getPushedPasses().size());
        // The wallet's save screen reports the card saved.
        ShadowActivity activity = shadowOf(plugin.controller.get());
        // Delivers RESULT_OK for the activity the wallet started.
        plugin.waitUntil(() -> activity.peekNextStartedActivityForResult() != null);
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        plugin.idle();
        // After the result, the progress indicator must be gone and a dialog must be showing.
        assertFalse(PlugInManager.getInstance().getActiveView().isProgressShowing());
        assertTrue(dialogTexts() != null);
    }

    @Test
    public void aUserEnrolsSeesTheScoreAndItsInfluencesLearnsMoreAndUnenrols() {
        logIn("lchen", "Maple#300");
        plugin.click("Get score");
        button("Enroll").performClick();
        plugin.waitForText("781");
        plugin.click("See what influences your score");
        plugin.waitForText("What influences your score");
        plugin.click("Back to my score");
        plugin.click("Learn more");
        plugin.waitForText("About your credit score");
        plugin.click("Back to my score");
        plugin.click("Stop tracking my score");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The stored enrolled flag turns false first, then the Enroll button comes back.
        plugin.waitUntil(() -> !record("creditHealth", "customerId", "C310").get("enrolled").getAsBoolean());
        plugin.waitUntil(() -> button("Enroll") != null);
    }

    @Test
    public void twoIncreaseRequestsGetTwoDecisions() {
        logIn("lchen", "Maple#300");
        plugin.click("Request a credit limit increase");
        type(0, "13000");
        type(1, "90000");
        plugin.click("Request increase");
        plugin.waitForText("Your request is being reviewed");
        plugin.click("Done");
        plugin.click("Request a credit limit increase");
        type(0, "5000");
        type(1, "90000");
        plugin.click("Request increase");
        plugin.waitForText("$5,000.00");
        assertEquals("5000.00", record("creditAccounts", "id", "RC-6610").get("creditLimit").getAsString());
        plugin.click("Done");
        plugin.endsOnOneAccountHome();
    }

    @Test
    public void increaseRequestsUnderLimitPlusFiftyOrWithoutANumericIncomeAreNotSent() {
        logIn("lchen", "Maple#300");
        plugin.click("Request a credit limit increase");
        type(0, "4040");
        type(1, "90000");
        plugin.click("Request increase");
        type(0, "5000");
        type(1, "abc");
        plugin.click("Request increase");
        assertTrue(plugin.texts().contains("Request increase"));
        assertEquals("4000.00", record("creditAccounts", "id", "RC-6610").get("creditLimit").getAsString());
    }

    @Test
    public void aWrongCvvIsRefusedAndTheCardNotReported() {
        logIn("lchen", "Maple#300");
        plugin.openMore();
        plugin.click("Report lost or stolen card");
        plugin.click("Yes, I recognize them");
        plugin.click("Report card lost");
        plugin.waitUntil(() -> plugin.fields().size() == 2);
        // A CVV the card does not have, so the report is refused and the card stays ACTIVE.
        type(0, "123");
        type(1, "02/11/1990");
        plugin.click("Continue");
        plugin.waitUntil(() -> String.valueOf(dialogTexts()).contains("does not match our records"));
        assertEquals("ACTIVE", card().get("status").getAsString());
    }

    // ---- helpers ----

    private void logIn(String user, String password) {
        plugin.open();
        plugin.logIn(user, password);
        // The greeting confirms the login; any user other than lchen is expected to get the second
        // greeting.
        plugin.waitUntil(() -> plugin.texts().contains("Hi, " + (user.equals("lchen") ? "Lee" : "Maria")));
    }

    /**
     * The CVV and birth date that verification accepts for RC-6610.
     */
    private void verifyWithCvvAndBirthDate() {
        type(0, "661");
        type(1, "02/11/1990");
        plugin.click("Continue");
    }

    /**
     * Types by position among the fields, then idles so buttons are enabled or disabled before the
     * next check.
     */
    private void type(int field, String text) {
        plugin.fields().get(field).setText(text);
        plugin.idle();
    }

    /**
     * Returns null when no such button is found, which the wait for Enroll relies on.
     */
    private Button button(String text) {
        return (Button) plugin.find(v -> v instanceof Button && text.contentEquals(((Button) v).getText()));
    }

    /**
     * The first CompoundButton found, which is the freeze switch on that screen.
     */
    private CompoundButton toggle() {
        return (CompoundButton) plugin.find(v -> v instanceof CompoundButton);
    }

    private JsonObject card() {
        return record("paymentCards", "accountId", "RC-6610");
    }

    private JsonObject record(String list, String field, String value) {
        return plugin.stub.data.find(list, field, value);
    }

    /**
     * Handles both AppCompat and platform dialogs, since each has its own getButton. Idles before
     * so the dialog is showing, and after so the click takes effect.
     */
    private void dialogButton(int which) {
        plugin.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        plugin.idle();
    }

    private List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog is showing, so callers can poll until one appears.
        if (dialog == null || !dialog.isShowing()) return null;
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Collects the text of every TextView under the view, depth first; buttons count too, since
     * Button extends TextView.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
