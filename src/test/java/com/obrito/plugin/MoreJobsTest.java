/*
 * Drives the More menu's screens (alert thresholds, documents, contact and tutorials, profile
 * edits behind SSN and zip verification, paperless statements), a feedback survey, the
 * forced-upgrade and maintenance dialogs, and screen-view tracking. Most checks read the stub
 * server's JSON records through record, and the tests rely on those being the objects the server
 * itself updates, so they can be seeded before a screen loads and polled afterwards. withConfig
 * writes an edited copy of the server config to a temporary file and names it in the stub.config
 * property before building the harness; teardown clears that property so later tests start with
 * the default config. Some tests build the harness themselves and others leave it to openMoreMenu,
 * so it may be null at teardown.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The More menu's jobs (U11, U12, U13, U26, U28, U29) and analytics (X1), from the plug-in's start. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * Null until a test or openMoreMenu builds it.
     */
    private PluginHarness plugin;

    @After
    public void stop() {
        // Cleared even when no harness was built, so one test's config cannot reach the next.
        System.clearProperty("stub.config");
        if (plugin != null) plugin.stop();
    }

    /** Starts the stand-in with its config changed by the given edit. */
    private PluginHarness withConfig(java.util.function.Consumer<JsonObject> edit) throws Exception {
        // The stub.home property has to name the directory that holds the default config.json.
        Path home = Path.of(System.getProperty("stub.home"));
        JsonObject config = JsonParser.parseString(Files.readString(home.resolve("config.json"))).getAsJsonObject();
        edit.accept(config);
        Path file = Files.createTempFile("config", ".json");
        Files.writeString(file, config.toString());
        // The property is read when the harness is built, so it must be set before the constructor
        // call below.
        System.setProperty("stub.config", file.toString());
        return new PluginHarness();
    }

    private static JsonObject at(JsonObject root, String... path) {
        JsonObject node = root;
        // A missing key makes getAsJsonObject return null, so the next step throws
        // NullPointerException, or the result is null if it was the last key.
        for (String key : path) node = node.getAsJsonObject(key);
        return node;
    }


    // ---- the signed-in jobs ----

    /** Logs in as sokafor (customer c4, one account) and opens the More menu from account home. */
    private void openMoreMenu() throws Exception {
        // A default harness is built only when the test has not already made one.
        if (plugin == null) plugin = new PluginHarness();
        plugin.open();
        plugin.logIn("sokafor", "Albany#400");
        plugin.openMore();
        plugin.waitForText("Contact us");
    }

    /** Presses back (as the user does) until the text shows. */
    private void backTo(String text) {
        // The text is looked for before each press, with at most three presses; if it is still
        // missing, waitForText decides the failure.
        for (int i = 0; i < 3 && plugin.find(v -> v instanceof android.widget.TextView
                && text.contentEquals(((android.widget.TextView) v).getText())) == null; i++) {
            plugin.controller.get().onBackPressed();
            plugin.idle();
        }
        plugin.waitForText(text);
    }

    private JsonObject record(String list, String field, String value) {
        return plugin.stub.data.find(list, field, value);
    }

    private android.widget.CheckBox checkBoxAfter(String title) {
        android.view.View label = plugin.find(v -> v instanceof android.widget.TextView && title.contentEquals(((android.widget.TextView) v).getText()));
        // The label's parent row holds a checkboxLayout whose first child is the CheckBox.
        android.view.ViewGroup row = (android.view.ViewGroup) label.getParent();
        return (android.widget.CheckBox) ((android.view.ViewGroup) row.findViewById(R.id.checkboxLayout)).getChildAt(0);
    }

    private android.widget.EditText fieldAfter(String title) {
        android.view.View label = plugin.find(v -> v instanceof android.widget.TextView && title.contentEquals(((android.widget.TextView) v).getText()));
        // The second child of the label's parent is the SyfEditText wrapper, and the value is
        // typed into its inner EditText.
        android.view.View box = ((android.view.ViewGroup) label.getParent()).getChildAt(1);
        return (android.widget.EditText) ((com.obrito.plugin.widget.edittext.SyfEditText) box).getEditText();
    }

    @Test
    public void twoAlertThresholdsAreChangedAndReadBack() throws Exception {
        openMoreMenu();
        plugin.click("Alert settings");
        plugin.waitForText("Purchases over");
        checkBoxAfter("Purchase over an amount").performClick();
        fieldAfter("Purchases over").setText("750");
        checkBoxAfter("Balance over an amount").performClick();
        fieldAfter("Balance over").setText("2000");
        plugin.click("Save");
        // balance_over_cents is the last value saved, so its arrival is taken to mean the whole
        // save has reached the server.
        plugin.waitUntil(() -> record("alerts", "customer_id", "c4").has("balance_over_cents"));
        JsonObject alerts = record("alerts", "customer_id", "c4");
        // Dollars are stored as cents: 750 becomes 75000 and 2000 becomes 200000.
        assertEquals(75000, alerts.get("purchase_over_cents").getAsInt());
        assertEquals(200000, alerts.get("balance_over_cents").getAsInt());

        backTo("Alert settings");
        plugin.click("Alert settings");
        plugin.waitForText("Purchases over");
        // Read back, the values are formatted with a dollar sign and grouping, so 2000 shows as
        // "$2,000".
        assertEquals("$750", fieldAfter("Purchases over").getText().toString());
        assertEquals("$2,000", fieldAfter("Balance over").getText().toString());
        assertTrue(checkBoxAfter("Balance over an amount").isChecked());
    }

    @Test
    public void aCheckedAlertNeedsAnAmountAboveZero() throws Exception {
        openMoreMenu();
        plugin.click("Alert settings");
        plugin.waitForText("Balance over");
        checkBoxAfter("Balance over an amount").performClick();
        plugin.click("Save");
        // A checked alert with no amount is refused when Save is pressed.
        assertTrue(plugin.texts().toString(), plugin.texts().contains("Amount must be greater than $0"));
        fieldAfter("Balance over").setText("");
        // Clearing the field does not leave it empty: it shows "$0", which is still refused.
        assertEquals("$0", fieldAfter("Balance over").getText().toString());
        plugin.click("Save");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("Amount must be greater than $0"));
        // Neither refused save reached the server.
        assertTrue(!record("alerts", "customer_id", "c4").has("balance_over_cents"));
    }

    @Test
    public void documentsContactAndTutorialsOpenFromTheMenu() throws Exception {
        openMoreMenu();
        // The expected document URLs are built from the stub server's port and its assets path.
        String assets = "https://localhost:" + plugin.stub.port() + "/assets/1001/";
        String[][] documents = {{"Terms and conditions", "terms_and_conditions"}, {"Privacy policy", "privacy_policy"},
                {"Accessibility", "accessibility_statement"}};
        for (String[] document : documents) {
            plugin.click(document[0]);
            assertEquals(assets + document[1], loadedUrl());
            // fetch downloads the same URL from the stub server, confirming it serves an HTML page
            // with a heading and not just a matching address.
            assertTrue(fetch(loadedUrl()).contains("<h1>"));
            // Returns to the menu before the next document.
            backTo("Contact us");
        }
        plugin.click("Contact us");
        plugin.waitForText("1-800-555-0100");
        backTo("Tutorials");
        plugin.click("Tutorials");
        plugin.waitForText("Freeze your card");
        plugin.click("Continue");
        plugin.waitForText("Done");
    }

    private android.widget.EditText edit(int id) {
        // The view with this id is the SyfEditText wrapper; its inner EditText is the one that
        // takes text.
        return ((com.obrito.plugin.widget.edittext.SyfEditText) plugin.find(v -> v.getId() == id)).getEditText();
    }

    private void tap(int id) {
        plugin.find(v -> v.getId() == id).performClick();
        // Runs the work the click queued before the caller looks at the screen.
        plugin.idle();
    }

    /** Taps a profile section's edit link and passes the SSN and zip verification. */
    private void editAfterVerifying(int editLink, String ssnLastFour, String zip) {
        tap(editLink);
        // The verification form shows asynchronously after the edit link is tapped.
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.ssnInput) != null);
        edit(R.id.ssnInput).setText(ssnLastFour);
        edit(R.id.zipCodeInput).setText(zip);
        plugin.click("Continue");
    }

    @Test
    public void addressAndIncomeAreChangedAfterVerification() throws Exception {
        openMoreMenu();
        plugin.click("Profile");
        plugin.waitForText("Sam Okafor");
        // The SSN's last four digits and the customer's current zip pass the verification.
        editAfterVerifying(R.id.addressEditViewProfile, "7305", "12207");
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.etStreetAddress) != null);
        edit(R.id.etStreetAddress).setText("9 Elm Street");
        edit(R.id.etZipCode).setText("12210");
        tap(R.id.btnSave);
        JsonObject customer = record("customers", "id", "c4");
        // customer is fetched once and then polled, which only works because record returns the
        // server's own object, which the save updates.
        plugin.waitUntil(() -> "9 Elm Street".equals(customer.get("address1").getAsString()));
        assertEquals("12210", customer.get("zip_code").getAsString());

        backTo("Sam Okafor");
        // The masks seen here keep the street's first four characters, turn later letters into
        // asterisks while keeping spaces, and show only the zip's last two digits.
        plugin.waitForText("9 El* ******");
        plugin.waitForText("***10");
        // Verification now has to be given the new zip, since the address save changed it on the
        // server.
        editAfterVerifying(R.id.incomeEditViewProfile, "7305", "12210");
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.etAnnualNetIncome) != null);
        edit(R.id.etAnnualNetIncome).setText("65000");
        tap(R.id.btnSave);
        plugin.waitUntil(() -> customer.has("annual_net_income"));
        // 65000 dollars are stored as 6500000 cents.
        assertEquals(6500000, customer.get("annual_net_income").getAsInt());
        backTo("Sam Okafor");
        // Income shows fully masked on the profile.
        plugin.waitForText("$**,***");
    }

    @Test
    public void theStoredIncomeTypedAgainLeavesSaveOff() throws Exception {
        openMoreMenu();
        // The stored income is seeded straight into the server record, 1200000 cents or $12,000,
        // before the profile loads it.
        record("customers", "id", "c4").addProperty("annual_net_income", 1200000);
        plugin.click("Profile");
        plugin.waitForText("Sam Okafor");
        editAfterVerifying(R.id.incomeEditViewProfile, "7305", "12207");
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.etAnnualNetIncome) != null);
        edit(R.id.etAnnualNetIncome).setText("12000");
        // Typing the stored amount again counts as no change, so Save stays disabled; a different
        // amount enables it.
        assertFalse(plugin.find(v -> v.getId() == R.id.btnSave).isEnabled());
        edit(R.id.etAnnualNetIncome).setText("13000");
        assertTrue(plugin.find(v -> v.getId() == R.id.btnSave).isEnabled());
    }

    @Test
    public void profileEditsRefuseAWrongVerificationAndABadZip() throws Exception {
        openMoreMenu();
        plugin.click("Profile");
        plugin.waitForText("Sam Okafor");
        editAfterVerifying(R.id.addressEditViewProfile, "1111", "12207");
        // A wrong SSN brings a mismatch dialog; once it is dismissed, the same form is filled
        // again with the right digits.
        plugin.waitUntil(() -> dialogTexts().contains("The information you entered does not match our records."));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        edit(R.id.ssnInput).setText("7305");
        plugin.click("Continue");
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.etZipCode) != null);
        edit(R.id.etZipCode).setText("43A1");
        // A zip containing a letter keeps Save disabled, and the server record keeps its old zip.
        assertTrue(!plugin.find(v -> v.getId() == R.id.btnSave).isEnabled());
        assertEquals("12207", record("customers", "id", "c4").get("zip_code").getAsString());
    }

    @Test
    public void paperlessIsSwitchedOn() throws Exception {
        plugin = new PluginHarness();
        // Seeded to PAPER before the plug-in opens, so home offers the paperless button.
        JsonObject account = record("creditAccounts", "id", "RC-9034");
        account.addProperty("statementEnrollment", "PAPER");
        plugin.open();
        plugin.logIn("sokafor", "Albany#400");
        plugin.click("Go paperless");
        plugin.waitForText("I agree to receive my statements online");
        plugin.click("Paperless statements");
        plugin.click("I agree to receive my statements online");
        plugin.click("Submit");
        // The submission switches the server record to ELECTRONIC.
        plugin.waitUntil(() -> "ELECTRONIC".equals(account.get("statementEnrollment").getAsString()));
        plugin.waitForText("You're all set");
        plugin.click("Close");
        // Home no longer offers paperless.
        plugin.waitForText("Hi, Sam");
        // Polled, because home refreshes after the change before the button disappears.
        plugin.waitUntil(() -> !plugin.texts().contains("Go paperless"));
    }

    /** U11: an account with e-statements switches back to paper from the More menu. */
    @Test
    public void paperlessIsSwitchedOff() throws Exception {
        plugin = new PluginHarness();
        JsonObject account = record("creditAccounts", "id", "RC-4417");
        account.addProperty("statementEnrollment", "ELECTRONIC");
        plugin.open();
        plugin.logIn("privera", "Harbor#12");
        plugin.waitForText("Example Store Credit Card ending in 4417");
        // The menu offers statement delivery once the account's statements have loaded.
        plugin.waitUntil(() -> PlugInManager.getInstance().getWebViewHandler().isEStatementsAvailable());
        plugin.openMore();
        plugin.click("Paperless statements");
        plugin.waitForText("Paper statements");
        plugin.click("Paper statements");
        plugin.click("Submit");
        plugin.waitUntil(() -> "PAPER".equals(account.get("statementEnrollment").getAsString()));
        // One confirmation for either choice: it does not say paperless when paper was chosen.
        plugin.waitForText("Statement delivery for your Example Store Card (x4417) has been changed.");
    }

    // ---- U26 ----

    @Test
    public void aSurveyIsAnsweredToItsEnd() throws Exception {
        // Replaces the feedbackOptions constant with a list of three strings before the harness
        // starts; with it, the login is followed by the survey prompt.
        plugin = withConfig(config -> {
            com.google.gson.JsonArray options = new com.google.gson.JsonArray();
            options.add("100");
            options.add("1");
            options.add("3");
            config.getAsJsonObject("constants").add("feedbackOptions", options);
        });
        plugin.open();
        plugin.logIn("sokafor", "Albany#400");
        plugin.waitUntil(() -> dialogTexts().contains("How are we doing?"));
        // The prompt is a dialog in its own window, so its text is searched from the dialog's
        // decor view.
        clickInDialog("Give feedback");
        plugin.waitForText("9");
        plugin.click("9");
        plugin.fields().get(0).setText("Easy to use");
        plugin.click("Continue");
        plugin.waitForText("How satisfied are you with the app overall?");
        plugin.click("4");
        plugin.click("Continue");
        plugin.waitForText("Thank you for your feedback");
        JsonObject session = plugin.stub.data.list("survey_sessions").get(0).getAsJsonObject();
        assertEquals("COMPLETED", session.get("status").getAsString());
        // Three answers are stored: the first rating, the comment and the overall rating.
        assertEquals(3, session.getAsJsonArray("answers").size());
        assertTrue(session.getAsJsonArray("answers").toString().contains("Easy to use"));
        plugin.click("Done");
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.btnMakePayment) != null);
        // Done returns to home, and the activity is not finishing.
        assertFalse(plugin.controller.get().isFinishing());
    }

    private void clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View view = findText(dialog.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (android.view.View) view.getParent();
        view.performClick();
        plugin.idle();
    }

    private static android.view.View findText(android.view.View view, String text) {
        // Depth-first search that returns the first match, or null when none is found.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- U29 ----

    @Test
    public void anOldVersionGetsTheUpgradeDialog() throws Exception {
        plugin = withConfig(config -> {
            // Turns on the forced-upgrade feature and sets the minimum supported version and
            // effective date that the test expects to mark the running app as outdated.
            config.getAsJsonObject("features").addProperty("forcedUpgradeAndroid", true);
            JsonObject android = at(config, "constants", "forcedUpgrade", "android");
            android.addProperty("minimumSupportedVersion", "9.0.0");
            android.addProperty("effectiveForcedUpgradeDate", "2020-01-01T00:00:00+0000");
        });
        plugin.open();
        plugin.idle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Update required"));
        assertTrue(dialogTexts().contains("Update now"));
        clickInDialog("Update now");
        // Update now starts an activity whose data string is the app's store page.
        android.content.Intent store = org.robolectric.Shadows.shadowOf(plugin.controller.get()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.obrito.example", store.getDataString());
    }

    @Test
    public void maintenanceModeShowsItsScreen() throws Exception {
        // Only the maintenance flag changes; the dialog shows right after open, before any login.
        plugin = withConfig(config -> config.getAsJsonObject("features").addProperty("maintenanceMode", true));
        plugin.open();
        plugin.idle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("We'll be back soon"));
        assertTrue(dialogTexts().contains("Got it"));
    }

    private java.util.List<String> dialogTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(android.view.View view, java.util.List<String> texts) {
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        // Unlike the login tests' version, this one also collects EditText contents, since
        // EditText is a TextView.
        if (view instanceof android.widget.TextView) texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private String loadedUrl() {
        WebView web = (WebView) plugin.find(v -> v instanceof WebView);
        // The Robolectric shadow records the last URL passed to the first WebView found.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String fetch(String url) throws Exception {
        // Opens a stream to the URL and decodes the whole body as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- X1 ----

    @Test
    public void screenViewsReachTheStandIn() throws Exception {
        plugin = new PluginHarness();
        plugin.open();
        plugin.waitUntil(() -> {
            for (JsonElement event : plugin.stub.data.list("tracking_events")) {
                // Events with no cd field are compared against an empty string and never match;
                // the poll ends once a "login" screen view has been recorded on the server.
                if ("login".equals(((JsonObject) event).has("cd") ? event.getAsJsonObject().get("cd").getAsString() : "")) return true;
            }
            return false;
        });
    }
}
