package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.BannerOnClick;
import com.obrito.plugin.model.SypiBanner;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * A self-contained presenter for login screen. This class incorporates
 * everything needed to create and manage login screen UI.
 *
 */
public class LoginPresenter implements ViewProvider, EventBusHelper.EventSubscriber, ToolbarConfigurable, ApplyEventListener {

    /**
     * Class providing a listener hook into the login view at
     * the proper time to set input objects
     */
    public class LoginAttachListener implements View.OnAttachStateChangeListener {
        /**
         * Values the user had typed, captured on detach and put back on the next attach when there
         * is no user ID to prefill.
         */
        public String savedUserId;
        public String savedPassword;

        @Override
        public void onViewAttachedToWindow(View view) {
            // Only LoginFormView instances are handled; other views pass through untouched.
            if (view instanceof LoginFormView) {
                LoginFormView formView = (LoginFormView) view;
                String userId = getLoginUserId();
                // With no looked-up or registered ID, the saved typed values (possibly null before
                // any detach) are restored; otherwise only the user ID is set and the password
                // field is left as is.
                if (TextUtils.isEmpty(userId)) {
                    formView.setUserEditText(savedUserId);
                    formView.setPassword(savedPassword);
                } else {
                    formView.setUserEditText(userId);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            if (view instanceof LoginFormView) {
                LoginFormView formView = (LoginFormView) view;
                // Captured here so a detach and reattach does not lose what the user typed.
                savedUserId = formView.getUserId();
                savedPassword = formView.getPassword();
            }
        }
    }

    /**
     * Resulting selection from biometric sign-on prompt.
     */
    public enum BiometricOption {
        BIO_OPT_SUCCESS, BIO_OPT_CANCEL;

        /**
         * Returns a new array on each call, so callers may change it freely.
         */
        static public BiometricOption[] getAll() {
            return new BiometricOption[] {
                    BIO_OPT_SUCCESS,
                    BIO_OPT_CANCEL
            };
        }
    }

    public String encryptedUserId;
    public String encryptedPassword;
    public String pendingUserId;
    public String userTitle;

    public String userIdLookupLabel;
    public String resetPasswordLabel;
    public final PlugInManager app;
    public final AccountManager accountStore;
    public final CredentialCipher cipher;
    public final SessionState2 authState;
    public BiometricAuthenticator biometricHelper;
    public ApiResponse session;
    public final LoginController biometricAuth;
    public final LoginAttachListener attachListener;
    /**
     * Weak so this presenter never keeps a discarded view alive; every use must allow get() to
     * return null.
     */
    public WeakReference<LoginFormView> viewRef = new WeakReference<LoginFormView>(null);

    /**
     * Returns the label of the current activity's application, or "my app" if it can't be read.
     */
    public final String getAppName() {
        try {
            ApplicationInfo info = PlugInManager.getCurrentActivity().getApplicationInfo();
            // A labelRes of 0 means the label is only available as nonLocalizedLabel.
            return info.labelRes == 0 ? info.nonLocalizedLabel.toString() : PlugInManager
                    .getCurrentActivity().getString(info.labelRes);
        } catch (Exception e) {
            // Any failure, such as no current activity or a null label, falls back to this text.
            return "my app";
        }
    }

    /**
     * Returns the user ID to prefill: a looked-up one if present, else the registered one.
     */
    public String getLoginUserId() {
        // A lookup result takes priority over the registered user ID.
        UserIdLookupController linkHandler = app.getLinkHandler();
        if (linkHandler.hasPendingUserId()) {
            // Side effect: the stored user ID is cleared whenever a lookup result is used.
            accountStore.clearUserId();
            return linkHandler.takePendingUserId();
        }
        return app.getRegistrationController().getUserId();
    }

    /**
     * Construct a login view presenter.
     *
     * @param app the app context providing controlling settings
     */
    public LoginPresenter(PlugInManager app) {
        this(app, new LoginController(app));
    }

    /**
     * Construct a login view presenter with a pluggable login controller.
     *
     * @param app the app context providing controlling settings
     * @param controller the login controller to make authentication requests
     */
    public LoginPresenter(PlugInManager app, LoginController controller) {
        this(app, new BiometricAuthenticator(app), controller);
    }

    /**
     * Construct a login view presenter with a pluggable biometric authentication helper
     * and login controller.
     *
     * @param app the app context
     * @param biometric biometric authenticator to use for signing on
     * @param controller the login controller to make authentication requests
     */
    public LoginPresenter(PlugInManager app,
                             BiometricAuthenticator biometric,
                             LoginController controller) {
        this.app = app;
        authState = app.getNavigator();
        accountStore = app.getStateMachine();
        cipher = app.getCredentialCipher();
        // Back navigation is turned off as soon as the presenter is built.
        app.getActiveView().setBackEnabled(false);
        biometricHelper = biometric;
        // For an app labelled Shop this gives: Fingerprint/Face Authentication login for "Shop".
        String description = String.format(
                "Fingerprint/Face Authentication login for \"%s\"", getAppName());
        biometricHelper.setPromptText(description,
                "Log in using your fingerprint/face \n authentication credential",
                "Use account password");
        biometricAuth = controller;
        // Shows the error on the current view only if it is still alive.
        biometricAuth.setCallback(() -> {
            LoginFormView view = viewRef.get();
            if (null != view) {
                view.showLoginError();
            }
        });
        attachListener = new LoginAttachListener();
    }

    public LoginFormView createLoginView(Context context) {
        return new LoginFormView(context);
    }

    /**
     * Update the controlling animator view with the current
     * state model object to be displayed.
     *
     * @param isResuming true to skip the automatic biometric prompt
     */
    public void updateView(boolean isResuming) {
        LoginFormView formView = viewRef.get();
        if (formView == null) {
            return;
        }

        // Runs before the banner and biometric setup, on every update.
        updateUserTitle(formView);

        formView.setViewVisibility(true);
        loadBanner(formView);

        // The biometric button is shown only when the device can authenticate and the user has
        // confirmed opt-in.
        if (BiometricPrefs.canAuthenticate(app.getAppContext())
                && BiometricPrefs.isOptinConfirmed()) {
            formView.setBiometricVisible(true);
            // only prompt if there isn't already an active session
            if (!isResuming && !authState.isSessionActive()) {
                showBiometricPrompt();
            }
        }
    }

    /**
     * Shows the banner only if the view has a top banner slot and the screen is tall enough.
     */
    public final boolean shouldShowBanner(LoginFormView formView){
        if (formView.getTopBanner() == null) {
            return false;
        }

        // Compared in pixels, since getDimension converts the dimen resource to pixels.
        int screenHeight = (Integer) AppUtils.getScreenSize().second;
        int minHeight = (int) formView.getResources().getDimension(R.dimen.sypi_login_banner_min_screen_height);

        return screenHeight >= minHeight;
    }

    /**
     * Loads the login banner image and its click action into the top banner view, which shows
     * only when the config has a banner
     * @param formView the login view
     */
    public void loadBanner(LoginFormView formView){
        if(!shouldShowBanner(formView)){
            return;
        }
        SypiBanner banner = app.getErrorScreenHandler().getBanner("login_banner_redesign", null, true);
        formView.getTopBanner().setVisibility(banner == null ? View.GONE : View.VISIBLE);
        BannerOnClick.loadBannerImageSetOnClick(banner, formView.getTopBanner());
    }

    /**
     * Handles a tapped deep link depending on which link text was tapped
     *
     * @param event Contains the deep link text that was tapped
     */
    public final void handleLinkEvent(DeepLinkTextView.DeepLinkEvent event) {
        // Empty text is ignored. Before createView loads the labels they are null, so
        // equalsIgnoreCase never matches and no action runs.
        if (TextUtils.isEmpty(event.getText())) {
            return;
        }
        String text = event.getText();
        // Matching ignores case against the themed button labels.
        if (text.equalsIgnoreCase(userIdLookupLabel)) {
            app.getLinkHandler().onLookupRequested();
            app.getEventTracker().buildLabeledEvent("forgot user id or password", "lookup user id", "tap").send();
        } else if (text.equalsIgnoreCase(resetPasswordLabel)) {
            app.getResetPasswordFlow().startResetPassword();
            app.getEventTracker().buildLabeledEvent("forgot user id or password", "reset password", "tap").send();
        }
    }

    @Override
    public void configureToolbar(ToolbarControl toolbarControl) {
        final StyleService theme = app.getProfileFlow();
        theme
                .getRef("login", "screenTitle")
                .applyText(toolbarControl.getTitleView());
        toolbarControl.setLogo((Drawable) null);
        toolbarControl.setShadowVisible(false);
        toolbarControl.hideBackButton();

        // The close button appears only when the session is not standalone.
        if (!app.getNavigator().isCloseButtonHidden()) {
            toolbarControl.showCloseButton();
        }

        toolbarControl.refresh();
    }

    @Override
    public View createView(Context context) {
        final LoginFormView loginView = createLoginView(context);
        // The old view's listener is cleared so its clicks no longer reach this presenter.
        final LoginFormView old = viewRef.get();
        if (old != null) {
            old.setListener(null);
        }
        app.getEventTracker().buildScreenView("login").send();
        app.registerApplyEventListener(this);
        EventBusHelper.subscribe(this);
        // The new view replaces the old one; later callbacks act only on this one.
        viewRef = new WeakReference<LoginFormView>(loginView);
        loginView.setListener(this);
        // The same attach listener is reused across views, so saved typed values carry over to a
        // new view.
        loginView.addOnAttachStateChangeListener(attachListener);
        StyleService theme = app.getProfileFlow();
        // Labels must be loaded here; handleLinkEvent compares tapped text against them.
        userIdLookupLabel = theme.getRef("login", "userIdLookupButton").getValue();
        resetPasswordLabel = theme.getRef("login", "resetPasswordButton").getValue();
        loginView.applyTheme(theme);

        loginView.setUserIdHidden(!app.getSessionManager().isUserIdEditable());
        // When a saved session exists and the auto-login starts, updateView is skipped so no
        // biometric prompt is shown over it.
        boolean authenticate = biometricAuth.canAutoLogin();
        if (authenticate && startBiometricAuthFlow()) {
            return loginView;
        }
        updateView(false);
        return loginView;
    }

    /**
     * Shows the saved user title when there is one and no registered user ID.
     *
     * @param formView the view (LoginFormView)
     */
    public final void updateUserTitle(LoginFormView formView) {
        userTitle = accountStore.getStoredUserId();
        boolean hasUserTitle = !TextUtils.isEmpty(userTitle);
        String userId = app.getRegistrationController().getUserId();
        // The title is shown only when there is a saved title and no registered user ID.
        if (hasUserTitle && TextUtils.isEmpty(userId)) {
            formView.setUserTitle(userTitle);
            formView.setUserTitleVisible(true);
        }
    }

    /**
     * Callback to remove saved User information.
     */
    public final void clearFields() {
        pendingUserId = "";
        userTitle = "";
        if(viewRef.get() != null) {
            viewRef.get().setPassword("");
            viewRef.get().setUserEditText("");
        }
        accountStore.clearSession();
    }

    public final void handleBiometricError(int code) {
        // Only lockout errors hide the biometric button; cancellation and other errors leave it
        // visible.
        if (code == BiometricPrompt.ERROR_LOCKOUT || code == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
            LoginFormView view = viewRef.get();
            if (null == view) {
                return;
            }
            view.setBiometricVisible(false);
        }
    }

    /**
     * Encrypts the entered user ID, reusing the stored encrypted ID when it matches
     * the saved user title.
     * @param userId Entered User ID in {@link LoginPresenter#onLoginClicked()}
     * @return The encrypted cipherText string
     * @throws BadPaddingException If padding is invalid
     * @throws IllegalBlockSizeException If block size is invalid
     */
    public final String encryptUserId(String userId) throws BadPaddingException, IllegalBlockSizeException {
        // Kept for this login attempt; clearPendingCredentials forgets it afterwards.
        this.pendingUserId = userId;
        // When the typed ID equals the saved user title and a stored encrypted ID exists, that
        // stored value is reused in place of a new encryption. Any other input drops the title and
        // the stored user ID before encrypting.
        if (!TextUtils.isEmpty(userTitle)) {
            if (userTitle.equals(pendingUserId)) {
                String credentials = cipher.getStoredUserId();
                if (!TextUtils.isEmpty(credentials)) {
                    return credentials;
                }
            }
            userTitle = "";
            accountStore.clearUserId();
        }
        return cipher.encrypt(pendingUserId); // encrypt user account id
    }

    public final void clearPendingCredentials() {
        // Resets the session of the last attempt, then forgets both the ID and the title.
        accountStore.resetSession();
        pendingUserId = "";
        userTitle = "";
    }

    /**
     * Show system biometric authentication prompt to request passive
     * authentication data (e.g. fingerprint or face id) from the user.
     */
    public void showBiometricPrompt() {
        biometricHelper.authenticate(new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                handleBiometricError(errorCode);
                app.getEventTracker().buildLabeledEvent("account", "sign in", "failure").cd1("biometrics").send();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                startBiometricLogin();
            }
        });
    }

