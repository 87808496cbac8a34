/*
 * Covers the login paths: one or several accounts, field validation and a wrong password, the OTP
 * step-up, log out, persistent login, the inactivity timer and biometric opt-in. Results are read
 * from the UI (visible texts and the latest dialog) and from the stub server's records, such as
 * its sessions list. idleFor fakes inactivity by moving the SessionTimer's last interaction time
 * into the past under the timer's lock, so no real time passes. dialogTexts gathers the visible,
 * non-editable texts of the latest dialog, and only while that dialog is showing.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.MobileRpc;

/** U1, U27 and H3: log in, account selection, OTP step-up, persistent login, log out, time out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Rebuilt before every test by startServer and stopped after it.
     */
    private PluginHarness plugin;

    @Before
    public void startServer() throws Exception {
        plugin = new PluginHarness();
    }

    @After
    public void stopServer() {
        plugin.stop();
    }

    @Test
    public void aOneAccountUserLogsInToAccountHome() {
        plugin.open();
        plugin.logIn("sokafor", "Albany#400");
        // Logged in as soon as logIn returns, before the home texts have loaded.
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
        plugin.waitForText("Example Outdoors Card ending in 9034");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("Hi, Sam"));
    }

    @Test
    public void aSeveralAccountUserChoosesAnAccountAndVerifiesOneRegisteredThroughAnother() {
        plugin.open();
        plugin.logIn("lpark", "Garden#31");
        assertTrue(plugin.texts().toString(), plugin.texts().contains("Example Garden Card (x3101)"));
        // The choice is sent once.
        java.util.Map<String, MobileRpc.Handler> handlers = ReflectionHelpers.getField(plugin.stub.rpc, "handlers");
        MobileRpc.Handler select = handlers.get("multi_account_select");
        List<String> selects = new ArrayList<>();
        plugin.stub.rpc.register("multi_account_select", call -> {
            selects.add(call.param("cipher.guid"));
            return select.handle(call);
        });
        plugin.click("Example Travel Card (x3102)");
        // This card was registered through another account, so its holder's SSN digits are asked
        // for before the account opens.
        plugin.fields().get(0).setText("3391");
        plugin.click("Continue");
        plugin.waitForText("Example Travel Card ending in 3102");
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
        // Exactly one selection call: the verification step must not send the choice again.
        assertEquals(1, selects.size());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCallAndAWrongPasswordShowsTheServersMessage() {
        plugin.open();
        plugin.fields().get(0).setText("sokafor");
        // The login button is clicked directly rather than through logIn because the password is
        // left empty on purpose.
        plugin.find(v -> v.getId() == R.id.btnLogin).performClick();
        plugin.idle();
        // No session record on the server shows that validation stopped the login before any call
        // was made.
        assertEquals(0, plugin.stub.data.list("sessions").size());
        assertEquals("Enter your password.", String.valueOf(plugin.fields().get(1).getError()));
        // The empty password is reported on the field itself, and no dialog appears.
        assertTrue(dialogTexts().isEmpty());

        plugin.logIn("sokafor", "wrong-password");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("The User ID or Password you entered is incorrect."));
        assertFalse(SynchronyPlugIn.getInstance().isLoggedIn());
    }

    @Test
    public void theOtpUserGetsThroughWithTheRightCodeOnly() {
        plugin.open();
        plugin.logIn("otpuser", "Verify#77");
        // Chooses the phone and the text-message delivery before asking for the code.
        plugin.click("(***) ***-0122");
        plugin.click("Text message");
        plugin.click("Send Code");
        plugin.waitForText("Enter the passcode sent to (***) ***-0122.");
        // The toolbar title confirms the step-up screen is showing.
        assertEquals("Verify your identity", ((TextView) plugin.find(v -> v.getId() == R.id.sypi_toolbar_title)).getText().toString());
        plugin.fields().get(0).setText("111111");
        plugin.click("Verify");
        // A wrong code leaves the user logged out, and the same field can take the right code
        // next.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("The code you entered is incorrect."));
        assertFalse(SynchronyPlugIn.getInstance().isLoggedIn());
        plugin.fields().get(0).setText("482913");
        plugin.click("Verify");
        plugin.waitForText("Example Outdoors Card ending in 9034");
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
    }

    @Test
    public void logOutEndsTheSessionOnBothSidesAndReturnsToLogin() {
        plugin.open();
        // A new harness starts with no record of any earlier login.
        assertFalse(SynchronyPlugIn.getInstance().userHasLoggedInBefore());
        plugin.logIn("sokafor", "Albany#400");
        assertTrue(SynchronyPlugIn.getInstance().userHasLoggedInBefore());
        // The login opened exactly one session on the server.
        assertEquals(1, plugin.stub.data.list("sessions").size());

        SynchronyPlugIn.getInstance().logOut();
        // Both the return to the login screen and the server's session removal happen
        // asynchronously, so each is polled.
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.btnLogin) != null);
        assertFalse(SynchronyPlugIn.getInstance().isLoggedIn());
        plugin.waitUntil(() -> plugin.stub.data.list("sessions").isEmpty());
    }

    @Test
    public void aUserLoggedOutInTheMoreMenuLogsInAgainWithThePasswordAlone() {
        plugin.open();
        plugin.logIn("sokafor", "Albany#400");
        plugin.waitForText("Example Outdoors Card ending in 9034");
        // Lets queued home work finish before the toolbar menu is used.
        plugin.idle();
        plugin.openMore();
        plugin.click("Log out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.btnLogin) != null);
        // The login screen keeps the user ID on display, so the only field left to fill, index 0,
        // is the password.
        assertTrue(plugin.texts().toString(), plugin.texts().contains("sokafor"));

        plugin.fields().get(0).setText("Albany#400");
        plugin.find(v -> v.getId() == R.id.btnLogin).performClick();
        plugin.waitForText("Example Outdoors Card ending in 9034");
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
    }

    @Test
    public void inactivityWarnsThirtySecondsBeforeItLogsOut() {
        plugin.open();
        plugin.logIn("sokafor", "Albany#400");
        SessionTimer timer = PlugInManager.getInstance().getLoginHandler();
        // 14 minutes 31 seconds is 871 seconds, one second past the warning point of a 15-minute
        // timeout that warns 30 seconds early (900 minus 30 is 870).
        idleFor(timer, TimeUnit.SECONDS.toMillis(14 * 60 + 31));
        String warning = "For your security, you will be logged out in 30 seconds because of inactivity.";
        plugin.waitUntil(() -> dialogTexts().contains(warning));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        plugin.idle();
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());

        // Unanswered, the warning goes with the log-out.
        idleFor(timer, TimeUnit.SECONDS.toMillis(14 * 60 + 31));
        plugin.waitUntil(() -> dialogTexts().contains(warning));
        // Moving the last interaction 15 minutes and 1 second into the past takes the idle time
        // beyond the timeout.
        idleFor(timer, TimeUnit.MINUTES.toMillis(15) + 1000);
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.btnLogin) != null);
        plugin.idle();
        assertFalse(SynchronyPlugIn.getInstance().isLoggedIn());
        // No dialog is left showing: the unanswered warning closed along with the log-out.
        assertTrue(dialogTexts().toString(), dialogTexts().isEmpty());
    }

    @Test
    public void anOptedInUserLogsInWithBiometrics() {
        answerTheBiometricOfferOfALogin(AlertDialog.BUTTON_POSITIVE);
        plugin.idle();
        // Completes the enrollment prompt; the opt-in only counts as confirmed after this
        // succeeds.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        plugin.waitForText("Example Outdoors Card ending in 9034");
        assertTrue(BiometricPrefs.isOptinConfirmed());

        // Back at the login screen the biometric button opens the fingerprint prompt, which logs in.
        plugin.idle();
        // A log-out from the host keeps the biometric opt-in, so the login screen shows the
        // biometric button.
        SynchronyPlugIn.getInstance().logOut();
        plugin.waitUntil(() -> plugin.find(v -> v.getId() == R.id.btnBiometricLogin) != null);
        plugin.find(v -> v.getId() == R.id.btnBiometricLogin).performClick();
        plugin.idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        plugin.idle();
        plugin.waitForText("Example Outdoors Card ending in 9034");
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
    }

    @Test
    public void turningBiometricsOffInTheMoreMenuEndsTheOptIn() {
        answerTheBiometricOfferOfALogin(AlertDialog.BUTTON_POSITIVE);
        plugin.idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        plugin.waitForText("Example Outdoors Card ending in 9034");
        plugin.idle();
        plugin.openMore();
        plugin.click("Biometric login");
        SwitchCompat optin = (SwitchCompat) plugin.find(v -> v.getId() == R.id.swBiometricOptin);
        assertTrue(optin.isChecked());
        // Turning the switch off must clear the confirmed opt-in in the stored preferences.
        optin.performClick();
        plugin.idle();
        assertFalse(BiometricPrefs.isOptinConfirmed());
    }

    @Test
    public void turningPersistentLoginOffInLoginSettingsMeansTheNextStartAsksForThePassword() {
        plugin.open();
        plugin.logIn("sokafor", "Albany#400");
        plugin.waitForText("Example Outdoors Card ending in 9034");
        plugin.idle();
        plugin.openMore();
        plugin.click("Login settings");
        plugin.waitForText("Keep me logged in");
        assertEquals("Login settings", ((TextView) plugin.find(v -> v.getId() == R.id.sypi_toolbar_title)).getText().toString());
        SwitchCompat toggle = (SwitchCompat) plugin.find(v -> v.getId() == R.id.syfSwitch);
        assertTrue(toggle.isChecked());
        // The switch is marked pressed before the click, as a real touch would leave it.
        toggle.setPressed(true);
        toggle.performClick();
        assertFalse(LoginTutorialPrefs.shouldShowPersistentLogin());

        // initialize followed by open acts like a fresh start that keeps the stored preferences.
        plugin.initialize();
        plugin.open();
        plugin.idle();
        assertTrue(plugin.texts().toString(), plugin.find(v -> v.getId() == R.id.btnLogin) != null);
    }

    @Test
    public void aFirstLoginKeepsTheUserLoggedInOnTheNextStart() {
        plugin.open();
        // Resets the tutorial flag so this login counts as a first one and brings up the
        // keep-me-logged-in dialog.
        LoginTutorialPrefs.setTutorialShown(false);
        plugin.logIn("sokafor", "Albany#400");
        plugin.waitUntil(() -> dialogTexts().contains("We'll keep you logged in"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        plugin.waitForText("Example Outdoors Card ending in 9034");

        plugin.initialize();
        plugin.open();
        plugin.waitForText("Example Outdoors Card ending in 9034");
        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
    }

    /** On a device with biometrics, logs in and answers the opt-in offer with this button. */
    private void answerTheBiometricOfferOfALogin(int button) {
        // The shadowed BiometricManager reports that biometrics can be used, which makes the
        // plug-in offer the opt-in after the login.
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        plugin.open();
        plugin.logIn("sokafor", "Albany#400");
        // "Not this time" is among the offer dialog's texts and marks it as showing.
        plugin.waitUntil(() -> dialogTexts().contains("Not this time"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** As if the user had not touched the screen for this long. */
    private static void idleFor(SessionTimer timer, long millis) {
        // Writing under the timer's own lock keeps this change from racing the timer's reads of
        // lastInteractionTime.
        synchronized (timer.lock) {
            timer.lastInteractionTime = System.currentTimeMillis() - millis;
        }
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that was already dismissed yields an empty list.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden or gone views and all their children are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditTexts are left out so typed input is not taken for dialog text.
        if (view instanceof TextView && !(view instanceof EditText)) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
