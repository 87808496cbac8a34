package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** U23, U24, U25 and H10: apply for a card, prequalify, QuickScreen offers, the host's pre-fill. */
@RunWith(RobolectricTestRunner.class)
public class ApplyJobsTest {

    private PluginHarness plugin;
    /** What the host's decision listener was told. */
    private final List<String> decisions = new ArrayList<>();
    private final SypiApprovalData.DecisionInteractionListener listener =
            new SypiApprovalData.DecisionInteractionListener() {
                @Override public void onDecision(SypiApprovalData.ApplyDecision decision, SypiApprovalData data) {
                    decisions.add(decision + " " + data.getReferenceNumber());
                }
                @Override public void onOfferDecision(SypiApprovalData.ApplyDecision decision,
                                                      SypiApprovalData.ApplicantDetails applicant) {
                    decisions.add(decision.toString());
                }
                @Override public void onDecisionAppliedAndClosed(SypiApprovalData.ApplyDecision decision) { }
                @Override public void onCloseEvent() { }
            };

    @Before
    public void startServer() throws Exception {
        plugin = new PluginHarness();
    }

    @After
    public void stopServer() {
        plugin.stop();
    }

    /** Initializes as the host does, runs the host's start call, then opens the plug-in. */
    private void openWith(Runnable start) {
        Intent intent = plugin.initialize();
        SynchronyPlugIn.getInstance().setApplyApprovalCallback(listener);
        start.run();
        open(intent);
    }

    private void open(Intent intent) {
        plugin.controller = Robolectric.buildActivity(SynchronyPlugInActivity.class, intent).setup();
        plugin.idle();
    }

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

    private void click(int id) {
        plugin.find(v -> v.getId() == id).performClick();
        plugin.idle();
    }

    /** Statement preference, then the terms: accepted and submitted. */
    private void chooseStatementsAndAcceptTerms() {
        plugin.waitForText("Statement Preference");
        plugin.click("Paperless statements");
        plugin.click("Continue");
        plugin.waitForText("Terms");
        click(R.id.cbAccept);
        plugin.click("Continue");
    }

    private JsonObject application(int index) {
        return plugin.stub.data.list("applications").get(index).getAsJsonObject();
    }

    @Test
    public void anApplicantWithAMobilePhoneConfirmsItsCodeAndIsApproved() {
        openWith(() -> SynchronyPlugIn.getInstance().startApplyInterstitial());
        plugin.click("Apply Now");
        plugin.waitForText("Your Information");
        fillForm("Ann", "Lee", "02/03/1980", "123456789", "52000");
        plugin.click("This is a mobile phone");
        plugin.click("Continue");
        chooseStatementsAndAcceptTerms();

        plugin.waitForText("(***) ***-0111");
        plugin.click("(***) ***-0111");
        plugin.click("Text message");
        click(R.id.btnOtpContinue);
        plugin.waitUntil(() -> application(0).has("otp_code"));
        ((EditText) plugin.find(v -> v.getId() == R.id.etOtpCode)).setText(application(0).get("otp_code").getAsString());
        click(R.id.btnOtpVerify);

        plugin.waitForText("You're Approved!");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("$7,800.00"));
        assertEquals("APPROVED", application(0).get("status").getAsString());
        String account = plugin.stub.data.find("accounts", "id", application(0).get("account_id").getAsString())
                .get("account_number").getAsString();
        String shown = account.replaceFirst("(\\d{4})(\\d{4})(\\d{4})(\\d{4})", "$1 $2 $3 $4");
        assertTrue(plugin.texts().toString(), plugin.texts().contains(shown));
        plugin.waitUntil(() -> !decisions.isEmpty());
        assertEquals(List.of("APPROVAL_SUCCESS APP100001"), decisions);
    }

    @Test
    public void anApplicantWithALowScoreIsDeclined() {
        openWith(() -> SynchronyPlugIn.getInstance().startApplyForm());
        plugin.waitForText("Your Information");
        fillForm("Sam", "Poe", "11/12/1975", "987654321", "61000");
        plugin.click("Continue");
        chooseStatementsAndAcceptTerms();

        plugin.waitForText("We could not approve your application");
        assertEquals("DECLINED", application(0).get("status").getAsString());
        assertEquals(3, plugin.stub.data.list("accounts").size());
        plugin.waitUntil(() -> !decisions.isEmpty());
        assertEquals(List.of("APPROVAL_DECLINED APP100001"), decisions);
    }
}