    /**
     * handler for Login button click. Starts login with the user ID and
     * password the user entered.
     */
    public void onLoginClicked() {

        LoginFormView loginView = viewRef.get();
        AnalyticsTracker tracker = app.getEventTracker();
        tracker.buildLabeledEvent("login", "user login", "tap").send();
        try {
            // store account id and password to reuse after success call to
            // login.
            AppUtils.hideKeyboardCurrent();
            // Validation runs before anything is encrypted; any exception from here on shows the
            // login error instead of logging in.
            loginView.validate();

            encryptedUserId = encryptUserId(loginView.getUserId());

            encryptedPassword = cipher.encryptPassword(loginView.getPassword()); // encrypted
            biometricAuth.setListener(new LoginController.ResultListener() {
                @Override
                public void onResult(ApiResponse apiResponse) {
                    // Kept so startBiometricAuth can continue once the opt-in choice is made.
                    session = apiResponse;
                    // Must run before clearPendingCredentials, which clears the ID it depends on.
                    storeCredentialsIfMatch();
                    clearPendingCredentials();
                }

                @Override
                public boolean canAutoLogin() {
                    // Its answer is true only when the opt-in dialog was actually shown.
                    return showBiometricOptIn();
                }
            });

            // On fallback the login response is kept for startBiometricAuth and the encrypted ID
            // is dropped, so storeCredentialsIfMatch will skip storing the token.
            biometricAuth.setFallbackListener((ApiResponse response) -> {
                session = response;
                encryptedUserId = null;
            });
            // pass through listener to map login status to tracking events
            LoginController.AccountListener listener =
                    LoginController.createAccountListener(app);
            biometricAuth.setAccountListener(listener);
            biometricAuth.attemptLogin(encryptedUserId, encryptedPassword);
            // the controller should have what we need at this point, clear
            // login view of any credentials for security
            loginView.setPassword("");
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
            loginView.showLoginError();
        }
    }

