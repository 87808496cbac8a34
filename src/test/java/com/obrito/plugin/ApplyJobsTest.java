/*
 * Drives the plug-in's apply flows end to end under Robolectric: the interstitial and the direct
 * form, prequalification, a QuickScreen offer passed in the launch intent, and the host's pre-fill
 * and data-share lookup. Each test gets a fresh PluginHarness and opens the plug-in through
 * openWith or openQuickScreen. It then steps through screens by text and view id and checks both
 * the screen and the records in the stub's data (applications, accounts, customers, offers). A
 * shared listener turns decision callbacks into strings, so tests compare the exact sequence the
 * host was told. The plug-in singleton's pre-fill is cleared before opening and after each test
 * because that state outlives a test.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** U23, U24, U25 and H10: apply for a card, prequalify, QuickScreen offers, the host's pre-fill. */
@RunWith(RobolectricTestRunner.class)
public class ApplyJobsTest {

    /**
     * Recreated by startServer before each test, so no test sees another's harness.
     */
    private PluginHarness plugin;
    /** What the host's decision listener was told. */
    private final List<String> decisions = new ArrayList<>();
    /**
     * onDecision adds the decision and reference number, e.g. "APPROVAL_SUCCESS APP100001";
     * onOfferDecision adds the decision alone; onDecisionAppliedAndClosed adds "closed " plus the
     * decision; onCloseEvent adds nothing.
     */
    private final SypiApprovalData.DecisionInteractionListener listener =
            new SypiApprovalData.DecisionInteractionListener() {
                @Override public void onDecision(SypiApprovalData.ApplyDecision decision, SypiApprovalData data) {
                    decisions.add(decision + " " + data.getReferenceNumber());
                }
                @Override public void onOfferDecision(SypiApprovalData.ApplyDecision decision,
                                                      SypiApprovalData.ApplicantDetails applicant) {
                    // The applicant details are ignored: a QuickScreen decline is recorded only as
                    // its decision name.
                    decisions.add(decision.toString());
                }
                @Override public void onDecisionAppliedAndClosed(SypiApprovalData.ApplyDecision decision) {
                    decisions.add("closed " + decision);
                }
                @Override public void onCloseEvent() { }
            };

    @Before
    public void startServer() throws Exception {
        plugin = new PluginHarness();
    }

    @After
    public void stopServer() {
        // No pre-fill or entries left for the tests that run after these.
        SynchronyPlugIn.getInstance().setPreFillApplyData(null);
        plugin.stop();
    }

    /** Initializes as the host does, runs the host's start call, then opens the plug-in. */
    private void openWith(Runnable start) {
        // Order matters: the reset and listener come before start.run(), so a start lambda that
        // sets its own pre-fill overrides the reset, as the pre-fill test relies on.
        plugin.initialize();
        // The plug-in's state outlives a test: no pre-fill or entries of an earlier one.
        SynchronyPlugIn.getInstance().setPreFillApplyData(null);
        // Registered on every open so this test's decisions land in this test's list.
        SynchronyPlugIn.getInstance().setApplyApprovalCallback(listener);
        start.run();
        plugin.open();
    }

    /**
     * Matches the hint exactly, using contentEquals because getHint returns a CharSequence. A
     * missing hint fails the test by name instead of returning null.
     */
    private EditText field(String hint) {
        for (EditText field : plugin.fields()) {
            if (field.getHint() != null && hint.contentEquals(field.getHint())) return field;
        }
        throw new AssertionError("no field '" + hint + "'");
    }

    private void type(String hint, String value) {
        field(hint).setText(value);
    }

    /** Fills the applicant's form (names and birth date pick the stand-in's credit file). */
    private void fillForm(String first, String last, String dob, String ssn, String income) {
        type("First name", first);
        type("Last name", last);
        type("Street address", "5 Elm Street");
        type("City", "Springfield");
        type("State", "IL");
        type("ZIP code", "62701");
        type("Phone number", "2175550111");
        type("Email", "applicant@example.com");
        type("Confirm email", "applicant@example.com");
        type("Date of birth (MM/DD/YYYY)", dob);
        type("Social Security number", ssn);
        type("Annual net income", income);
    }

