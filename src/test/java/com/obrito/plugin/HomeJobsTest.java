/*
 * Checks the plug-in's account home, card switching, activity paging, statement PDFs, the activity
 * filter, push routing and the host's snapshot and account calls, all under Robolectric through a
 * PluginHarness. Each test builds a new harness, opens the plug-in, logs in through the UI and
 * then polls for visible text or the current presenter, because server answers arrive
 * asynchronously. The plug-in manager is a singleton whose state outlives a test, so teardown logs
 * out before stopping the harness. push delivers a screen notification as a new intent to the
 * running activity and idles until the plug-in has routed it.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** U5, U6, H4, H5 and H9's push routes: account home, activity and statements, the host's calls. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Rebuilt before every test; gives access to the activity controller, the stub server and the
     * view search helpers used below.
     */
    private PluginHarness plugin;

    @Before
    public void startServer() throws Exception {
        plugin = new PluginHarness();
    }

    @After
    public void stopServer() {
        // The plug-in's state outlives the test: log out as the More menu does (the host's logOut
        // keeps a session while an operation is in flight).
        PlugInManager.getInstance().logOut();
        plugin.stop();
    }

    /** privera logs in and picks card 4417 of her two. */
    private void enterAsPrivera() {
        // This user has two cards, and the wait only passes once the home for the card ending in
        // 4417 is on screen, so callers can read that account's texts right away.
        plugin.logIn("privera", "Harbor#12");
        plugin.waitForText("Example Store Credit Card ending in 4417");
    }

    @Test
    public void accountHomeShowsTheAccount() {
        plugin.open();
        enterAsPrivera();
        plugin.waitForText("Off"); // the AutoPay state loads after the account
        List<String> texts = plugin.texts();
        // Passing texts.toString() as the message makes a failure print every visible text. The
        // due-date countdown is computed at run time through AccountAction rather than hard-coded,
        // so the expectation does not depend on the day the test runs.
        assertTrue(texts.toString(), texts.containsAll(List.of("Hi, Pat", "$842.17", "$2,157.83 Available balance",
                "$35.00 Minimum payment due", "Off", "EXAMPLE STORE ONLINE RETURN",
                AccountAction.daysTillDueText("01/09/2027"))));
        // The retry view must be absent from the hierarchy, not merely hidden, for find to return
        // null here.
        assertNull("the payment card's Retry shows without an error", plugin.find(v -> v.getId() == R.id.tvPaymentRetry));
    }

    @Test
    public void switchCardChangesTheAccount() {
        plugin.open();
        plugin.logIn("ltan", "Switch#22");
        // The chooser lists each card with its last four digits; picking one must load that card's
        // home and balance.
        plugin.click("Example Store Credit Card (x6101)");
        plugin.waitForText("Example Store Credit Card ending in 6101");
        assertTrue(plugin.texts().contains("$210.00"));
        plugin.click("Switch card");
        plugin.click("Example Home Card (x6102)");
        // A card registered through another asks for the holder's SSN digits first.
        plugin.fields().get(0).setText("6610");
        // Continue submits the SSN digits; the wait below only passes if that verification
        // succeeded and the second card loaded.
        plugin.click("Continue");
        plugin.waitForText("Example Home Card ending in 6102");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("$75.50"));
        // The host's snapshot lists both cards.
        List<Object> snapshot = new ArrayList<>();
        SynchronyPlugIn.getInstance().fetchSnapshot(new SynchronyPlugIn.SnapshotCallback() {
            @Override public void onSuccess(List<com.obrito.plugin.model.Account> accounts) { snapshot.add(accounts); }
            @Override public void onFailure(Exception e) { snapshot.add(e.getMessage()); }
        }, false);
        plugin.waitUntil(() -> !snapshot.isEmpty());
        // A failure would put a String at index 0, and this cast would then throw instead of
        // reporting a wrong count.
        assertEquals(2, ((List<?>) snapshot.get(0)).size());
    }

    @Test
    public void activityPagesToOlderEntriesAndAStatementOpensAsPdf() throws Exception {
        plugin.open();
        enterAsPrivera();
        plugin.waitForText("EXAMPLE STORE ONLINE RETURN");
        plugin.click("Recent activity");
        ActivityView activity = (ActivityView) plugin.find(v -> v instanceof ActivityView);
        RecyclerView list = (RecyclerView) plugin.find(v -> v instanceof RecyclerView);
        // The scroll listener is called by hand with an idle state, as a settled scroll would call
        // it, to make the view ask for the next page.
        activity.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        // The second page brings the oldest entry; scrolled to the end of the list, it shows.
        plugin.waitUntil(() -> {
            // Scrolling is repeated inside the poll because the item count grows only after the
            // second page arrives, and the RecyclerView creates views just for the rows it shows,
            // so the oldest entry's TextView exists only once the list is scrolled to the end.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return plugin.find(v -> v instanceof android.widget.TextView
                    && "PAPER STATEMENT FEE".contentEquals(((android.widget.TextView) v).getText())) != null;
        });

        plugin.click("Statements");
        plugin.click("Oct 2026");
        // A one-element array, because a lambda can only capture effectively final locals.
        Intent[] started = {null};
        plugin.waitUntil(() -> {
            // getNextStartedActivity hands out each started intent once; intents that are not a
            // PDF viewer are skipped, and the poll keeps reading until one is.
            Intent next = shadowOf(plugin.controller.get()).getNextStartedActivity();
            if (next != null && "application/pdf".equals(next.getType())) started[0] = next;
            return started[0] != null;
        });
        Intent viewer = started[0];
        assertEquals("application/pdf", viewer.getType());
        // The statement is expected under a fixed name in the app's files directory.
        File pdf = new File(plugin.controller.get().getFilesDir(), "statement.pdf");
        // ISO_8859_1 maps every byte to one char, so the binary PDF body can be searched as text
        // for the header, the amount and the card digits.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("%PDF-") && text.contains("298.15") && text.contains("4417"));
    }

    /** U6: the filter shows one statement's posted entries; Clear brings back recent activity. */
    @Test
    public void theActivityFilterShowsOneStatementUntilCleared() {
        plugin.open();
        enterAsPrivera();
        // The filter needs the statements; with none chosen it offers "Filter" (recent activity).
        plugin.waitUntil(() -> PlugInManager.getInstance().getWebViewHandler().isEStatementsAvailable());
        plugin.click("Recent activity");
        plugin.waitForText("Filter");
        plugin.click("Filter");
        // The cycle picker is the latest dialog; clicking position 1 picks the second cycle, whose
        // label the assertion below checks.
        ListView cycles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        cycles.performItemClick(null, 1, 1);
        plugin.waitForText("PAPER STATEMENT FEE");
        // The recent entry must be gone, which shows the list was replaced by the statement's
        // entries rather than extended.
        assertFalse(plugin.texts().contains("EXAMPLE STORE ONLINE RETURN"));
        assertTrue(plugin.texts().contains("Nov 2026"));
        plugin.click("Clear");
        // Seeing "Pending" again marks recent activity as restored, and the button is back to
        // "Filter".
        plugin.waitForText("Pending");
        assertTrue(plugin.texts().contains("Filter"));
    }

    /** H9: a push that comes before login is kept; the login then opens its screen for that card. */
    @Test
    public void aPushBeforeLoginOpensItsScreenAfterTheLogin() {
        plugin.open();
        // The push arrives while the login screen is still showing, so the plug-in has to hold it
        // until the login completes.
        push("activity", "4417");
        plugin.logIn("privera", "Harbor#12");
        // The card's activity (with the statements tab once they have loaded).
        plugin.waitUntil(() -> {
            // Either presenter is accepted because the activity route moves on to the statements
            // tab once the statements have loaded.
            ViewProvider shown = PlugInManager.getInstance().getActiveView().getCurrentPresenter();
            return shown instanceof ActivityPresenter || shown instanceof StatementsPresenter;
        });
    }

    @Test
    public void eachHomeButtonOpensItsScreen() {
        plugin.open();
        enterAsPrivera();
        plugin.waitForText("Hi, Pat");
        // One navigator serves every iteration; the loop resets it to home after each button.
        Navigator navigator = PlugInManager.getInstance().getActiveView();
        // Make a payment loads the payment options, then shows the payment screen (or its failure).
        String[][] buttons = {{"Go paperless", "EStatement"}, {"More", "MoreMenuPresenter"},
                {"Enroll in AutoPay", "AutoPayEnrollmentPresenter"}, {"Request a credit limit increase", "CreditLimit"},
                {"Make payment", "Payment"}};
        for (String[] button : buttons) {
            // More is a toolbar menu item rather than a text button, so it is found by title and
            // fired through performIdentifierAction; idle then lets the navigation run.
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
            // The presenter's simple name only has to start with the expected prefix, so related
            // screens such as the payment screen or its failure screen both pass.
            assertTrue(button[0] + " opened " + shown, shown.startsWith(button[1]));
            // Back to home (the screens of other issues wait for their own loads).
            navigator.resetTo(FlowScreen.ACCOUNT, new AccountAction(PlugInManager.getInstance()));
            plugin.waitForText("Hi, Pat");
        }
    }

    @Test
    public void theHostFetchesTheSnapshotAndTheAccountOnlyAfterLogin() {
        // Holds whatever the callbacks deliver: an account list, an account, an exception or a
        // failure message.
        List<Object> results = new ArrayList<>();
        SynchronyPlugIn.SnapshotCallback snapshot = new SynchronyPlugIn.SnapshotCallback() {
            @Override public void onSuccess(List<com.obrito.plugin.model.Account> accounts) { results.add(accounts); }
            @Override public void onFailure(Exception e) { results.add(e.getMessage()); }
        };
        plugin.open();
        SynchronyPlugIn.getInstance().fetchSnapshot(snapshot, false);
        // The assertion follows the call with no wait, so before any login the failure has to be
        // delivered synchronously with exactly this message.
        assertEquals(List.of("User Has never logged in"), results);

        results.clear();
        enterAsPrivera();
        SynchronyPlugIn.getInstance().fetchSnapshot(snapshot, false);
        SynchronyPlugIn.getInstance().fetchAccount(new SynchronyPlugIn.AccountCallback() {
            @Override public void onSuccess(com.obrito.plugin.model.Account account) { results.add(account); }
            @Override public void onFailure(Exception e) { results.add(e); }
        }, false);
        // The snapshot is requested first, yet the account is read from index 0, so this test
        // relies on fetchAccount's callback running before the snapshot's.
        plugin.waitUntil(() -> results.size() == 2);
        com.obrito.plugin.model.Account account = (com.obrito.plugin.model.Account) results.get(0);
        List<?> accounts = (List<?>) results.get(1);
        assertEquals("842.17", account.getCurrentBalance());
        assertEquals(2, accounts.size());
        // The snapshot's first account is the logged-in card, with the same balance fetchAccount
        // returned.
        assertEquals("842.17", ((com.obrito.plugin.model.Account) accounts.get(0)).getCurrentBalance());
    }

    @Test
    public void aPushOpensItsScreenForTheLoggedInCardOnly() {
        plugin.open();
        enterAsPrivera();
        plugin.waitForText("Hi, Pat");
        Navigator navigator = PlugInManager.getInstance().getActiveView();
        // Card 1111 is not one of this user's cards, so the push is ignored and home stays
        // current.
        push("activity", "1111");
        assertTrue(navigator.getCurrentPresenter() instanceof AccountAction);
        push("activity", "4417");
        plugin.waitForText("Statements");
        assertTrue(navigator.getCurrentPresenter() instanceof StatementsPresenter);
        // Make a payment loads the payment options, then shows the payment screen (or its failure).
        push("make_payment", "4417");
        // No wait between pushes: each route must have switched the presenter by the time push has
        // idled.
        assertTrue(navigator.getCurrentPresenter().getClass().getSimpleName().startsWith("Payment"));
        push("transaction_detail", "4417");
        assertTrue(navigator.getCurrentPresenter() instanceof TransactionDetailsRouter);
        push("payment_detail", "4417");
        assertTrue(navigator.getCurrentPresenter() instanceof PaymentDetailsCancelController);
        push("anything", "4417");
        // A route the plug-in does not know falls back to account home.
        assertTrue(navigator.getCurrentPresenter() instanceof AccountAction);
    }

    private void push(String route, String lastFour) {
        // The notification travels as the KEY_SCRIPT_ACTION extra with a "screen" type, the route
        // and the card's last four digits; newIntent hands it to the running activity, and idle
        // runs the work it queues.
        plugin.controller.newIntent(new Intent().putExtra("KEY_SCRIPT_ACTION",
                new com.dratara.sdk.pushnotification.GpPushNotification("screen", route, lastFour, null)));
        plugin.idle();
    }
}