    public final void storeCredentialsIfMatch() {
        // skip the biometric credential store update if there is no user id
        if (TextUtils.isEmpty(encryptedUserId)) {
            return;
        }
        // The finally block clears encryptedUserId on every path, so this check runs at most once
        // per login.
        try {
            // only when biometric opt-in is confirmed
            if (!BiometricPrefs.isOptinConfirmed()) {
                return;
            }
            // check if user id matched with an opt-in one
            String id = app.getCredentialCipher()
                    .getStoredUserId();
            // The token is stored only when the encrypted ID entered matches the stored one
            // exactly.
            if (TextUtils.isEmpty(id) || id.compareTo(encryptedUserId) != 0) {
                return;
            }
            // store the encrypted password for biometric login
            BiometricPrefs.setStoredToken(encryptedPassword);
        } finally {
            // clear when not used for future usage
            encryptedUserId = null;
        }
    }

    /**
     * Returns true only if the opt-in dialog was shown. It returns false when the device cannot
     * authenticate, opt-in is already confirmed, or the enabled flag is set (onEvent sets it after
     * "Not this time").
     */
    public final boolean showBiometricOptIn() {
        boolean flag = false;
        if (!BiometricPrefs.canAuthenticate(app.getAppContext())
                || BiometricPrefs.isOptinConfirmed()) {
            return flag;
        }
        if (BiometricPrefs.isBiometricEnabled()) {
            return flag;
        }
        // ask the user to opt in to biometric login
        EventBusHelper.DialogFactory dialog = (activity) -> {
            AlertDialog.Builder optinDialog = new AlertDialog.Builder(activity);
            View layout = LayoutInflater.from(activity)
                    .inflate(R.layout.sypi_layout_biometric_prompt, null, false);
            ImageView image = layout.findViewById(R.id.fp_icon);
            app.getProfileFlow().getPalette().tintImage(image, "primary");
            optinDialog.setView(layout);
            optinDialog.setNegativeButton("Not this time",
                    (dialogInterface, i) -> {
                        EventBusHelper.publish(
                                BiometricOption.BIO_OPT_CANCEL, null);
                    });
            optinDialog.setPositiveButton("OK",
                    (dialogInterface, i) -> {
                        EventBusHelper.publish(
                                BiometricOption.BIO_OPT_SUCCESS, null);
                    });
            return optinDialog.create();
        };
        flag = true;
        ErrorDialogs.showDialog(dialog);
        return flag;
    }

