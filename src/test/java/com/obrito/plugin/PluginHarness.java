package com.obrito.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.StubServer;

/**
 * The job tests' way in: the stand-in server in-process, the plug-in initialized by a host
 * activity as a host app does it, and SynchronyPlugInActivity opened with the host's intent.
 * Helpers find views by their text, click and type, and let the main looper run (in steps of
 * 100 ms of Robolectric's clock, so that the session timer's 15 minutes never pass by themselves).
 */
public class PluginHarness {

    public final StubServer stub;
    public final List<Boolean> completions = new ArrayList<>();
    public Activity host;
    public ActivityController<SynchronyPlugInActivity> controller;
    private Intent intent;

    public PluginHarness() throws Exception {
        // FileProvider keeps its paths per authority for the process; each test has its own data dir.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Path home = Path.of(System.getProperty("stub.home"));
        stub = StubServer.start(0, home.resolve("data.json"), home.resolve("target/stub-keystore.p12"), "changeit");
        // A device without biometrics (Robolectric's default device has them), so the biometric
        // opt-in does not follow every login; a biometric test turns them on with the same shadow.
        org.robolectric.shadows.ShadowBiometricManager biometrics = org.robolectric.shadow.api.Shadow.extract(
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        // The credentials are encrypted with the stand-in's certificate.
        System.setProperty(RsaCipher.CERT_URL_PROPERTY, "https://localhost:" + stub.port() + "/tipf.cer");
        SynchronyPlugIn.getInstance().addConfigListener(new SynchronyPlugIn.ConfigListener() {
            @Override public void onConfigUpdated() { }
            @Override public void onLogInStatusChanged(boolean status) { }
            @Override public void onPluginInitializeComplete(boolean status) { completions.add(status); }
        });
    }

    /**
     * Initializes the plug-in for the stand-in's client 1001 and returns the host's intent. The
     * plug-in is a process-wide singleton that outlives a test, so the default flow is begun
     * (startDefault: history and apply preference cleared) as a host does before opening it.
     */
    public Intent initialize() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The stand-in's REST APIs serve the credit accounts (the service host).
        intent = SynchronyPlugIn.getInstance().getActivityIntent(host, 1001, "Example Store",
                "example-client-key", "localhost:" + stub.port(), null, "", "localhost:" + stub.port());
        waitUntil(() -> !completions.isEmpty());
        if (!completions.equals(List.of(true))) throw new AssertionError("initialize: " + completions);
        SynchronyPlugIn.getInstance().startDefault();
        // A user who has seen the "we'll keep you logged in" note; a log-out shows it again.
        LoginTutorialPrefs.setTutorialShown(true);
        // The event bus holds screens weakly: earlier tests' screens go, as they would with their process.
        System.gc();
        return intent;
    }

    /** Opens the plug-in's activity (initializing first unless done): the first screen shows. */
    public SynchronyPlugInActivity open() {
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(SynchronyPlugInActivity.class,
                intent != null ? intent : initialize()).setup();
        idle();
        return controller.get();
    }

    /**
     * Types the user id and password into the login screen's fields, taps its log-in button and
     * waits until the login has finished: the next screen (account home, account selection, or
     * the passcode step) shown with the loading gone, or an error dialog shown.
     */
    public void logIn(String userId, String password) {
        List<EditText> fields = fields();
        fields.get(0).setText(userId);
        fields.get(1).setText(password);
        View button = find(v -> v.getId() == R.id.btnLogin);
        if (button == null) throw new AssertionError("no log-in button in " + texts());
        button.performClick();
        waitUntil(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    || find(v -> v.getId() == R.id.btnLogin) == null
                    && !PlugInManager.getInstance().getActiveView().isProgressShowing();
        });
        idle();
    }

    /** Account home shows, with no screen under it: back closes the plug-in. */
    public void endsOnOneAccountHome() {
        waitUntil(() -> find(v -> v.getId() == R.id.btnMakePayment) != null);
        SynchronyPlugIn.getInstance().onBackPressed();
        idle();
        if (!controller.get().isFinishing()) throw new AssertionError("a screen under home: " + texts());
    }

    /** Logs out what a test left logged in, closes the plug-in and stops the stand-in. */
    public void stop() {
        // The host's logOut keeps a session while an operation runs; a test's end must not.
        if (SynchronyPlugIn.getInstance().isLoggedIn()) PlugInManager.getInstance().logOut();
        if (controller != null) controller.pause().stop().destroy();
        stub.stop();
    }

    /** Runs the main looper for a while, letting background calls reply. */
    public void idle() {
        for (int i = 0; i < 5; i++) step();
    }

    private void step() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Steps until the condition holds, failing after thirty seconds of a loaded machine. */
    public void waitUntil(java.util.function.BooleanSupplier condition) {
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; ) {
            if (condition.getAsBoolean()) return;
            step();
        }
        throw new AssertionError("timed out; screen shows " + (controller == null ? "nothing" : texts()));
    }

    /** Waits until a visible view shows exactly this text. */
    public void waitForText(String text) {
        waitUntil(() -> find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null);
    }

    /** The texts of the visible TextViews (fields excepted) of the plug-in's window. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        walk(root(), v -> {
            if (v instanceof TextView && !(v instanceof EditText)) texts.add(((TextView) v).getText().toString());
            return false;
        });
        return texts;
    }

    /** The visible fields, in screen order. */
    public List<EditText> fields() {
        List<EditText> fields = new ArrayList<>();
        walk(root(), v -> {
            if (v instanceof EditText) fields.add((EditText) v);
            return false;
        });
        return fields;
    }

    /** Taps the toolbar's More item once it shows, then lets the looper run. */
    public void openMore() {
        Predicate<View> more = v -> v instanceof ActionMenuItemView
                && "More".contentEquals(((ActionMenuItemView) v).getItemData().getTitle());
        waitUntil(() -> find(more) != null);
        find(more).performClick();
        idle();
    }

    /** Clicks the visible view that shows this text, then lets the looper run. */
    public void click(String text) {
        View view = find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        if (view == null) throw new AssertionError("no '" + text + "' in " + texts());
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        idle();
    }

    public View find(Predicate<View> match) {
        View[] found = {null};
        walk(root(), v -> {
            if (found[0] == null && match.test(v)) found[0] = v;
            return found[0] != null;
        });
        return found[0];
    }

    private View root() {
        return controller.get().getWindow().getDecorView();
    }

    private static boolean walk(View view, Predicate<View> visit) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (visit.test(view)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (walk(((ViewGroup) view).getChildAt(i), visit)) return true;
            }
        }
        return false;
    }
}