    /**
     * Finds the view by id, clicks it, then idles the harness so the next step sees the click's
     * result.
     */
    private void click(int id) {
        plugin.find(v -> v.getId() == id).performClick();
        plugin.idle();
    }

    /** Statement preference, then the terms: accepted and submitted. */
    private void chooseStatementsAndAcceptTerms() {
        // Each wait comes before the clicks on that screen so they do not land on the screen
        // before it.
        plugin.waitForText("Statement Preference");
        plugin.click("Paperless statements");
        plugin.click("Continue");
        plugin.waitForText("Terms and Conditions");
        // The acceptance checkbox is found by id, not by a text click.
        click(R.id.cbAccept);
        plugin.click("Continue");
    }

    /** Opens the offer details sheet from the screen's link, then closes it. */
    private void seesTheOfferDetails() {
        click(R.id.tvOfferDetails);
        // Waits until the latest dialog is showing and has its close button, closes it, then
        // checks that the dialog is gone.
        plugin.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseDialog) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseDialog).performClick();
        plugin.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Writes the code straight into the code field, then presses verify by id.
     */
    private void enterCode(String code) {
        ((EditText) plugin.find(v -> v.getId() == R.id.etOtpCode)).setText(code);
        click(R.id.btnOtpVerify);
    }

    /**
     * Depth-first search for a TextView whose text equals this one exactly; contentEquals compares
     * the characters, so styled text matches too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The tests read index 0, the first application stored in the stub's data.
     */
    private JsonObject application(int index) {
        return plugin.stub.data.list("applications").get(index).getAsJsonObject();
    }

    /** The SSN digits kept for the customer the first application's approval opened. */
    private String openedSsn() {
        // Follows application, then account_id to the account, then customer_id to the customer,
        // and reads ssn_last4; e.g. an SSN typed as 123456789 should give 6789.
        JsonObject opened = plugin.stub.data.find("accounts", "id", application(0).get("account_id").getAsString());
        return plugin.stub.data.find("customers", "id", opened.get("customer_id").getAsString()).get("ssn_last4").getAsString();
    }

    @Test
    public void anApplicantWithAMobilePhoneConfirmsItsCodeAfterAWrongOneAndIsApproved() {
        // Starts from the interstitial, whose Apply Now leads to the form.
        openWith(() -> SynchronyPlugIn.getInstance().startApplyInterstitial());
        plugin.click("Apply Now");
        plugin.waitForText("Your Information");
        fillForm("Ann", "Lee", "02/03/1980", "123456789", "52000");
        plugin.click("This is a mobile phone");
        plugin.click("Continue");
        chooseStatementsAndAcceptTerms();

        // The phone typed as 2175550111 is offered for the code with all but its last four digits
        // masked.
        plugin.waitForText("(***) ***-0111");
        plugin.click("(***) ***-0111");
        plugin.click("Text message");
        click(R.id.btnOtpContinue);
        // The code is read from the stored application, so the test does not depend on how it is
        // generated.
        plugin.waitUntil(() -> application(0).has("otp_code"));
        String code = application(0).get("otp_code").getAsString();
        // Picks a code sure to differ from the issued one: 111111 if the issued code is 000000,
        // else 000000.
        enterCode(code.equals("000000") ? "111111" : "000000");
        // The wrong code's error shows in a dialog, which is dismissed before the right code is
        // entered.
        plugin.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The code you entered is not correct."));
        ShadowDialog.getLatestDialog().dismiss();
        enterCode(code);

        plugin.waitForText("You're Approved!");
        // The screen texts are the failure message, so a failing check prints what was shown.
        assertTrue(plugin.texts().toString(), plugin.texts().contains("$7,800.00"));
        assertEquals("APPROVED", application(0).get("status").getAsString());
        JsonObject opened = plugin.stub.data.find("accounts", "id", application(0).get("account_id").getAsString());
        assertEquals("6789", openedSsn());
        String account = opened.get("account_number").getAsString();
        // Groups the first 16 digits in a row into fours as the screen shows them, e.g.
        // 1234567890123456 becomes 1234 5678 9012 3456; a number without 16 digits in a row is
        // left unchanged.
        String shown = account.replaceFirst("(\\d{4})(\\d{4})(\\d{4})(\\d{4})", "$1 $2 $3 $4");
        assertTrue(plugin.texts().toString(), plugin.texts().contains(shown));
        // The callback can come after the screen, so the test waits before comparing the whole
        // list.
        plugin.waitUntil(() -> !decisions.isEmpty());
        // Exactly one callback: the success, with the application's reference.
        assertEquals(List.of("APPROVAL_SUCCESS APP100001"), decisions);

        // The approval offers an online account: registered with the SSN given, then logged in.
        click(R.id.applyRegister);
        plugin.waitForText("Create your login");
        // Fields by position: user name, password, then its confirmation.
        plugin.fields().get(0).setText("ann.lee");
        plugin.fields().get(1).setText("Secret123");
        plugin.fields().get(2).setText("Secret123");
        plugin.click("Continue");
        plugin.waitForText("Log In");
        plugin.logIn("ann.lee", "Secret123");
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
        // The new account's home loads its rewards as a seeded account's does.
        plugin.waitForText("No rewards to redeem yet");
    }

    @Test
    public void anApplicantWithALowScoreIsDeclined() {
        // Counted before opening, so the equality below shows that a decline opens no account.
        int accounts = plugin.stub.data.list("accounts").size();
        openWith(() -> SynchronyPlugIn.getInstance().startApplyForm());
        plugin.waitForText("Your Information");
        fillForm("Sam", "Poe", "11/12/1975", "987654321", "61000");
        plugin.click("Continue");
        chooseStatementsAndAcceptTerms();

        plugin.waitForText("We could not approve your application");
        assertEquals("DECLINED", application(0).get("status").getAsString());
        assertEquals(accounts, plugin.stub.data.list("accounts").size());
        plugin.waitUntil(() -> !decisions.isEmpty());
        assertEquals(List.of("APPROVAL_DECLINED APP100001"), decisions);

        plugin.click("Continue");
        // Continue on the decline screen finishes the activity, and only then is the closed
        // callback added after the decision.
        plugin.waitUntil(() -> plugin.controller.get().isFinishing());
        assertEquals(List.of("APPROVAL_DECLINED APP100001", "closed APPROVAL_DECLINED"), decisions);
    }

    /** Opens the plug-in with the host's QuickScreen offer (acceptance id and last name). */
    private void openQuickScreen(String lastName) {
        // Like openWith, but the offer goes into the launch intent that initialize returns, and
        // there is no start call before open.
        Intent intent = plugin.initialize();
        SynchronyPlugIn.getInstance().setPreFillApplyData(null);
        SynchronyPlugIn.getInstance().setApplyApprovalCallback(listener);
        ApplyPreFillData offer = new ApplyPreFillData();
        offer.setLastName(lastName);
        // The acceptance id must match the one offer() reads; the last name must match the stored
        // offer, since "Parker" gets the failure screen.
        SynchronyPlugIn.addQuickScreenPreFillData(intent, "QS-20417", offer);
        plugin.open();
    }

    private JsonObject offer() {
        return plugin.stub.data.find("quickscreen_offers", "acceptance_id", "QS-20417");
    }

    @Test
    public void aPrequalifiedApplicantFoundByPhoneAcceptsTheOffer() {
        // Prequalification by lookup: the offer details sheet is opened and closed first, then the
        // applicant is found by digits.
        openWith(() -> SynchronyPlugIn.getInstance().startApplyPrequal());
        plugin.waitForText("See if You Prequalify");
        seesTheOfferDetails();
        // The prequal screen's one field takes the last four SSN digits, which later show up as
        // the opened customer's ssn_last4.
        plugin.fields().get(0).setText("4321");
        plugin.click("Check Offer");
        plugin.waitForText("Verify Your Information");
        // The applicant found by those digits is shown by name for confirmation.
        assertTrue(plugin.texts().toString(), plugin.texts().contains("Maya Chen"));
        plugin.click("Continue");
        type("Date of birth (MM/DD/YYYY)", "06/15/1988");
        type("Annual net income", "64000");
        plugin.click("Continue");

        // The offered amount marks the offer screen; the application is OFFERED, not yet APPROVED.
        plugin.waitForText("$5,100.00");
        assertEquals("OFFERED", application(0).get("status").getAsString());
        plugin.click("Continue");
        plugin.waitForText("Review Your Information");
        plugin.click("Continue");
        // Waits for the checkbox itself because this path does not wait on the Terms and
        // Conditions text.
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.cbAccept) != null);
        click(R.id.cbAccept);
        plugin.click("Continue");

        plugin.waitForText("You're Approved!");
        assertEquals("APPROVED", application(0).get("status").getAsString());
        assertEquals("4321", openedSsn());
        plugin.waitUntil(() -> !decisions.isEmpty());
        assertEquals(List.of("APPROVAL_SUCCESS APP100001"), decisions);
    }

    @Test
    public void aPrequalApplicantFillingTheFormWithALowScoreGetsNoOffer() {
        openWith(() -> SynchronyPlugIn.getInstance().startApplyPrequal());
        // Takes the form instead of a lookup. The same low-score applicant as the decline test
        // ends at NO_OFFER here, with no DECLINED status.
        plugin.click("Fill in my information");
        plugin.waitForText("Your Information");
        fillForm("Sam", "Poe", "11/12/1975", "987654321", "61000");
        plugin.click("Continue");

        plugin.waitForText("Reference APP100001");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("We have no offer for you right now"));
        assertEquals("NO_OFFER", application(0).get("status").getAsString());
    }

    @Test
    public void aQuickScreenOfferIsAccepted() {
        openQuickScreen("Park");
        plugin.waitForText("You're Pre-Approved");
        // startsWith, since the line with the name may carry more text after it.
        assertTrue(plugin.texts().toString(), plugin.texts().stream().anyMatch(t -> t.startsWith("Lena Park")));
        // The offer's loading ends: the screen is not left dimmed, with Back blocked.
        plugin.waitUntil(() -> !PlugInManager.getInstance().getActiveView().isProgressShowing());
        plugin.click("Accept Offer");
        plugin.waitForText("Let's Find Your Information");
        // Last four SSN digits, later read back from the opened customer.
        plugin.fields().get(0).setText("8812");
        plugin.click("Find My Information");
        plugin.waitForText("A Few More Details");
        type("Date of birth (MM/DD/YYYY)", "09/21/1990");
        type("Annual net income", "70000");
        plugin.click("Continue");
        chooseStatementsAndAcceptTerms();

        plugin.waitForText("You're Approved!");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("$4,000.00"));
        // Accepting marks the stored offer ACCEPTED and adds an ACCEPT_APPLY entry to its events.
        assertEquals("ACCEPTED", offer().get("status").getAsString());
        assertTrue(offer().get("events").toString().contains("ACCEPT_APPLY"));
        assertEquals("8812", openedSsn());
        plugin.waitUntil(() -> !decisions.isEmpty());
        assertEquals(List.of("APPROVAL_SUCCESS APP100001"), decisions);
    }

    @Test
    public void aQuickScreenOfferIsDeclined() {
        openQuickScreen("Park");
        plugin.waitForText("You're Pre-Approved");
        seesTheOfferDetails();
        // Declining sends one QUICK_SCREEN_DECLINE through onOfferDecision, marks the offer
        // DECLINED and stores no application.
        plugin.click("No Thanks");

        plugin.waitUntil(() -> !decisions.isEmpty());
        assertEquals(List.of("QUICK_SCREEN_DECLINE"), decisions);
        plugin.waitUntil(() -> "DECLINED".equals(offer().get("status").getAsString()));
        assertEquals(0, plugin.stub.data.list("applications").size());
    }

    @Test
    public void theHostsPreFillShowsInTheFormAndADataShareRefillsIt() {
        // Only three fields are pre-filled; the data share later replaces the names and fills the
        // address and email.
        ApplyPreFillData data = new ApplyPreFillData();
        data.setFirstName("Ann");
        data.setLastName("Lee");
        data.setCity("Springfield");
        // The pre-fill is set inside the start call, after openWith's reset, so it survives to the
        // form.
        openWith(() -> {
            SynchronyPlugIn.getInstance().setPreFillApplyData(data);
            SynchronyPlugIn.getInstance().startApplyForm();
        });
        plugin.waitForText("Your Information");
        assertEquals("Ann", field("First name").getText().toString());
        assertEquals("Springfield", field("City").getText().toString());

        // Gets the response on success or the exception's message on failure.
        List<Object> results = new ArrayList<>();
        SynchronyPlugIn.getInstance().preFillWithDataShare("DS-7781", callback(results));
        // Waits on the first name because the data share fills the form later; the other fields
        // are checked once it has changed.
        plugin.waitUntil(() -> "Omar".contentEquals(field("First name").getText()));
        assertEquals("Hale", field("Last name").getText().toString());
        assertEquals("41 Birch Road", field("Street address").getText().toString());
        assertEquals("omar.hale@example.com", field("Email").getText().toString());
        // The callback also receives the response that filled the form.
        assertEquals("Omar", ((com.obrito.plugin.apply.networking.DataShareResponse) results.get(0)).getFirstName());
    }

    private static SyfCallback<com.obrito.plugin.apply.networking.DataShareResponse> callback(List<Object> results) {
        return new SyfCallback<com.obrito.plugin.apply.networking.DataShareResponse>() {
            @Override public void onComplete(com.obrito.plugin.apply.networking.DataShareResponse response) {
                results.add(response);
            }
            @Override public void onFailure(Exception e) {
                results.add(e.getMessage());
            }
        };
    }

    @Test
    public void theFormRefusesAnEmptyRequiredFieldAndAnSsnOfTheWrongLength() {
        openWith(() -> SynchronyPlugIn.getInstance().startApplyForm());
        plugin.waitForText("Your Information");
        // Only the first name is empty, so only its error should show.
        fillForm("", "Lee", "02/03/1980", "123456789", "52000");
        plugin.click("Continue");
        plugin.waitForText("First name is required.");

        type("First name", "Ann");
        // Eight digits, one short of the nine the form requires.
        type("Social Security number", "12345678");
        plugin.click("Continue");
        plugin.waitForText("Social Security number must be 9 digits.");
        // Still on the form with no application stored: neither invalid form was submitted.
        assertTrue(plugin.texts().contains("Your Information"));
        assertEquals(0, plugin.stub.data.list("applications").size());
    }

    @Test
    public void refusedLookupsAreReported() {
        // Only initialized, not opened: the data-share lookup is called without the apply screens.
        plugin.initialize();
        List<Object> results = new ArrayList<>();
        // An unknown token fails through onFailure with the message "Invalid Response".
        SynchronyPlugIn.getInstance().preFillWithDataShare("DS-0000", callback(results));
        plugin.waitUntil(() -> !results.isEmpty());
        assertEquals(List.of("Invalid Response"), results);
        try {
            // An empty token throws at the call instead of reaching the callback, so results keeps
            // its single entry.
            SynchronyPlugIn.getInstance().preFillWithDataShare("", callback(results));
            throw new AssertionError("an empty token was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals("dsaToken can not be null or empty", expected.getMessage());
        }

        // An offer asked for under another name is not shown: the failure screen is.
        openQuickScreen("Parker");
        // The mismatched last name leaves the stored offer at OFFERED.
        plugin.waitForText("Offer not found");
        assertEquals("OFFERED", offer().get("status").getAsString());
    }
}