    /**
     * Tries an automatic login with a saved session unless a session is already active.
     */
    public boolean startBiometricAuthFlow() {
        // With a session already active, returning false lets createView go on to updateView.
        if (authState.isSessionActive()) {
            return false;
        }
        // map login status to tracking events
        biometricAuth.setAccountListener(new LoginController.AccountListener() {
            @Override
            public void onSuccess() {
                app.getEventTracker().buildLabeledEvent("account", "sign in", "success").cd1("persistent").send();
            }

            @Override
            public void onFailure() {
                app.getEventTracker().buildLabeledEvent("account", "sign in", "failure").cd1("persistent").send();
            }
        });

        biometricAuth.setFallbackListener((ApiResponse response) -> {
            // Posted to the UI thread since it touches views and navigation.
            UiThreadUtil.post(() -> {
                authState.markIdle();
                app.getPushHandler().onLogin();
                // Passing true keeps updateView from prompting for biometrics again.
                updateView(true);
                app.getActiveView().showHome();
            });
        });
        return biometricAuth.tryResumeSession();
    }

    /**
     * Proceed to biometric sign-in.
     */
    public final void startBiometricLogin() {
        // map login status to tracking events
        biometricAuth.setAccountListener(new LoginController.AccountListener() {
            @Override
            public void onSuccess() {
                app.getEventTracker().buildLabeledEvent("account", "sign in", "success").cd1("biometrics").send();
            }

            @Override
            public void onFailure() {
                app.getEventTracker().buildLabeledEvent("account", "sign in", "failure").cd1("biometrics").send();
            }
        });

        biometricAuth.setListener((ApiResponse response) -> {
            clearPendingCredentials();
        });
        // Clears any fallback set by an earlier login or auto-login flow.
        biometricAuth.setFallbackListener(null);
        biometricAuth.resumeSession();
    }

