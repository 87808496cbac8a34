/*
 * Drives the login screen's registration, user-id lookup and password reset flows end to end
 * against the stub server, typing into fields by screen order and tapping buttons and links by
 * their text. After each step the tests wait for the next screen's heading, then check both what
 * is shown and the records in the stub's data store. Refusals come back as dialogs, which the
 * private helpers read and click by walking the latest dialog's visible view tree. stopServer
 * clears the user-id state that these flows leave in the plug-in before stopping the stub.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * U2, U3, U4 from the login screen: a card holder registers an online account, looks up a
 * forgotten user id, resets a password; the forms' rules and the stand-in's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    private PluginHarness plugin;

    @Before
    public void startServer() throws Exception {
        plugin = new PluginHarness();
    }

    @After
    public void stopServer() {
        // The plug-in outlives the test: the next one starts from the login screen again.
        PlugInManager app = PlugInManager.getInstance();
        // Each of these holds user-id state from a flow; takePendingUserId is called only to drain
        // it, and its result is discarded.
        app.getAuthManager().clearHistory();
        app.getRegistrationController().setUserId("");
        app.getLinkHandler().takePendingUserId();
        plugin.stop();
    }

    @Test
    public void aNewUserRegistersAndLogsInWithTheNewPassword() {
        plugin.open();
        plugin.click("Register");
        // The card number may be typed with spaces; this value passes the local 16-digit rule that
        // the refusal test shows rejecting a short number.
        fill("6019 0000 7777 8888", "53703");
        plugin.click("Continue");
        plugin.waitForText("Verify your identity");
        fill("321");
        plugin.click("Continue");
        plugin.waitForText("Create your login");
        fill("nora.v", "Secret123", "Secret123", "nora@example.com");
        plugin.click("Continue");

        plugin.waitForText("Log In");
        // The login screen returns with the newly chosen user id already in its first field.
        assertEquals("nora.v", plugin.fields().get(0).getText().toString());
        // The stub's users table now holds the new user with a customer id, so the account was
        // created server-side and not only shown.
        assertEquals("c-new1", plugin.stub.data.find("users", "user_id", "nora.v").get("customer_id").getAsString());
        plugin.logIn("nora.v", "Secret123");
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
        plugin.waitForText("Hi, Nora");
    }

    @Test
    public void aCardHolderLooksUpTheirUserId() {
        plugin.open();
        tapLink("Forgot User ID?");
        // The US texts stand under the empty key the lookup reads.
        assertEquals("ZIP code", String.valueOf(plugin.fields().get(1).getHint()));
        fill("6019000055556666", "43004");
        plugin.click("Continue");
        plugin.waitForText("Verify your identity");
        fill("789");
        plugin.click("Continue");

        plugin.waitForText("Log In");
        assertEquals("rroe", plugin.fields().get(0).getText().toString());
        assertTrue(plugin.texts().contains("We found your user ID. Enter your password to log in."));
        // The message bar lies above the screen, not over the User ID field.
        int[] bar = new int[2], field = new int[2];
        // getLocationInWindow fills [x, y]; the field's top must be at or below the bar's bottom.
        // Example: a bar at y 0 that is 48 px high requires the field at y 48 or more.
        View barView = plugin.find(v -> v.getId() == R.id.sypi_msg_bar_container);
        barView.getLocationInWindow(bar);
        plugin.fields().get(0).getLocationInWindow(field);
        assertTrue(field[1] >= bar[1] + barView.getHeight());
    }

    @Test
    public void aUserResetsThePasswordAndOnlyTheNewOneLogsIn() {
        plugin.open();
        tapLink("Reset password");
        fill("sokafor", "12207");
        plugin.click("Continue");
        plugin.waitForText("Verify your identity");
        fill("903");
        plugin.click("Continue");
        plugin.waitForText("New password");
        fill("Changed99", "Changed98");
        // With the two entries differing, the save button stays disabled, so no request can be
        // sent.
        assertFalse(plugin.find(v -> v.getId() == R.id.btnSavePassword).isEnabled());
        fill("Changed99", "Changed99");
        plugin.click("Save password");

        // Success is reported in a dialog rather than on the screen; OK dismisses it and leads
        // back to login.
        plugin.waitUntil(() -> dialogTexts().contains("Your password is changed"));
        clickInDialog("OK");
        plugin.waitForText("Log In");
        // The old password is refused, and its error dialog must be dismissed by hand before the
        // next attempt.
        plugin.logIn("sokafor", "Albany#400");
        assertFalse(SynchronyPlugIn.getInstance().isLoggedIn());
        ShadowDialog.getLatestDialog().dismiss();
        plugin.logIn("sokafor", "Changed99");
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
    }

    @Test
    public void registrationRefusesABadCardNumberAStrangerARegisteredHolderAWrongCodeAndPasswordsThatDiffer() {
        plugin.open();
        plugin.click("Register");
        // A card number the rule refuses: no request, the field's error.
        fill("1234", "53703");
        plugin.click("Continue");
        assertTrue(plugin.texts().contains("Please enter your 16-digit card number."));
        // The card rule is checked locally: an inline error with no dialog shows that nothing
        // reached the stub.
        assertTrue(dialogTexts().isEmpty());
        // A card number that matches nobody: the stand-in's refusal.
        fill("6019 0000 1234 5678", "53703");
        plugin.click("Continue");
        plugin.waitUntil(() -> dialogTexts().contains(
                "We could not find an account with that card number and ZIP code or date of birth."));
        clickInDialog("OK");
        // The right card with another ZIP code is refused the same way.
        fill("6019 0000 7777 8888", "53704");
        plugin.click("Continue");
        plugin.waitUntil(() -> dialogTexts().contains(
                "We could not find an account with that card number and ZIP code or date of birth."));
        clickInDialog("OK");
        // A holder who already has an online account.
        fill("6019 0000 5555 6666", "43004");
        plugin.click("Continue");
        plugin.waitUntil(() -> dialogTexts().contains(
                "This account already has an online user ID. Log in, or look up your user ID."));
        clickInDialog("OK");
        fill("6019 0000 7777 8888", "53703");
        plugin.click("Continue");
        plugin.waitForText("Verify your identity");
        // A wrong security code.
        fill("999");
        plugin.click("Continue");
        plugin.waitUntil(() -> dialogTexts().contains("The security code does not match our records."));
        clickInDialog("OK");
        fill("321");
        plugin.click("Continue");
        plugin.waitForText("Create your login");
        // Re-entered password differs: Continue stays off, nothing is created.
        fill("nora.v", "Secret123", "Secret124", "nora@example.com");
        assertFalse(plugin.find(v -> v.getId() == R.id.registerButton).isEnabled());
        plugin.click("Continue");
        assertTrue(plugin.texts().contains("Create your login"));
        // The disabled button's click created no user record in the stub.
        assertNull(plugin.stub.data.find("users", "user_id", "nora.v"));
    }

    /** Types the values into the visible fields, in screen order. */
    private void fill(String... values) {
        // Value i goes into field i; fields beyond the values keep their earlier text, which is
        // why each retry refills every field it needs.
        for (int i = 0; i < values.length; i++) {
            plugin.fields().get(i).setText(values[i]);
        }
        // Idles so the form's reaction to the new text, such as a button's enabled state, is in
        // place before the next step reads it.
        plugin.idle();
    }

    /** Taps the login screen's link that shows this text. */
    private void tapLink(String text) {
        // The login links are spans inside the first DeepLinkTextView in the tree, not separate
        // views.
        DeepLinkTextView links = (DeepLinkTextView) plugin.find(v -> v instanceof DeepLinkTextView);
        Spanned spanned = (Spanned) links.getText();
        for (DeepLinkTextView.LinkSpan span : spanned.getSpans(0, spanned.length(), DeepLinkTextView.LinkSpan.class)) {
            // Each LinkSpan carries its link text; every matching span's onClick is called
            // directly, as a tap would.
            if (span.link.equals(text)) span.onClick(links);
        }
        plugin.idle();
    }

    /**
     * Returns an empty list when no dialog was created or the latest one is no longer showing, so
     * a dismissed dialog's text is never counted.
     */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts, null);
        return texts;
    }

    private void clickInDialog(String text) {
        List<View> found = new ArrayList<>();
        // collect is used here only for its visitor: found.add returns true, and the && chain adds
        // only TextViews whose text equals the wanted one; the text list passed in is thrown away.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>(), v ->
                v instanceof TextView && text.contentEquals(((TextView) v).getText()) && found.add(v));
        // Clicks the first match in tree order; with no match, get(0) on the empty list throws
        // IndexOutOfBoundsException and fails the test.
        found.get(0).performClick();
        plugin.idle();
    }

    /**
     * Walks the tree depth-first, passing each visible view to visit when one is given and
     * appending each visible TextView's text.
     */
    private static void collect(View view, List<String> texts, java.util.function.Predicate<View> visit) {
        // A view that is not VISIBLE hides its whole subtree, so returning here skips its
        // children, matching what a user sees.
        if (view.getVisibility() != View.VISIBLE) return;
        if (visit != null) visit.test(view);
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, visit);
            }
        }
    }
}
