package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrito.plugin.model.CreditAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** U5, U6, H4, H5 and H9's push routes: account home, activity and statements, the host's calls. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private PluginHarness plugin;

    @Before
    public void startServer() throws Exception {
        plugin = new PluginHarness();
    }

    @After
    public void stopServer() {
        // The plug-in's state outlives the test: log out as a user would.
        if (plugin.controller != null) {
            SynchronyPlugIn.getInstance().logOut();
            plugin.idle();
        }
        plugin.stop();
    }

    /** Until login lands: a session for rroe (account a3), as login would leave it. */
    private void enterAsRroe() {
        JsonObject session = new JsonObject();
        session.addProperty("profile_id", "home-test-session");
        session.addProperty("customer_id", "c2");
        session.addProperty("account_id", "a3");
        session.addProperty("device_id", PlugInManager.getInstance().getSessionManager().getWorker().getDeviceInfo().getDeviceId());
        plugin.stub.data.list("sessions").add(session);
        PlugInManager sypi = PlugInManager.getInstance();
        LoginFlowHelper.resetAll(sypi);
        sypi.getIdleTimer().reset();
        sypi.getLocationManager().reset();
        sypi.getStateMachine().saveToken("home-test-session");
        sypi.getStateMachine().last4 = "6666";
        sypi.getStateMachine().onLoginSuccess();
        JsonObject json = JsonParser.parseString("{\"card_display_name\":\"Example Card\",\"first_name\":\"Rick\","
                + "\"last_name\":\"Roe\",\"account_last_four\":\"6666\",\"payment_instruments\":[{\"last4\":\"6666\"}],\"account_amounts\":{\"current_balance\":\"450.00\","
                + "\"available_credit\":\"2550.00\",\"total_min_due\":\"25.00\",\"payment_due_date\":\"01/20/2027\","
                + "\"total_credit_limit\":\"3000.00\"}}").getAsJsonObject();
        sypi.getIdleTimer().setAccount(CreditAccount.Companion.from(json, "g3", true), null);
        new ActivationFlow(sypi, new CardActivationRule(sypi)).startAccountFlow();
        plugin.idle();
    }

    @Test
    public void accountHomeShowsTheAccount() {
        plugin.open();
        enterAsRroe();
        plugin.waitForText("Hi, Rick");
        System.out.println("SCREEN " + plugin.texts());
    }

    @Test
    public void activityPagesToOlderEntriesAndAStatementOpensAsPdf() throws Exception {
        plugin.open();
        enterAsRroe();
        plugin.waitForText("EXAMPLE STORE #3");
        plugin.click("Activity");
        ActivityView activity = (ActivityView) plugin.find(v -> v instanceof ActivityView);
        RecyclerView list = (RecyclerView) plugin.find(v -> v instanceof RecyclerView);
        activity.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        plugin.waitForText("EXAMPLE STORE #1");

        plugin.click("Statements");
        System.out.println("STATEMENTS " + plugin.texts());
        plugin.click("Nov 2026");
        plugin.idle();
        Intent viewer = shadowOf(plugin.controller.get()).getNextStartedActivity();
        System.out.println("VIEWER " + viewer);
        assertEquals("application/pdf", viewer.getType());
        File pdf = new File(plugin.controller.get().getFilesDir(), "statement.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("%PDF-") && text.contains("EXAMPLE STORE #9") && text.contains("6666"));
    }

    @Test
    public void theHostFetchesTheSnapshotAndTheAccountOnlyAfterLogin() {
        List<Object> results = new ArrayList<>();
        SynchronyPlugIn.SnapshotCallback snapshot = new SynchronyPlugIn.SnapshotCallback() {
            @Override public void onSuccess(List<com.obrito.plugin.model.Account> accounts) { results.add(accounts); }
            @Override public void onFailure(Exception e) { results.add(e.getMessage()); }
        };
        plugin.open();
        SynchronyPlugIn.getInstance().fetchSnapshot(snapshot, false);
        assertEquals(List.of("User Has never logged in"), results);

        results.clear();
        enterAsRroe();
        SynchronyPlugIn.getInstance().fetchSnapshot(snapshot, false);
        SynchronyPlugIn.getInstance().fetchAccount(new SynchronyPlugIn.AccountCallback() {
            @Override public void onSuccess(com.obrito.plugin.model.Account account) { results.add(account); }
            @Override public void onFailure(Exception e) { results.add(e); }
        }, false);
        plugin.waitUntil(() -> results.size() == 2);
        System.out.println("RESULTS " + results);
        com.obrito.plugin.model.Account account = (com.obrito.plugin.model.Account) results.get(0);
        List<?> accounts = (List<?>) results.get(1);
        assertEquals("450.00", account.getCurrentBalance());
        assertEquals(1, accounts.size());
        assertEquals("450.00", ((com.obrito.plugin.model.Account) accounts.get(0)).getCurrentBalance());
    }

    @Test
    public void aPushOpensItsScreenForTheLoggedInCardOnly() {
        plugin.open();
        enterAsRroe();
        plugin.waitForText("Hi, Rick");
        Navigator navigator = PlugInManager.getInstance().getActiveView();
        push("activity", "1111");
        assertTrue(navigator.getCurrentPresenter() instanceof AccountAction);
        push("activity", "6666");
        plugin.waitForText("Statements");
        assertTrue(navigator.getCurrentPresenter() instanceof StatementsPresenter);
        // Make a payment loads the payment options, then shows the payment screen (or its failure).
        push("make_payment", "6666");
        assertTrue(navigator.getCurrentPresenter().getClass().getSimpleName().startsWith("Payment"));
        push("transaction_detail", "6666");
        assertTrue(navigator.getCurrentPresenter() instanceof TransactionDetailsRouter);
        push("payment_detail", "6666");
        assertTrue(navigator.getCurrentPresenter() instanceof PaymentDetailsCancelController);
        push("anything", "6666");
        assertTrue(navigator.getCurrentPresenter() instanceof AccountAction);
    }

    private void push(String route, String lastFour) {
        plugin.controller.newIntent(new Intent().putExtra("KEY_SCRIPT_ACTION",
                new com.dratara.sdk.pushnotification.GpPushNotification("screen", route, lastFour, null)));
        plugin.idle();
    }
}