    /**
     * Show terms and conditions HTML document in app.
     */
    public void onTermsClicked() {
        PlugInManager app = this.app;
        HtmlDocumentProvider provider = new HtmlDocumentProvider(app,
                "Terms & Conditions", app.getLocalizedString("terms_and_conditions"));
        app.getActiveView().navigate(FlowScreen.LOGIN, provider);
        app.getEventTracker().buildLabeledEvent("login", "terms & conditions", "tap").send();
    }

    /**
     * Show privacy policy HTML document in app.
     */
    public void onPrivacyPolicyClicked() {
        PlugInManager app = this.app;
        HtmlDocumentProvider provider = new HtmlDocumentProvider(app,
                "Privacy Policy", app.getLocalizedString("privacy_policy"));
        app.getActiveView().navigate(FlowScreen.LOGIN, provider);
        app.getEventTracker().buildLabeledEvent("login", "privacy policy", "tap").send();
    }

    /**
     * Handles tapped deep links and the choice made in the biometric opt-in dialog.
     */
    @Override
    public void onEvent(Object object, Object[] params) {
        if (object instanceof DeepLinkTextView.DeepLinkEvent) {
            handleLinkEvent((DeepLinkTextView.DeepLinkEvent) object);
            return;
        } else if (!(object instanceof BiometricOption)) {
            return;
        }
        BiometricOption option = (BiometricOption) object;
        switch (option) {
            case BIO_OPT_SUCCESS:
                // The enabled flag is cleared on OK; it is set only on decline, where it stops the
                // opt-in dialog from being offered again.
                BiometricPrefs.setBiometricEnabled(false);
                // capture a fingerprint, then store the credentials
                biometricHelper.authenticate(new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode,
                                                      CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        startBiometricAuth();
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        // The encrypted password from the last manual login becomes the biometric
                        // token and is then blanked.
                        BiometricPrefs.setStoredToken(encryptedPassword);
                        // do not expose logged in credentials...
                        encryptedPassword = "";
                        BiometricPrefs.setOptinConfirmed(true);
                        // Continues the login flow after a successful scan.
                        startBiometricAuth();
                    }
                });
                break;
            default:
                // Declining still continues the flow, but the password is blanked and no token is
                // stored.
                BiometricPrefs.setBiometricEnabled(true);
                encryptedPassword = "";
                startBiometricAuth();
                break;
        }
    }

    /**
     * Continues the login flow once a login response has been received.
     */
    public final void startBiometricAuth() {
        // session is set only by a login response, so before one arrives nothing happens.
        if (session != null) {
            biometricAuth.handleSessionState();
        }
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    /**
     * Reloads the banner or removes the attach listener depending on the event
     */
    @Override
    public void handleEvent(ApplyEvent apply) {
        LoginFormView formView = viewRef.get();
        if (formView == null) {
            return;
        }
        if (apply == ApplyEvent.BANNERS) {
            loadBanner(formView);
        } else if (apply == ApplyEvent.TOOLBAR_CLOSE_BTN) {
            // After the close button, typed values are no longer captured on detach or restored on
            // attach.
            formView.removeOnAttachStateChangeListener(attachListener);
        }
    }

    /**
     * Change Username click listener
     */
    public void onChangeUsernameClicked() {
        clearFields();
        AnalyticsTracker tracker = app.getEventTracker();
        tracker.buildLabeledEvent("login", "change username", "tap").send();
    }

    /**
     * Apply click listener
     */
    public void onApplyClicked(){
        if(app.getPreFillManager().isApplyEnabled()) {
            app.getActiveView().navigate(FlowScreen.APPLY);
        }else{
            ErrorDialogs.showDialog(new ApplyDialogFactory(app.getProfileFlow()));
        }
        AnalyticsTracker tracker = app.getEventTracker();
        tracker.buildLabeledEvent("login", "apply", "tap").send();
    }

    /**
     * Builds a dialog with the apply message that opens the apply link
     */
    public static class ApplyDialogFactory implements EventBusHelper.DialogFactory {

        public String message;
        /**
         * Holds the apply link URL from the theme links, which the positive button opens.
         */
        public String applyLabel;

        public ApplyDialogFactory(StyleService theme) {
            this.message = theme.getRef("login", "applyMessage").getValue();
            this.applyLabel = theme.getConfigReader().getUrl("apply");
        }
        @Override
        public Dialog createDialog(Context activity) {
            return new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setNegativeButton(R.string.sypi_cancel, null)
                    .setPositiveButton(R.string.sypi_ok, (dialog, which) -> {
                        AppUtils.openUrl(applyLabel);
                    }).create();
        }
    }

    /**
     * Forgot click listener.
     *
     * @param biometricForgot true to offer the forgot username or password options
     */
    public void onForgotClicked(boolean biometricForgot) {
        if (biometricForgot) {
            // Subscribes so that events published while the sheet is open reach onEvent.
            EventBusHelper.subscribe(this);
            DataStore dialogStore = app.getDataStore();
            dialogStore.show(new ForgotLoginSheet(), "sypi_bottom_sheet_dialog");
            app.getEventTracker().buildLabeledEvent("login", "forgot username or password", "tap").send();
        } else {
            app.getResetPasswordFlow().startResetPassword();
            app.getEventTracker().buildLabeledEvent("login", "forgot password", "tap").send();
        }
    }

    public void onRegisterClicked() {
        app.getRegistrationController().startRegistration();
        app.getEventTracker().buildLabeledEvent("login", "register", "tap").send();
    }
}
