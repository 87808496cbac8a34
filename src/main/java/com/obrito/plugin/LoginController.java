/*
 * Drives sign-in: it registers itself as the LoginManager's listener, starts login requests and
 * reacts to the three outcomes LoginManager reports. A raw login response goes to the
 * LoginHandler, which opens the OTP screen. Once the OTP step returns, the handler either reports
 * a login error or passes the reply back to LoginManager. A saved credential stores the session
 * data and records success analytics. Unless a fallback or result listener takes over, it then
 * selects the account or opens account selection. Failures show a login error dialog, notify the
 * result listener and record failure analytics.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.otp.OtpActionRequest;
import com.obrito.plugin.otp.OtpCallbacks;
import com.obrito.plugin.otp.OtpPhoneActionRequest;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;

public class LoginController implements LoginManager.LoginListener {

    public final PlugInManager app;
    public LoginHandler loginHandler;
    public AccountListener accountListener;
    public final LoginManager loginManager;
    public Callback callback;
    public ResultListener listener;
    /**
     * Set by onCredentialSaved; handleSessionState reads it, so it must run only after a
     * credential was saved.
     */
    public LoginResultData sessionState;
    /**
     * Used to select the account when the session already names one.
     */
    public AccountRepository themeTracker;
    public FallbackListener fallbackListener;

    public LoginController(PlugInManager app, LoginManager loginManager, AccountRepository themeTracker) {
        this.app = app;
        loginHandler = createLoginHandler();
        accountListener = LoginController.createAccountListener(app);
        this.loginManager = loginManager;
        // Registered here so login outcomes reach onLoginResponse, onLoginError and
        // onCredentialSaved.
        this.loginManager.setListener(this);
        this.themeTracker = themeTracker;
    }

    public LoginController(PlugInManager app) {
        this(app, new LoginManager(app), AccountRepository.create(app));
    }

    public static void clearSession(PlugInManager app) {
        app.getActivityTracker().reset();
    }

    public static void clearState(PlugInManager app) {
        app.getLocationManager().reset();
        app.getMenuController().resetDefault();
    }

    /**
     * Only when the tutorial preference says to show it, this records a screen view and clears the
     * navigator's login state; otherwise it does nothing.
     */
    public static void promptKeepLoggedIn(PlugInManager app) {
        SessionState2 navigator = app.getNavigator();
        if (LoginTutorialPrefs.shouldShowTutorial()) {
            app.getEventTracker()
                .buildScreenView("we'll keep you logged in alert")
                .send();
            navigator.clearLoginState();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setFallbackListener(FallbackListener fallbackListener) {
        this.fallbackListener = fallbackListener;
    }

    public void setAccountListener(AccountListener accountListener) {
        // Null is ignored, so the analytics listener built in the constructor stays in place.
        if (accountListener != null) {
            this.accountListener = accountListener;
        }
    }

    /**
     * Returns true when a login with only the cached user id has started, so the caller should
     * wait for the outcome; false means nothing was started.
     */
    public boolean tryResumeSession() {
        String userId = app.getCredentialCipher().getUserId();
        if (canAutoLogin()) {
            app.getActiveView().showLoading();
            loginManager.loginWithUserId(userId);
            return true;
        }

        return false;
    }

    public void resumeSession() {
        String cachedUserId = app.getCredentialCipher().getUserId();
        String token = BiometricPrefs.getStoredToken();
        // Needs both the stored biometric token and the cached user id; if either is empty nothing
        // happens and no loading is shown.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(cachedUserId)) {
            attemptLogin(cachedUserId, token);
        }
    }

    /**
     * Loading is hidden again in onLoginResponse, onLoginError or onCredentialSaved.
     */
    public void attemptLogin(String userId, String password) {
        app.getActiveView().showLoading();
        loginManager.requestLoginAsync(userId, password, false);
    }

    @Override
    public void onLoginResponse(ApiResponse res) {
        // The handler also schedules a delayed hide; this one hides loading at once.
        loginHandler.onResponse(res);
        app.getActiveView().hideLoading();
    }

    @Override
    public void onLoginError(Throwable err) {
        // The callback is posted, so it runs on the UI thread later than the error handling below.
        if (callback != null) {
            app.postToUiThread(() -> callback.onComplete());
        }
        // A SypiStateException carries a server response and a display message; any other error
        // shows the generic message without a code.
        if (err instanceof SypiStateException) {
            handleLoginException((SypiStateException) err);
        } else {
            onLoginResult(null);
        }

        // Failure analytics are recorded for every error, whichever branch ran.
        accountListener.onFailure();
        app.getActiveView().hideLoading();
    }

    @Override
    public void onCredentialSaved(LoginResultData authResult) {
        this.sessionState = authResult;
        app.getActiveView().hideLoading();
        if (callback != null) {
            app.postToUiThread(() -> callback.onComplete());
        }
        accountListener.onSuccess();
        // The loading attemptLogin showed ends here too.
        app.getActiveView().hideLoading();
        // A fallback listener sees the login response first and can stop the normal flow by
        // returning true from isHandled.
        if (fallbackListener != null) {
            fallbackListener.onLoginData(authResult.getLoginResponse());
            if (fallbackListener.isHandled()) {
                return;
            }
        }
        // A listener that showed the biometric opt-in continues after the user's choice.
        if (listener != null && listener.canAutoLogin()) {
            return;
        }
        handleSessionState();
    }

    /**
     * A null result shows the generic message and passes null to the result listener.
     */
    public final void onLoginResult(ApiResponse result) {
        if (result != null) {
            showLoginError(result, result.getErrorMessage(), result.getErrorCode());
        } else {
            showLoginError(null, null, null);
        }
    }

    public final void handleLoginException(SypiStateException err) {
        ApiResponse response = err.getSyfResponse();
        // Shows the exception's displayed message with the error code from its response.
        showLoginError(response, err.getDisplayedMessage(), response.getErrorCode());
    }

    public final void showLoginError(ApiResponse result, String errorMessage, String errorCode) {
        LoginController.showLoginErrorMessage(app, errorMessage, errorCode);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void handleSessionState() {
        promptKeepLoggedIn(app);
        // Uses the account already chosen in the session when present; otherwise the user picks
        // one.
        if (sessionState.hasSelectedAccount()) {
            themeTracker.selectAccount(sessionState.getSelectedAccount());
        } else {
            showAccountSelect();
        }
    }

    /**
     * All four must hold: a cached user id, a stored token preference, the persistent-login
     * preference on, and no pending registration.
     */
    public boolean canAutoLogin() {
        return !TextUtils.isEmpty(app.getCredentialCipher().getUserId())
            && !TextUtils.isEmpty(app.getStateMachine().readTokenPref())
            && LoginTutorialPrefs.shouldShowPersistentLogin()
            && TextUtils.isEmpty(app.getRegistrationController().getPendingRegistration());
    }

    public void showAccountSelect() {
        // Navigates to account selection, then refreshes the active view.
        app.getActiveView().navigate(FlowScreen.ACCOUNT_SELECT, new AccountSelectScreen(app, true));
        app.getActiveView().refresh();
    }

    public LoginHandler createLoginHandler() {
        return new LoginHandler() {
            @Override
            public void onResponse(ApiResponse res) {
                // Parses the raw login response for delivery methods and opens the OTP screen
                // under the login tab with this handler.
                OtpPhoneAndDeliveryMethods info = OtpCallbacks.parseDeliveryMethods(res);
                app.getActiveView().navigate(
                    FlowScreen.LOGIN,
                    new OtpActionRequest(this, app, info, OtpCallbacks.OtpFlowType.LOGIN)
                );
                // Loading is hidden 100 ms after the OTP screen is requested.
                UiThreadUtil.postDelayed(() -> app.getActiveView().hideLoading(), 100);
            }

            @Override
            public void onCancelled() {
                navigateToLogin();
            }

            @Override
            public void onResult(ApiResponse res) {
                // A next step of login, in any letter case, is shown as a login error; any other
                // step goes back to LoginManager through dispatchLoginResponse with loading shown
                // and the login tab selected.
                if (res.getNextStep().equalsIgnoreCase("login")) {
                    onLoginResult(res);
                } else {
                    app.getActiveView().showLoading();
                    loginManager.dispatchLoginResponse(res);
                    navigateToLogin();
                }
            }

            @Override
            public void onDeliveryMethodsReceived(OtpPhoneAndDeliveryMethods info) {
                app.getActiveView().navigate(
                    FlowScreen.LOGIN,
                    new OtpActionRequest(this, app, info, OtpCallbacks.OtpFlowType.LOGIN)
                );
            }

            @Override
            public void onPhoneVerificationRequired(OtpPhoneAndDeliveryMethods info, boolean codeOnly) {
                app.getActiveView().navigate(
                    FlowScreen.LOGIN,
                    new OtpPhoneActionRequest(this, app, info, codeOnly, OtpCallbacks.OtpFlowType.LOGIN)
                );
            }

            @Override
            public String getLabel() {
                return "";
            }

            // Returns to the login tab, both on cancel and after a reply is handed back.
            public void navigateToLogin() {
                final NavigationEvent.ActionBuilderBase builder = new NavigationEvent.ActionBuilderBase();
                builder.setTab(FlowScreen.LOGIN);
                app.getActiveView().navigate(builder.build());
            }
        };
    }

    public static AccountListener createAccountListener(PlugInManager app) {
        return buildAccountListener(app, null);
    }

    /**
     * target becomes the event label; null or empty defaults to "sign in", so a success then sends
     * account / sign in / success.
     */
    public static AccountListener buildAccountListener(PlugInManager sypiContext, String target) {
        final PlugInManager app = sypiContext;
        final String targetFinal = TextUtils.isEmpty(target) ? "sign in" : target;
        return new AccountListener() {
            @Override
            public void onSuccess() {
                app.getEventTracker()
                    .buildLabeledEvent("account", targetFinal, "success")
                    .send();
            }

            @Override
            public void onFailure() {
                app.getEventTracker()
                    .buildLabeledEvent("account", targetFinal, "failure")
                    .send();
            }
        };
    }

    /**
     * An empty message becomes the generic text; without a code a plain dialog and an error screen
     * view are shown, with a code the contact error dialog gets the code and message.
     */
    public static void showLoginErrorMessage(PlugInManager app, String message, String code) {
        if (TextUtils.isEmpty(message)) {
            message = "Sorry, we were unable to complete your request at this time. Please try again.";
        }

        if (TextUtils.isEmpty(code)) {
            ErrorDialogs.showMessageDialog(message);
            app.getEventTracker()
                .buildErrorScreenView("login", message)
                .send();
        } else {
            ErrorDialogs.showContactError(app.getEventTracker(), "login", code, message, null);
        }
    }

    /**
     * Sends a dark or light label only when theme tracking is enabled.
     */
    public static void trackAccountTheme(StyleService configResources, String target, PlugInManager app) {
        boolean isDark = configResources.isDarkMode();
        if (app.getStateMachine().isThemeTrackingEnabled()) {
            if (isDark) {
                app.getEventTracker()
                    .buildLabeledEvent("account", target, "dark")
                    .send();
            } else {
                app.getEventTracker()
                    .buildLabeledEvent("account", target, "light")
                    .send();
            }
        }
    }

    public interface Callback {
        void onComplete();
    }

    public interface ResultListener {
        void onResult(ApiResponse res);

        /**
         * Returning true makes onCredentialSaved stop before handleSessionState.
         */
        default boolean canAutoLogin() {
            return false;
        }
    }

    public interface FallbackListener {
        void onLoginData(ApiResponse res);
        /**
         * Returning true after onLoginData makes onCredentialSaved stop there.
         */
        default boolean isHandled() {
            return false;
        }
    }

    public interface AccountListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * OTP callbacks used during login, plus handling of the raw login response.
     */
    public interface LoginHandler extends OtpCallbacks.OtpCallbackHandler {
        void onResponse(ApiResponse res);
    }
}
