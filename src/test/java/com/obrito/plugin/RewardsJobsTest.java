/*
 * End-to-end tests of the rewards, shop-with-points, offers and partner-data screens against the
 * stub server, plus the host-facing fetchRewards, fetchOffers and partner callback. Most tests
 * first write a copy of the stub's config with the chosen rewards flags, point the stub.config
 * property at it and build the harness. They then log in, navigate by view id or text, and check
 * both the screens and the stub's rewards record. Methods run in name order, so
 * a0HostCallsBeforeInitializeFail runs first. @After clears the config property and the partner
 * callback because both outlive a single test.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrito.plugin.model.JwtEncodeResponse;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.Store;
import com.obrito.plugin.widget.BarcodeImageView;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** U22, H6, H7 and H11: rewards screens, offers, the host's rewards/offers calls, partner data. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RewardsJobsTest {

    private PluginHarness plugin;

    @After
    public void stopServer() {
        // The property set by start is process-wide and must not carry over into later tests.
        System.clearProperty("stub.config");
        // With a callback set, a login ends in the partner JWT instead of account home, so it is
        // removed after every test.
        SynchronyPlugIn.getInstance().setPartnerDataCallback(null, true);
        // plugin is null when a test failed before start or newHarness assigned it.
        if (plugin != null) plugin.stop();
    }

    /**
     * Starts the stand-in with its config, the rewards flags set as given: certificate rewards
     * (rewards only) or shop with points (shopPoints only).
     */
    private void start(boolean rewards, boolean shopPoints) throws Exception {
        // stub.home must be set for the test JVM; otherwise Path.of receives null and throws.
        Path home = Path.of(System.getProperty("stub.home"));
        JsonObject config = JsonParser.parseString(Files.readString(home.resolve("config.json"))).getAsJsonObject();
        JsonObject features = config.getAsJsonObject("features");
        features.addProperty("rewards", rewards);
        features.addProperty("shopPoints", shopPoints);
        // cashBackRewards is forced off in every variant, so only the two given flags vary between
        // tests.
        features.addProperty("cashBackRewards", false);
        // The changed config goes to a temp file, which leaves config.json under stub.home
        // untouched for the other tests.
        Path variant = Files.createTempFile("rewards-config", ".json");
        Files.writeString(variant, config.toString());
        // Set before the harness is constructed, so the new stub server is built with this
        // variant.
        System.setProperty("stub.config", variant.toString());
        plugin = new PluginHarness();
    }

    /** Opens the plug-in and logs in as the user with rewards; account home shows. */
    private void logIn() {
        plugin.open();
        // The plug-in is process-wide: drop what earlier tests left, a route waiting for a login
        // (a push) and the loading count.
        PlugInManager.getInstance().getNavigator().takePendingNavigation();
        PlugInManager.getInstance().getActiveView().dismissProgress();
        plugin.logIn("sokafor", "Albany#400");
        // Login completes later; the wait ends once an AccountHomeView is in the tree.
        plugin.waitUntil(() -> plugin.find(v -> v instanceof AccountHomeView) != null);
    }

    private JsonObject rewardsRecord() {
        // The stub's live rewards row for the test account: tests read it to see server-side
        // effects and write to it to simulate changes made elsewhere.
        return plugin.stub.data.find("rewards", "account_id", "RC-9034");
    }

    /** Clicks the view with this id once the loading indicator is gone, as a user would. */
    private void clickId(int id) {
        View view = plugin.find(v -> v.getId() == id);
        // The failure message lists the on-screen texts, so a missing view shows which screen was
        // up.
        assertNotNull("no view " + id + " in " + plugin.texts(), view);
        view.performClick();
        plugin.idle();
    }

    /** A user can scroll the button with this text into the window and sees all of it there. */
    private void assertShownInWindow(String text) {
        View button = plugin.find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        // Asks the parents to bring the button's full bounds on screen at once (true), as a user's
        // scroll would; the visible rect must then be as tall as the button, so a clipped button
        // fails.
        button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
        plugin.idle();
        Rect shown = new Rect();
        assertTrue(text + " is " + button.getHeight() + " px high, outside the window",
                button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight());
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so its showing state is checked too.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What a host callback received: the result, or the failure. */
    static final class Received implements SynchronyPlugIn.RewardsCallback, SynchronyPlugIn.OffersCallback {
        /**
         * The rewards onSuccess adds one entry, while the offers one adds two, the offer list and
         * then the store map, which is why tests read index 0 and 1.
         */
        final List<Object> results = new ArrayList<>();
        Exception failure;

        @Override public void onSuccess(Rewards rewards) { results.add(rewards); }
        @Override public void onSuccess(List<Offer> offers, Map<Long, Store> stores) { results.add(offers); results.add(stores); }
        @Override public void onFailure(Exception exception) { failure = exception; }
        /**
         * True once either callback has fired, for use with waitUntil.
         */
        boolean done() { return failure != null || !results.isEmpty(); }
    }

    // ---- U22 rewards ----

    @Test
    public void certificateRewardsShowTheBalanceAndRedeemWithABarcode() throws Exception {
        start(true, false);
        logIn();
        // Home's rewards card shows the balance as the rewards screen does.
        plugin.waitForText("$25.00");
        clickId(R.id.rewardsCard);
        plugin.waitForText("$25.00");
        // The test waits for the redemption button to be in the tree, because clickId asserts that
        // it exists.
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.redemptionCTA) != null);
        clickId(R.id.redemptionCTA);
        plugin.waitForText("RC20270331001");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("$10"));
        // The redeemable certificate is also shown as a barcode image that has a drawable, not
        // only as its number.
        BarcodeImageView barcode = (BarcodeImageView) plugin.find(v -> v instanceof BarcodeImageView);
        assertNotNull("barcode shown", barcode);
        assertNotNull(barcode.getDrawable());
    }

    @Test
    public void historyListsThePastCertificates() throws Exception {
        start(true, false);
        logIn();
        clickId(R.id.rewardsCard);
        plugin.waitForText("$25.00");
        clickId(R.id.pastRewardsButton);
        plugin.waitForText("Certificate #RC20261031002");
        List<String> texts = plugin.texts();
        assertTrue(texts.toString(), texts.contains("Status: Redeemed"));
        assertTrue(texts.toString(), texts.contains("Certificate #RC20260630003"));
        assertTrue(texts.toString(), texts.contains("Status: Expired"));
        // The certificate that is still redeemable is not listed among the past ones.
        assertTrue(texts.toString(), !texts.contains("Certificate #RC20270331001"));
    }

    /** In a window taller than the screens' content, which then stretch to fill it. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void statementCreditLowersTheBalance() throws Exception {
        start(false, true);
        logIn();
        clickId(R.id.swpCard);
        plugin.waitForText("$25.00");
        // Typing 25 redeems the whole $25.00 balance, which the record later confirms when
        // balance_cents drops to 0.
        plugin.fields().get(0).setText("25");
        plugin.click("Redeem as statement credit");
        plugin.waitForText("Statement credit");
        assertShownInWindow("Confirm");
        clickId(R.id.primaryButton);
        plugin.waitUntil(() -> rewardsRecord().get("balance_cents").getAsInt() == 0);
        plugin.waitUntil(() -> plugin.find(v -> v instanceof RedeemRewardsView) != null);
        assertTrue(plugin.texts().toString(), plugin.texts().contains("$25.00"));
        // 4000 is the 1500 already redeemed, as the refusal test reads it, plus the 2500 just
        // redeemed.
        assertEquals(4000, rewardsRecord().get("prev_redeemed_cents").getAsInt());

        // Done leads back to account home, whose shop points card shows the lowered balance.
        clickId(R.id.primaryButton);
        plugin.waitUntil(() -> plugin.find(v -> v instanceof AccountHomeView) != null);
        // Back on home, the shop points card shows the lowered balance of $0.00.
        plugin.waitForText("$0.00");
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void autoRedeemEnrolsThenUnenrols() throws Exception {
        start(false, true);
        logIn();
        clickId(R.id.swpCard);
        plugin.waitForText("Automatic redemption is off");
        plugin.click("Enroll in automatic redemption");
        plugin.waitForText("Redeem your rewards automatically");
        assertShownInWindow("Enroll");
        clickId(R.id.primaryButton);
        // Enrolment ends on a screen holding an ExpandableInfoView, and the record's auto_redeem
        // flag confirms the change on the server.
        plugin.waitUntil(() -> plugin.find(v -> v instanceof ExpandableInfoView) != null);
        assertTrue(rewardsRecord().get("auto_redeem").getAsBoolean());

        clickId(R.id.primaryButton);
        plugin.waitForText("Automatic redemption is on");
        plugin.click("Stop automatic redemption");
        plugin.waitForText("Stop automatic redemption?");
        clickId(R.id.primaryButton);
        // Unenrolment ends on a sheet view, and the record's flag is back to false.
        plugin.waitUntil(() -> plugin.find(v -> v instanceof SypiSheetView) != null);
        assertTrue(!rewardsRecord().get("auto_redeem").getAsBoolean());
    }

    /**
     * Redeeming more than the balance is refused: on the rewards screen before any request, and
     * by the server when the balance was lowered elsewhere meanwhile (its message shown).
     */
    @Test
    public void redeemingMoreThanTheBalanceIsRefused() throws Exception {
        start(false, true);
        logIn();
        clickId(R.id.swpCard);
        plugin.waitForText("$25.00");
        // 30.00 exceeds the 25.00 balance, so the screen refuses it with its own message before
        // any request.
        plugin.fields().get(0).setText("30.00");
        plugin.click("Redeem as statement credit");
        plugin.waitForText("Enter an amount greater than $0.00 and no more than your rewards balance.");

        plugin.fields().get(0).setText("25");
        plugin.click("Redeem as statement credit");
        plugin.waitForText("Statement credit");
        // Lowers the stub's balance to 1000 cents after the confirmation screen appears, so the
        // screen still allows 2500 and only the server can refuse.
        rewardsRecord().addProperty("balance_cents", 1000);
        clickId(R.id.primaryButton);
        plugin.waitUntil(() -> shownDialog() != null);
        TextView message = shownDialog().findViewById(android.R.id.message);
        assertEquals("The amount is more than your available rewards balance.", message.getText().toString());
        // Neither the balance nor the redeemed total changed, so the refused request had no effect
        // on the record.
        assertEquals(1000, rewardsRecord().get("balance_cents").getAsInt());
        assertEquals(1500, rewardsRecord().get("prev_redeemed_cents").getAsInt());
    }

    // ---- H6 offers ----

    @Test
    public void anOfferShowsItsPerkCodeAsABarcode() throws Exception {
        start(true, false);
        logIn();
        // The offer's title appears on account home; its details, and then its perk-code barcode,
        // open from it.
        plugin.waitForText("$20 off a $100 purchase");
        plugin.click("$20 off a $100 purchase");
        plugin.waitForText("Save $20 when you spend $100 or more.");
        clickId(R.id.ivOffer);
        plugin.waitForText("SAVE20-00000001");
        BarcodeImageView barcode = (BarcodeImageView) plugin.find(v -> v instanceof BarcodeImageView);
        assertNotNull(((ImageView) barcode).getDrawable());
    }

    // ---- H6, H7 host calls ----

    /**
     * The plug-in is a process-wide singleton that an earlier test may have initialized, so its
     * config is made unready for these calls and set back after them.
     */
    @Test
    public void a0HostCallsBeforeInitializeFail() {
        plugin = newHarness();
        // ready belongs to the session manager's config; setting it to false makes the plug-in
        // behave as uninitialized for the calls below.
        ConfigModel config = PlugInManager.getInstance().getSessionManager();
        boolean ready = config.ready;
        config.ready = false;
        try {
            Received rewards = new Received();
            SynchronyPlugIn.getInstance().fetchRewards(rewards, false);
            // fetchRewards fails before returning: the failure is read at once, with no wait.
            assertEquals("You must initialize the Synchrony Plugin first", rewards.failure.getMessage());

            Received offers = new Received();
            SynchronyPlugIn.getInstance().fetchOffers(offers, true);
            // The offers failure is awaited, so it may arrive later, and no results may come
            // alongside it.
            plugin.waitUntil(offers::done);
            assertNotNull(offers.failure);
            assertTrue(offers.results.isEmpty());
        } finally {
            // Restored in finally, so a failed assertion does not leave the shared config unready
            // for later tests.
            config.ready = ready;
        }
    }

    @Test
    public void hostFetchesRewardsAndOffers() throws Exception {
        start(true, false);
        logIn();
        Received rewards = new Received();
        SynchronyPlugIn.getInstance().fetchRewards(rewards, true);
        plugin.waitUntil(rewards::done);
        // The balance comes in cents: 2500 is the $25.00 the screens show, with one certificate
        // redeemable.
        assertEquals(2500, ((Rewards) rewards.results.get(0)).getCurrentBalance());
        assertEquals(1, ((Rewards) rewards.results.get(0)).getRedeemableCertificates().size());

        Received offers = new Received();
        SynchronyPlugIn.getInstance().fetchOffers(offers, true);
        plugin.waitUntil(offers::done);
        assertEquals(2, ((List<?>) offers.results.get(0)).size());
        // Stores are keyed by Long, so the lookup uses 212L; a plain 212 would box to an Integer
        // and match no key.
        assertEquals("Example Store #212", ((Store) ((Map<?, ?>) offers.results.get(1)).get(212L)).getName());
    }

    // ---- H11 partner data ----

    @Test
    public void partnerDataCallbackGetsASignedJwt() throws Exception {
        plugin = newHarness();
        List<JwtEncodeResponse> received = new ArrayList<>();
        // The callback keeps every delivery, so a repeated delivery would show up as a size above
        // one.
        SynchronyPlugIn.PartnerDataCallback callback = received::add;
        SynchronyPlugIn.getInstance().setPartnerDataCallback(callback, true);
        plugin.open();
        // The login ends in the partner's JWT, not in account home.
        plugin.fields().get(0).setText("sokafor");
        plugin.fields().get(1).setText("Albany#400");
        clickId(R.id.btnLogin);
        plugin.waitUntil(() -> !received.isEmpty());
        // Delivered once: the login screen stays, and does not log in again.
        for (int i = 0; i < 10; i++) plugin.idle();
        assertEquals(1, received.size());
        assertNotNull(plugin.find(v -> v.getId() == R.id.btnLogin));
        // A JWT is header.payload.signature, each part base64url; the decoded payload's sub claim
        // must carry the partner id.
        String[] jwt = received.get(0).jwt.split("\\.");
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("1001", received.get(0).partnerId);
        assertEquals("1001", claims.get("sub").getAsString());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("example-client-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The signature is recomputed as HMAC-SHA256 over header.payload with the client key,
        // base64url without padding, and must equal the third part.
        assertEquals(jwt[2], Base64.getUrlEncoder().withoutPadding().encodeToString(
                mac.doFinal((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Wraps the constructor's checked exception in an AssertionError, so callers need no throws
     * clause.
     */
    private static PluginHarness newHarness() {
        try {
            return new PluginHarness();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
