package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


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

    /** privera logs in and picks card 4417 of her two. */
    private void enterAsPrivera() {
        plugin.logIn("privera", "Harbor#12");
        plugin.waitForText("Example Store Credit Card ending in 4417");
    }

    @Test
    public void accountHomeShowsTheAccount() {
        plugin.open();
        enterAsPrivera();
        List<String> texts = plugin.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Hi, Pat", "$842.17", "$2,157.83 Available balance",
                "$35.00 Minimum payment due", "Auto pay off", "EXAMPLE STORE ONLINE RETURN")));
    }

    @Test
    public void switchCardChangesTheAccount() {
        plugin.open();
        plugin.logIn("ltan", "Switch#22");
        plugin.click("Example Store Credit Card (x6101)");
        plugin.waitForText("Example Store Credit Card ending in 6101");
        assertTrue(plugin.texts().contains("$210.00"));
        plugin.click("Switch card");
        plugin.click("Example Home Card (x6102)");
        plugin.waitForText("Example Home Card ending in 6102");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("$75.50"));
    }

    @Test
    public void activityPagesToOlderEntriesAndAStatementOpensAsPdf() throws Exception {
        plugin.open();
        enterAsPrivera();
        plugin.waitForText("EXAMPLE STORE ONLINE RETURN");
        plugin.click("Activity");
        ActivityView activity = (ActivityView) plugin.find(v -> v instanceof ActivityView);
        RecyclerView list = (RecyclerView) plugin.find(v -> v instanceof RecyclerView);
        activity.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        // The second page brings the oldest entry; scrolled to the end of the list, it shows.
        plugin.waitUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return plugin.find(v -> v instanceof android.widget.TextView
                    && "PAPER STATEMENT FEE".contentEquals(((android.widget.TextView) v).getText())) != null;
        });

        plugin.click("Statements");
        System.out.println("STATEMENTS " + plugin.texts());
        plugin.click("Oct 2026");
        plugin.idle();
        Intent viewer = shadowOf(plugin.controller.get()).getNextStartedActivity();
        System.out.println("VIEWER " + viewer);
        assertEquals("application/pdf", viewer.getType());
        File pdf = new File(plugin.controller.get().getFilesDir(), "statement.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("%PDF-") && text.contains("298.15") && text.contains("4417"));
    }

    @Test
    public void eachHomeButtonOpensItsScreen() {
        plugin.open();
        enterAsPrivera();
        plugin.waitForText("Hi, Pat");
        Navigator navigator = PlugInManager.getInstance().getActiveView();
        // Make a payment loads the payment options, then shows the payment screen (or its failure).
        String[][] buttons = {{"Auto pay enroll", "AutoPayEnrollmentPresenter"},
                {"Go paperless", "EStatement"}, {"More", "MoreMenuPresenter"}, {"Make payment", "Payment"}};
        for (String[] button : buttons) {
            if (button[0].equals("More")) {
                Toolbar toolbar = (Toolbar) plugin.find(v -> v instanceof Toolbar);
                MenuItem more = null;
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    if ("More".contentEquals(toolbar.getMenu().getItem(i).getTitle())) more = toolbar.getMenu().getItem(i);
                }
                toolbar.getMenu().performIdentifierAction(more.getItemId(), 0);
                plugin.idle();
            } else {
                plugin.click(button[0]);
            }
            String shown = navigator.getCurrentPresenter().getClass().getSimpleName();
            System.out.println("BUTTON " + button[0] + " -> " + shown + " " + plugin.texts());
            assertTrue(button[0] + " opened " + shown, shown.startsWith(button[1]));
            if (button[0].equals("Make payment")) break;
            plugin.controller.get().onBackPressed();
            plugin.waitForText("Hi, Pat");
        }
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
        enterAsPrivera();
        SynchronyPlugIn.getInstance().fetchSnapshot(snapshot, false);
        SynchronyPlugIn.getInstance().fetchAccount(new SynchronyPlugIn.AccountCallback() {
            @Override public void onSuccess(com.obrito.plugin.model.Account account) { results.add(account); }
            @Override public void onFailure(Exception e) { results.add(e); }
        }, false);
        plugin.waitUntil(() -> results.size() == 2);
        System.out.println("RESULTS " + results);
        com.obrito.plugin.model.Account account = (com.obrito.plugin.model.Account) results.get(0);
        List<?> accounts = (List<?>) results.get(1);
        assertEquals("842.17", account.getCurrentBalance());
        assertEquals(2, accounts.size());
        assertEquals("842.17", ((com.obrito.plugin.model.Account) accounts.get(0)).getCurrentBalance());
    }

    @Test
    public void aPushOpensItsScreenForTheLoggedInCardOnly() {
        plugin.open();
        enterAsPrivera();
        plugin.waitForText("Hi, Pat");
        Navigator navigator = PlugInManager.getInstance().getActiveView();
        push("activity", "1111");
        assertTrue(navigator.getCurrentPresenter() instanceof AccountAction);
        push("activity", "4417");
        plugin.waitForText("Statements");
        assertTrue(navigator.getCurrentPresenter() instanceof StatementsPresenter);
        // Make a payment loads the payment options, then shows the payment screen (or its failure).
        push("make_payment", "4417");
        assertTrue(navigator.getCurrentPresenter().getClass().getSimpleName().startsWith("Payment"));
        push("transaction_detail", "4417");
        assertTrue(navigator.getCurrentPresenter() instanceof TransactionDetailsRouter);
        push("payment_detail", "4417");
        assertTrue(navigator.getCurrentPresenter() instanceof PaymentDetailsCancelController);
        push("anything", "4417");
        assertTrue(navigator.getCurrentPresenter() instanceof AccountAction);
    }

    private void push(String route, String lastFour) {
        plugin.controller.newIntent(new Intent().putExtra("KEY_SCRIPT_ACTION",
                new com.dratara.sdk.pushnotification.GpPushNotification("screen", route, lastFour, null)));
        plugin.idle();
    }
}
