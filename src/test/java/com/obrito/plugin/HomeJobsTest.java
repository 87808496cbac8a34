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
        plugin.stop();
    }

    /** Until login lands: a session for rroe (account a3), as login would leave it. */
    private void enterAsRroe() {
        JsonObject session = new JsonObject();
        session.addProperty("profile_id", "home-test-session");
        session.addProperty("customer_id", "c2");
        session.addProperty("account_id", "a3");
        plugin.stub.data.list("sessions").add(session);
        PlugInManager sypi = PlugInManager.getInstance();
        sypi.getStateMachine().saveToken("home-test-session");
        sypi.getStateMachine().onLoginSuccess();
        JsonObject json = JsonParser.parseString("{\"card_display_name\":\"Example Card\",\"first_name\":\"Rick\","
                + "\"last_name\":\"Roe\",\"account_last_four\":\"6666\",\"account_amounts\":{\"current_balance\":\"450.00\","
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
}
