/*
 * Acts as the plug-in's central singleton. It owns one instance of each feature component, creates
 * them in field initializers and wires them in the constructor. It also holds the application
 * context, the lifecycle flags and the navigator that is currently attached, and screens and
 * components reach one another through its getters. Logging out runs in two stages: tearDown
 * clears each component's session state on the calling thread, then a logout request is sent on
 * the background executor. It also builds asset URLs, holds one pending push notification until it
 * is consumed, and finds the activity behind a context.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;

import com.dratara.sdk.pushnotification.GpPushNotification;
import com.dratara.sdk.utility.UiThreadUtil;
import com.iovation.mobile.android.FraudForceManager;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlugInManager {

    /**
     * Created lazily by getInstance while the class lock is held.
     */
    public static PlugInManager instance;
    /**
     * isTestMode treats null as false.
     */
    public static Boolean testMode;

    /**
     * Holds an application context once attachContext or initialize has run; otherwise
     * getAppContext fills it by reflection.
     */
    public Context appContext;
    public boolean active;
    /**
     * Holds the latest push that has a script action, guarded by this object's monitor. A newer
     * push replaces one that has not been consumed yet.
     */
    public GpPushNotification pendingPush = null;
    public boolean inBackground = false;
    public boolean initialized = false;
    public boolean pushEnabled = true;
    /** Set while the user is in the password reset flow. */
    public boolean passwordReset = false;
    /**
     * Atomic, unlike the plain flags above, so a value set on one thread is seen by reads on
     * another.
     */
    public final AtomicBoolean visible = new AtomicBoolean(true);
    public final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Guards activeView in getActiveView and createView.
     */
    public final Object lock = new Object();
    /**
     * Weak, so the manager does not keep a detached view hierarchy alive.
     */
    private WeakReference activeView = new WeakReference<>(null);
    /**
     * Every component below is created along with the manager, and the ones whose constructors
     * take it are given this manager. All of this happens before the constructor body wires them
     * together.
     */
    public final CreditAccountList sessionStore = new CreditAccountList();
    public final SessionTimer loginHandler = new SessionTimer(this);
    public final ConfigListenerRegistry dispatcher = new ConfigListenerRegistry();
    public final ConfigModel sessionManager = new ConfigModel(this);
    public final AccountManager stateMachine = new AccountManager(this);
    public final CreditAuthService cacheStore = new CreditAuthService();
    public final SessionState2 navigator = new SessionState2(this);
    public final ApplyManager preFillManager = new ApplyManager(this);
    public final NavigationController authManager = new NavigationController(this);
    public final StyleService profileFlow = new StyleService(this);
    public final CredentialCipher credentialCipher = new CredentialCipher(this);
    public final BannerService errorScreenHandler = new BannerService(this);
    public final OffersManager screenRouter = new OffersManager(this);
    public final CardAccountStore idleTimer = new CardAccountStore(this);
    public final AutoPayManager activityTracker = new AutoPayManager(this);
    public final com.obrito.plugin.creditscore.CreditScoreManager creditScoreManager =
            new com.obrito.plugin.creditscore.CreditScoreManager(this);
    public final TransactionRepository menuController = new TransactionRepository(this);
    public final RewardsController configLoader = new RewardsController(this);
    public final SessionState tokenManager = new SessionState(this);
    public final DigitalCardManager pageLoader = new DigitalCardManager(this);
    public final CardFreezeManager storage = new CardFreezeManager(this);
    public final RegistrationController registrationController = new RegistrationController(this);
    public final ResetPasswordFlow resetPasswordFlow = new ResetPasswordFlow(this);
    public final UserIdLookupController linkHandler = new UserIdLookupController(this);
    public final DataStore dataStore = new DataStore(this);
    public final AnalyticsTracker eventTracker = new AnalyticsTracker(this);
    public final PayfoneAuthHelper uiController = new PayfoneAuthHelper(this);
    public final DeviceInfo deviceInfo = new DeviceInfo();
    public final ActivityResultRouter appSettings = new ActivityResultRouter();
    public final SelectionStore notificationHelper = new SelectionStore();
    public final EStatementManager locationManager = new EStatementManager(this);
    public final WebViewHandler webViewHandler = new WebViewHandler(this);
    public final EligibilityService pushHandler = new EligibilityService();
    public final EventCollector eventCollector = new EventCollector();

    /**
     * Order matters here. The listener registry is handed to sessionManager before the other
     * components start. preFillManager is registered last, and from then on it receives events
     * sent through dispatchEvent, such as LOG_OUT from tearDown.
     */
    public PlugInManager() {
        sessionManager.setListenerRegistry(dispatcher);
        authManager.attachServices();
        stateMachine.loadToken();
        credentialCipher.init();
        errorScreenHandler.init();
        tokenManager.initSession();
        dispatcher.addPluginListener(preFillManager);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean c) {
        this.initialized = c;
    }

    public boolean isBackground() {
        return inBackground;
    }

    public void setInBackground(boolean b) {
        this.inBackground = b;
    }

    public SessionState2 getNavigator() {
        return navigator;
    }

    public ActivityResultRouter getAppSettings() {
        return appSettings;
    }

    public SelectionStore getNotificationHelper() {
        return notificationHelper;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public SessionState getTokenManager() {
        return tokenManager;
    }

    public OffersManager getScreenRouter() {
        return screenRouter;
    }

    public BannerService getErrorScreenHandler() {
        return errorScreenHandler;
    }

    public WebViewHandler getWebViewHandler() {
        return webViewHandler;
    }

    public com.obrito.plugin.creditscore.CreditScoreManager getCreditScoreManager() {
        return this.creditScoreManager;
    }

    public CredentialCipher getCredentialCipher() {
        return credentialCipher;
    }

    public CardAccountStore getIdleTimer() {
        return idleTimer;
    }

    public EStatementManager getLocationManager() {
        return locationManager;
    }

    public TransactionRepository getMenuController() {
        return menuController;
    }

    public RewardsController getConfigLoader() {
        return configLoader;
    }

    public DigitalCardManager getPageLoader() {
        return pageLoader;
    }

    public CardFreezeManager getStorage() {
        return storage;
    }

    public RegistrationController getRegistrationController() {
        return registrationController;
    }

    public ResetPasswordFlow getResetPasswordFlow() {
        return resetPasswordFlow;
    }

    public UserIdLookupController getLinkHandler() {
        return linkHandler;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public StyleService getProfileFlow() {
        return profileFlow;
    }

    public PayfoneAuthHelper getUiController() {
        return uiController;
    }

    public EligibilityService getPushHandler() {
        return pushHandler;
    }

    public ConfigModel getSessionManager() {
        return sessionManager;
    }

    public ApplyManager getPreFillManager() {
        return preFillManager;
    }

    /**
     * Returns the navigator currently attached, or a new detached one if none is alive.
     */
    public Navigator getActiveView() {
        // The fallback navigator is not stored, so each call made while no view is attached
        // returns a different new instance.
        synchronized (lock) {
            Navigator view = (Navigator) activeView.get();
            if (view == null) {
                view = new Navigator(this);
            }
            return view;
        }
    }

    public void syncState() {
        // Pushes the current login state to every listener in the registry.
        dispatcher.notifyLogInStatusChanged(stateMachine.isLoggedIn());
    }

    public CreditAccountList getSessionStore() {
        return sessionStore;
    }

    public SessionTimer getLoginHandler() {
        return loginHandler;
    }

    /**
     * Resets many session caches without logging out. Unlike tearDown, it calls resetSession
     * rather than onLogout and sends no logout request. It also leaves the prefill data, the data
     * store and the navigator history as they are.
     */
    public void refreshAll() {
        getNavigator().clearPendingNavigation();
        getMenuController().clearAll();
        getCreditScoreManager().reset();
        getConfigLoader().reset();
        getTokenManager().restart();
        getStateMachine().resetSession();
        getCacheStore().clearPendingId();
        getErrorScreenHandler().clear();
        getScreenRouter().clearOffers();
        getNotificationHelper().clear();
        getLocationManager().reset();
        getWebViewHandler().reset();
        getStorage().unfreeze();
    }

    public void refreshConfig() {
        sessionManager.refresh();
    }

    public String getBlackbox() {
        // Computes the fraud-check blackbox string for the application context.
        return FraudForceManager.INSTANCE.getBlackbox(getAppContext());
    }

    public NavigationController getAuthManager() {
        return authManager;
    }

    public AccountManager getStateMachine() {
        return stateMachine;
    }

    public void setPasswordReset(boolean passwordReset) {
        this.passwordReset = passwordReset;
    }

    /** Whether the plug-in's activity asks for the POST_NOTIFICATIONS permission. */
    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        this.pushEnabled = enabled;
    }

    public void setVisible(boolean z) {
        visible.set(z);
    }

    public boolean isVisible() {
        return visible.get();
    }

    public void setPaused(boolean z) {
        this.paused.set(z);
    }

    public boolean isPaused() {
        return this.paused.get();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean f) {
        this.active = f;
    }

    public ApplyPreFillData getPreFillData() {
        return preFillManager.prefillData;
    }

    public String getLocalizedString(String key) {
        return getAssetUrl(getSessionTimeout(), key);
    }

    /**
     * Returns the application context, resolving the current Application through reflection
     * when none has been attached yet.
     */
    public Context getAppContext() {
        try {
            // The lookup happens once; after it succeeds, the cached context is returned without
            // reflection.
            if (appContext == null) {
                Class activityThread = Class.forName("android.app.ActivityThread");
                appContext = (Application) activityThread.getMethod("currentApplication").invoke(null, (Object[]) null);
            }
        } catch (Throwable e) {
            // Any reflection failure is only logged, and the method then returns null if no
            // context was ever set.
            SypiLog.logStackTrace(e);
        }

        return appContext;
    }

    public void attachContext(Context context) {
        // A null context is ignored and leaves the earlier state in place.
        if (context != null) {
            appContext = context.getApplicationContext();

            // Records whether the user currently allows notifications for the app.
            stateMachine.setNotificationsEnabled(NotificationManagerCompat.from(appContext).areNotificationsEnabled());
        }
    }

    public boolean isDeviceRooted() {
        return RootDetector.isRooted();
    }

    /**
     * Clears all session state and runs the logout request in the background.
     */
    public void tearDown(boolean destroying) {
        // Without a ready session manager nothing is cleared and no logout request is sent.
        if (!sessionManager.isReady()) return;

        loginHandler.stopInteractionTracking();
        // Read before onLogout runs, so the later check reflects the login state at the start of
        // the teardown.
        boolean wasLoggedIn = stateMachine.isLoggedIn();
        // An exception in any step skips the steps after it, but the logout request below is still
        // sent.
        try {
            stateMachine.onLogout();
            menuController.clearAll();
            configLoader.reset();
            getLocationManager().reset();
            tokenManager.restart();
            pageLoader.clearDigitalCard();
            idleTimer.reset();
            sessionStore.clear();
            activityTracker.reset();
            creditScoreManager.reset();
            notificationHelper.clear();
            webViewHandler.reset();
            storage.unfreeze();
            navigator.clearPendingNavigation();
            screenRouter.clearOffers();
            errorScreenHandler.clear();
            cacheStore.clearPendingId();

            eventCollector.clear();

            preFillManager.clearPrefill();
            dataStore.clear();
            profileFlow.getPalette().resetAccentKeys();
            setPaused(false);
            // This call and resetViews both go through getActiveView, so when no view is attached
            // they act on throwaway navigators.
            getActiveView().clearHistory();

            // Login listeners and the push handler are told only when a user was logged in.
            if (wasLoggedIn) {
                syncState();
                pushHandler.reset();
            }

            getActiveView().resetViews();
            // Reaches preFillManager, which the constructor registered, and any navigator
            // registered by createView.
            dispatchEvent(ApplyEventListener.ApplyEvent.LOG_OUT);
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }

        // Runs outside the try block, so the server logout is requested even when clearing failed.
        notifyLoggedOut(destroying);
    }

    public int getSessionTimeout() {
        return sessionManager.getSessionTimeout();
    }

    public GpShopperSdk getWorker() {
        return sessionManager.getWorker();
    }

    public AutoPayManager getActivityTracker() {
        return activityTracker;
    }

    /**
     * notifyLoggedOut runs this on the background executor, and the flag it receives is the
     * destroying value that was passed to tearDown.
     */
    public final void logOutInternal(boolean doSyncState) {
        try {
            if (doSyncState) {
                // The loading indicator is shown only when the flag is set, and the finally block
                // hides it even if the request throws.
                getActiveView().showLoading();
            }

            final SypiRequest logoutRequest = new SypiRequest("logout");
            logoutRequest.execute();
        } catch (Throwable throwable) {
            SypiLog.logStackTrace(throwable);
        } finally {
            if (doSyncState) {
                getActiveView().hideLoading();
            }
        }
    }

    public void notifyLoggedOut(final boolean destroying) {
        // Does not wait, so tearDown returns before the request finishes.
        GpShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                logOutInternal(destroying);
            }
        });
    }

    public EventCollector getEventCollector() {
        return eventCollector;
    }

    public CreditAuthService getCacheStore() {
        return cacheStore;
    }

    public void logOut() {
        tearDown(true);
    }

    /**
     * Logs out only when a user is logged in and the device info does not ask to keep the session.
     * resetSession, which also drops the auth key, runs after the full teardown.
     */
    public void logOutIfActive() {
        if (stateMachine.isLoggedIn() &&
                !getDeviceInfo().shouldKeepSession()) {
            logOut();

            stateMachine.resetSession();
        }
    }

    public AnalyticsTracker getEventTracker() {
        return eventTracker;
    }

    /**
     * Builds the url of a remote resource for the current environment.
     *
     * @param id the id of the resource
     * @return the complete url string
     */
    public static String getAssetUrl(int entityId, String id) {
        // The config's settings.assetHost, when set, points the documents at that host instead.
        ConfigReader settings = getInstance().getProfileFlow().getConfigReader();
        // A missing config reader is treated the same as an empty host.
        String assetHost = settings == null ? "" : settings.getValue("assetHost");
        // The host override applies only outside test mode, and only for a non-empty id that does
        // not already contain http. For example, entity 12 and id terms.html give an https address
        // on that host whose path is assets/12/terms.html.
        if (!TextUtils.isEmpty(assetHost) && !isTestMode() && !TextUtils.isEmpty(id) && !id.contains("http")) {
            return String.format(Locale.US, "https://%s/assets/%d/%s", assetHost, entityId, id);
        }
        // Every other case, including full URLs and empty ids, goes to buildAssetUrl with the
        // session's environment.
        return buildAssetUrl(getInstance().getSessionManager().getEnvironment(), entityId, id);
    }

    public static String buildAssetUrl(String platform, int entityId, String id) {
        // Test mode ignores the platform and entityId and always uses a fixed entity path.
        if (isTestMode()) {
            return String.format(Locale.US, "https://assets.cdn.example/assets/390/%s", id);
        } else if (TextUtils.isEmpty(id)) {
            SypiLog.e("sypi", "File Manager Url illegal arguments");
            return "https://assets.cdn.example/";
        } else if (id.contains("http")) {
            return id;
        } else {
            // Dev platforms use the files-dev host and all other platforms use the assets host;
            // entity 12 with id faq.html ends in assets/12/faq.html.
            String host = SynchronyPlugIn.Environment.isDev(platform) ? "files-dev" : "assets";

            return String.format(
                    Locale.US,
                    "https://%s.cdn.example/assets/%d/%s",
                    host,
                    entityId,
                    id);
        }
    }

    /**
     * Synchronized on the class, like the two singleton getters.
     */
    public static synchronized boolean isTestMode() {
        Boolean mode = testMode;
        return mode != null && mode;
    }

    public boolean handlePushIntent(Intent intent) {
        SypiLog.d("PN", "Logging intent enqueueNotification " + SypiLog.logIntentData(intent));
        // Only a push that carries a script action is kept; any other intent leaves the pending
        // push unchanged.
        GpPushNotification push = (GpPushNotification) intent.getParcelableExtra("KEY_SCRIPT_ACTION");
        if (push != null && push.hasScriptAction()) {
            SypiLog.d("", "Processing push notification");
            // Shares its lock with consumePushNotification, so a push cannot be lost between the
            // read and the clear.
            synchronized (this) {
                pendingPush = push;
            }

            return true;
        }

        SypiLog.d("", "No Push notification found in intent");
        return false;
    }

    public void setPreFillData(ApplyPreFillData data) {
        preFillManager.setPrefillData(data);
    }

    public String lookupMessage(String txCode) {
        return errorScreenHandler.getMessage(txCode);
    }

    public void registerApplyEventListener(ApplyEventListener listener) {
        dispatcher.addPluginListener(listener);
    }

    public void dispatchEvent(ApplyEventListener.ApplyEvent applyEvent) {
        dispatcher.dispatchEvent(applyEvent);
    }

    /**
     * Adds a configuration listener to receive configuration callback results
     *
     * @param configListener the listener to call back with the response
     * @return true if the listener was added
     */
    public boolean addConfigListener(SynchronyPlugIn.ConfigListener configListener) {
        return dispatcher.addConfigListener(configListener);
    }

    /**
     * Removes a configuration listener object from the internal list
     *
     * @param configListener the listener to remove
     * @return true if the listener was removed
     */
    public boolean removeConfigListener(SynchronyPlugIn.ConfigListener configListener) {
        return dispatcher.removeConfigListener(configListener);
    }

    public SypiRequest newRequest(String endpoint) {
        return new SypiRequest(this, endpoint);
    }

    /**
     * Sends a request whose answer nobody reads (tracking calls) on the background executor.
     * A failure is only logged.
     */
    public void sendRequest(final SypiRequest request) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    request.execute();
                } catch (Throwable t) {
                    SypiLog.logStackTrace(t);
                }
            }
        });
    }

    /**
     * True when the host app started the plug-in into the apply flow (startApplyInterstitial,
     * startApplyPrequal, startApplyForm), so closing apply closes the plug-in instead of returning
     * to the apply screen.
     */
    public boolean isApplyOnly() {
        return preFillManager.isApplyPrefSet();
    }

    public GpPushNotification consumePushNotification() {
        GpPushNotification notification;
        // Reading and clearing happen under one lock, so each stored push is handed out once; null
        // is returned when nothing is pending.
        synchronized (this) {
            notification = this.pendingPush;
            this.pendingPush = null;
        }

        return notification;
    }

    /**
     * Behaves the same as getInstance; the class lock is reentrant, so taking it twice is
     * harmless.
     */
    public synchronized static PlugInManager getSharedInstance() {
        return getInstance();
    }

    /**
     * Gets singleton instance of PlugInManager creating one if it does not already exist
     *
     * @return the existing singleton instance
     */
    public synchronized static PlugInManager getInstance() {
        if (instance == null) {
            // Runs once, before the first instance is built.
            UiThreadUtil.initialize();
            instance = new PlugInManager();
        }

        return instance;
    }

    public Navigator createView(ViewGroup root) {
        if (root == null) {
            // A null root is refused before any navigator is created or registered.
            throw new IllegalArgumentException("Sypi root view can not be null");
        }

        final Navigator view = new Navigator(root, this);
        // Registered as an apply event listener, so it receives events such as LOG_OUT from
        // tearDown.
        registerApplyEventListener(view);

        synchronized (lock) {
            // Replaces any earlier navigator, which getActiveView no longer returns.
            activeView = new WeakReference<>(view);

            return view;
        }
    }

    public void initialize(
            Context context,
            int brandId,
            String accessId,
            String accessKey,
            String locale,
            String platform) {
        if (context == null) {
            // Fails at once on a null context, before any state changes.
            throw new IllegalArgumentException("Context can not be null");
        }

        // Stored first, so getAppContext already returns it while the calls below run.
        appContext = context.getApplicationContext();
        // The credential certificate is fetched again if an earlier download failed.
        credentialCipher.init();

        sessionManager.initialize(
                context,
                brandId,
                accessId,
                accessKey,
                locale,
                platform);
    }

    public static Context wrapWithTheme(Context context) {
        // Returns a new wrapper on each call and leaves the given context unchanged.
        return new ContextThemeWrapper(context, R.style.sypi_BaseTheme);
    }

    public void runInBackground(Runnable runnable) {
        GpShopperSdk.execute(runnable);
    }

    public void postToUiThread(Runnable runnable) {
        UiThreadUtil.post(runnable);
    }

    public static Activity getCurrentActivity() {
        return SynchronyPlugInActivity.getReference();
    }

    public static Activity findActivityOrDefault(Context context) {
        final Activity activity = findActivity(context);
        if (activity != null) {
            return activity;
        }

        return SynchronyPlugInActivity.getReference();
    }

    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }

        // Checked before ContextWrapper because an Activity is itself a ContextWrapper, and would
        // otherwise be unwrapped past.
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            // Unwraps one layer per call; a chain that ends in a context that is not a wrapper
            // gives null.
            return findActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public void onPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Both handlers see every result, the general one first.
        PermissionResultHandler.handlePermissionResult(requestCode, permissions, grantResults);
        NotificationPermissionHelper.onPermissionResult(this, requestCode, permissions, grantResults);
    }
}
