package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dratara.sdk.pushnotification.GpPushNotification;
import com.obrito.plugin.apply.networking.DataShareResponse;
import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.JwtEncodeResponse;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.Store;
import com.obrito.plugin.utility.SypiLog;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SynchronyPlugIn {

    private static final String VERSION_NAME = "5.8.4";
    private static final String BUILD_TIME = "20250930.1444";
    private static final String BUILD_REVISION = "r";
    private static final String DEFAULT_CONFIG_VERSION = "v5.8";

    /**
     * Listener for configuration, login status and initialization events.
     */
    public interface ConfigListener {

        /**
         * Callback notifying that a new configuration has been downloaded.
         */
        void onConfigUpdated();

        /**
         * Callback notifying that login status has changed.
         */
        void onLogInStatusChanged(boolean status);

        /**
         * Callback notifying when the Plugin initialization is completed.
         * @param status true if the initialization was successful.
         */
        void onPluginInitializeComplete(boolean status);
    }

    /**
     * Callback to be executed when Offers have been received.
     */
    public interface OffersCallback {

        void onSuccess(List<Offer> offerList, Map<Long, Store> storeLocations);

        void onFailure(Exception exception);
    }

    /**
     * Callback to be executed when Rewards status has been received.
     */
    public interface RewardsCallback {

        void onSuccess(Rewards rewards);

        void onFailure(Exception exception);
    }

    /**
     * Callback to be executed when Digital Card details have been received.
     */
    public interface DigitalCardCallback {

        void onSuccess(DigitalCard card);

        void onFailure(Exception exception);
    }

    /**
     * Callback to be executed when Account details have been received.
     */
    public interface AccountCallback {

        void onSuccess(Account account);

        void onFailure(Exception exception);
    }

    /**
     * Callback to be executed when customer Snapshot details have been received.
     */
    public interface SnapshotCallback {

        void onSuccess(List<Account> accounts);

        void onFailure(Exception exception);
    }

    /**
     * Callback through which partner data is returned.
     */
    public interface PartnerDataCallback {

        /**
         * callback when partner data is returned.
         *
         * @param encodeResponse partner decoded data.
         */
        void onSuccess(JwtEncodeResponse encodeResponse);
    }

    public final PlugInManager components;

    public SynchronyPlugIn() {

        components = PlugInManager.getInstance();
    }

    /**
     * Enum that defines environments that can be set for plugin initialization.
     */
    public enum Environment {

        API_UAT("api-uat.platform.example"),
        API_UAT_EXT("api-uat-ext.platform.example"),
        API_DEV("api-dev.platform.example"),
        API_PREPROD("api-preprod.platform.example"),
        API_CORE_DEV("api-core-cleanup-dev.platform.example"),
        API_QA("api-qa.platform.example"),
        PY3("py3-uat.legacy.example"),
        DEV("dev.legacy.example"),
        QA("qa-uat.legacy.example"),
        UAT("uat.legacy.example"),
        /**
         * This has the same host as API_PREPROD, so host-based checks such as isDev cannot tell
         * the two apart.
         */
        PRE_PROD("api-preprod.platform.example"),
        PROD("api.platform.example"),
        NF_DEV("nightfox-dev.platform.example"),
        NF_UAT("nightfox-uat.platform.example"),
        APIGEE_DEV("apigee-dev.platform.example"),
        APIGEE_UAT("apigee-uat.platform.example");

        private final String host;

        Environment(String host) {
            this.host = host;
        }

        private static String getDefaultHost() {
            return PROD.getHost();
        }

        public String getHost() {
            return host;
        }

        /**
         * Any host not listed counts as dev, including null, custom and unknown hosts, because
         * equalsIgnoreCase returns false for all of them. API_PREPROD shares PRE_PROD's host, so
         * it is also treated as non-dev even though it is not named here.
         */
        public static boolean isDev(String host){
            return !API_UAT.getHost().equalsIgnoreCase(host)
                    && !API_QA.getHost().equalsIgnoreCase(host)
                    && !PRE_PROD.getHost().equalsIgnoreCase(host)
                    && !PROD.getHost().equalsIgnoreCase(host)
                    && !APIGEE_UAT.getHost().equalsIgnoreCase(host)
                    && !API_UAT_EXT.getHost().equalsIgnoreCase(host);
        }
    }

    /**
     * Every call returns a new wrapper and nothing is cached at this level, so any shared state
     * has to come through components.
     */
    public static SynchronyPlugIn getInstance() {
        return new SynchronyPlugIn();
    }
    public static String getDefaultConfigVersion() {
        return DEFAULT_CONFIG_VERSION;
    }

    /**
     * Get version name of the host application package.
     *
     * @return version name, or an empty string if it cannot be read
     */
    public static String getVersionName() {
        // Any failure while reading the package info, including a null context, is printed and
        // returned as an empty string rather than an exception.
        try {
            Context context = getInstance().components.getAppContext();
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Get the full text value for the product, version and build.
     *
     * @param productName name of the product.
     * @return product name followed by version and build time
     */
    public static String getVersionText(String productName) {
        StringBuilder builder = new StringBuilder();
        // Locale.US keeps the output independent of the device locale.
        Formatter formatter = new Formatter(builder, Locale.US);
        formatter.format("%s %s", productName, VERSION_NAME);
        // The build time in parentheses is left out when BUILD_TIME is empty. With a product name
        // "App", the result starts with "App 5.8.4".
        if (!TextUtils.isEmpty(BUILD_TIME)) {
            formatter.format(" (%s)", BUILD_TIME);
        }
        return builder.toString();
    }
    /**
     * Get the text value of the build in the format "5.8.4-20250930.1444r"
     *
     * @return build of the product
     */
    public static String getAltVersionText() {

        return VERSION_NAME + "-" + BUILD_TIME + BUILD_REVISION;
    }

    /**
     * Restarts the PlugIn with the stored config.
     *
     * This can only be done if there is a stored configuration from a previous valid initialize,
     * otherwise it'll throw {@link IllegalStateException}
     */
    public void restoreFromStoredConfig(Context context) {

        // This relies on the SypiClient saved by the nine-argument initialize. Restoring calls
        // that initialize again, so the stored client is rewritten with the same values each time.
        SypiClient client = SypiClient.readFromPreferences(context);
        if (client.isValid()) {
            initialize(context,
                       client.getId(),
                       client.getName(),
                       client.getKey(),
                       client.getHost(),
                       client.getFcmSenderId(),
                       client.getConfigHost(),
                       client.getReleaseId(),
                       client.getServiceHostName());
        } else {
            // This is thrown when nothing valid was saved, for example when only
            // initWithPushNotification has run.
            throw new IllegalStateException("Sypi must been initialized at least once before");
        }
    }

    /**
     * Initialize the plugin.
     *
     * @param context             Application context
     * @param clientId            Client ID
     * @param clientName          Client name
     * @param clientKey           Client Key
     *
     */
    public void initialize(Context context,
                           int clientId,
                           String clientName,
                           String clientKey) {
        // No host is passed here. Only the Environment overloads substitute the production host
        // for null, so on this path null is passed through unchanged.
        initialize(context, clientId, clientName, clientKey, null, null, null);
    }
    /**
     * Initialize the plugin.
     *
     * @param context             Application context
     * @param clientId            Client ID
     * @param clientName          Client name
     * @param clientKey           Client Key
     * @param environment         environment to use, or null for the default host
     *
     */
    public void initialize(Context context,
                           int clientId,
                           String clientName,
                           String clientKey,
                           Environment environment) {
        // environment is declared as Environment, so this resolves to the Environment overload
        // below, not to the one taking a String host name.
        initialize(context, clientId, clientName, clientKey, environment, null /* senderId */);
    }
    /**
     * Initialize the plugin.
     *
     * @param context             Application context
     * @param clientId            Client ID
     * @param clientName          Client name
     * @param clientKey           Client Key
     * @param environment         environment to use, or null for the default host
     * @param fcmSenderId         (optional) FCM senderId
     *
     */
    public void initialize(Context context,
                           int clientId,
                           String clientName,
                           String clientKey,
                           Environment environment,
                           String fcmSenderId) {
        // A null environment becomes the production host here. This is the only place the shown
        // code applies that default.
        initialize(context, clientId, clientName, clientKey,
                environment == null ? Environment.getDefaultHost() : environment.getHost(),
                fcmSenderId);
    }

    /**
     * Initialize the plugin.
     *
     * @param context             Application context
     * @param clientId            Client ID
     * @param clientName          Client name
     * @param clientKey           Client Key
     * @param hostName            (optional) host name for endpoint, pass null if not required
     */
   public void initialize(Context context,
                          int clientId,
                          String clientName,
                          String clientKey,
                          String hostName) {
       initialize(context, clientId, clientName, clientKey, hostName, null, null);
   }

    /**
     * Initialize the plugin.
     *
     * @param context             Application context
     * @param clientId            Client ID
     * @param clientName          Client name
     * @param clientKey           Client Key
     * @param hostName            (optional) host name for endpoint, pass null if not required
     * @param fcmSenderId       (optional) Firebase senderId
     */
    public void initialize(Context context,
                           int clientId,
                           String clientName,
                           String clientKey,
                           String hostName,
                           String fcmSenderId) {
        initialize(context, clientId, clientName, clientKey, hostName, fcmSenderId, null);
    }

    /**
     * Initialize the plugin.
     *
     * @param context             Application context
     * @param clientId            Client ID
     * @param clientName          Client name
     * @param clientKey           Client Key
     * @param hostName            (optional) host name for endpoint, pass null if not required
     * @param fcmSenderId         (optional) Firebase senderId
     * @param configHost          (optional) A host name for the config endpoint
     */
    public void initialize(Context context,
                           int clientId,
                           String clientName,
                           String clientKey,
                           String hostName,
                           String fcmSenderId,
                           String configHost) {
        initialize(context, clientId, clientName, clientKey, hostName, fcmSenderId, configHost, null);
    }

     /**
     * Initialize the plugin.
     *
     * @param context             Application context
     * @param clientId            Client ID
     * @param clientName          Client name
     * @param clientKey           Client Key
     * @param hostName            (optional) host name for endpoint, pass null if not required
     * @param fcmSenderId         (optional) Firebase senderId
     * @param configHost          (optional) A host name for the config endpoint
     * @param versionName                  (optional) SyPi release version
     */
    public void initialize(Context context,
                           int clientId,
                           String clientName,
                           String clientKey,
                           String hostName,
                           String fcmSenderId,
                           String configHost,
                           String versionName) {
        initialize(context, clientId, clientName, clientKey, hostName, fcmSenderId, configHost, versionName, null);
    }


    /**
     * Initialize the plugin and store the client configuration for later restore.
     *
     * @param context             Application context
     * @param clientId            Client ID
     * @param clientName          Client name
     * @param clientKey           Client Key
     * @param hostName            (optional) host name for endpoint, pass null if not required
     * @param fcmSenderId         (optional) Firebase senderId
     * @param configHost          (optional) A host name for the config endpoint
     * @param versionName                  (optional) SyPi release version, the default config version if empty
     * @param serviceHostName            (optional) host name for endpoint, pass null if not required
     */
    public void initialize(Context context,
                           int clientId,
                           String clientName,
                           String clientKey,
                           String hostName,
                           String fcmSenderId,
                           String configHost,
                           String versionName,
                           String serviceHostName) {
        // Config host and release id go to the profile flow before components.initialize runs, so
        // both are already set when it starts.
        components.getProfileFlow().setConfigHost(configHost);
        // A null or empty versionName falls back to the default config version, v5.8. The
        // SypiClient below stores the raw value, so a later restore falls back the same way.
        if(TextUtils.isEmpty(versionName)){
            components.getProfileFlow().setReleaseId(getDefaultConfigVersion());
        }else{
            components.getProfileFlow().setReleaseId(versionName);
        }
        components.initialize(
                context, clientId, clientName, clientKey, hostName, fcmSenderId);
        // The service host is set after components.initialize, and a null serviceHostName is
        // passed through as well.
        components.getCacheStore().setHost(serviceHostName);
        // The client is saved on every full initialize, including calls from
        // restoreFromStoredConfig and getActivityIntent. restoreFromStoredConfig later loads what
        // is saved here.
        SypiClient service = new SypiClient(clientId, clientName, clientKey, hostName, fcmSenderId, configHost, versionName, serviceHostName);
        service.save(context);
    }

    /**
     * Use this to handle push notifications yourself without the full initialize; pass the
     * push data to processNotification.
     */
    public void initWithPushNotification(Context context,
                                         int clientId,
                                         String clientName,
                                         String clientKey,
                                         String hostName,
                                         String fcmSenderId) {
        // This does only the component setup. It sets no config host, release id or service host
        // and saves no client, so restoreFromStoredConfig cannot rely on a call made only through
        // here.
        components.initialize(
                context, clientId, clientName, clientKey, hostName, fcmSenderId);
    }

    /**
     * Set Context this is used to updated SDK context when there is a context change.
     * @param context Current Application Context
     */
    public void setContext(Context context) {
        components.attachContext(context);
    }

    /**
     *  Disables the internal logging
     */
    public void disableLogging() {
        SypiLog.setLoggingIsEnabled(false);
    }

    /**
     * Enables the internal logging
     */
    public void enableLogging() {
        SypiLog.setLoggingIsEnabled(true);
    }

    /**
     * Check if the plugin is initialized and ready for use.
     *
     * @return true if the plugin is ready for use.
     */
    public boolean isInitialized() {
        return components.getSessionManager().isReady();
    }

    /**
     * Disable the POST_NOTIFICATIONS permission request.  See
     * enablePostNotificationsPermissionRequest.
     */
    public void disablePostNotificationsPermissionRequest() {
        components.setPushEnabled(false);
    }

    /**
     * Enable the POST_NOTIFICATIONS permission request.
     */
    public void enablePostNotificationsPermissionRequest() {
        components.setPushEnabled(true);
    }

    /**
     * Whether or not the SDK will automatically request POST_NOTIFICATIONS.
     *
     * @param shouldRequest Request permission automatically when an activity is launched.
     */
    public void setWillRequestPermissionAutomatically(boolean shouldRequest) {
        components.setVisible(shouldRequest);
    }

    public static Intent addQuickScreenPreFillData(Intent intent, String clientId,
                                                           ApplyPreFillData applyPreFillData) {
        // This uses the same extra key as the push message attached in getActivityIntent. putExtra
        // replaces an existing value, so an intent carries only one of the two. The same intent is
        // returned for chaining.
        intent.putExtra(
                "KEY_SCRIPT_ACTION",
                new QuickScreenAction(new AcceptancePreFill(clientId, applyPreFillData)));
        return intent;
    }

    /**
     * Whether or not the plugin will be closed when Apply is closed.
     * @param shouldClose true to close the plugin on Apply close.
     */
    public void setWillClosePluginOnApplyClose(boolean shouldClose) {
        components.setPaused(shouldClose);
    }

    /**
     * Set Apply Data used as defaults for the Apply form fields.
     */
    public void setPreFillApplyData(ApplyPreFillData applyPreFillData) {
        components.setPreFillData(applyPreFillData);
    }

    /**
     * Set Sdp call back.
     * @param sdpCallBack call back for sdp info
     */
    public void setSdpCallBack(SdpCallBack sdpCallBack) {
        components.getPreFillManager().setSdpCallback(sdpCallBack);
    }

    /**
     * Sets the listener for Apply approval decisions.
     * @param callback decision interaction listener
     */
    public void setApplyApprovalCallback(SypiApprovalData.DecisionInteractionListener callback)
    {
        ApplyManager.addDecisionListener(callback);
    }

    /**
     * Sets DataShare using a short token
     */
    public void preFillWithDataShare(String shareToken, SyfCallback<DataShareResponse> callback) {
        // The call is rejected until the session manager reports ready, which is the same check
        // isInitialized uses.
        if (!components.getSessionManager().isReady()) {
            throw new IllegalStateException("SynchronyPlugIn.initialize() has not been called");
        }
        components.getPreFillManager().preFillWithDataShare(shareToken, callback);
    }

    /**
     * Dismisses currently visible screen.
     */
    public void closePlugin() {
        components.getActiveView().close();
    }

    /**
     * Clears the stored user history.
     */
    public void resetHistoryService() {
        components.getAuthManager().clearHistory();
    }

    /**
     * Passes a back press to the current screen.
     */
    public void onBackPressed() {
        components.getActiveView().goBack();
    }

    /**
     * Passes a push notification intent to the plugin.
     *
     * @return true if the intent was handled.
     */
    public boolean processNotification(Intent intent) {
        return components.handlePushIntent(intent);
    }

    /**
     * Begins the default flow.
     *
     * @see #getActivityIntent(Activity, int, String, String, String)
     */
    public void startDefault() {
        // This clears history and the apply preference and marks the host app not ready, undoing
        // what the Apply start methods set.
        resetHistoryService();
        components.getPreFillManager().clearApplyPref();
        SdkState.getInstance().setHostAppReady(false);
    }

    /**
     * Starts the Apply flow with the interstitial screen.
     *
     * @see #getActivityIntent(Activity, int, String, String, String)
     */
    public void startApplyInterstitial() {
        startApply(false);
    }

    /**
     * Starts the Apply prequal flow, skipping the interstitial screen.
     *
     * @see #getActivityIntent(Activity, int, String, String, String)
     */
    public void startApplyPrequal() {
        // Prequal is the only start method that sets the host app ready. startApplyInterstitial
        // and startApplyForm leave that flag as it was.
        SdkState.getInstance().setHostAppReady(true);
        startApply(true);
    }

    /**
     * Presents the Application form, skipping the interstitial screen.
     *
     * @see #getActivityIntent(Activity, int, String, String, String)
     */
    public void startApplyForm() {
        startApply(true);
    }

    /**
     * History is reset before the apply preference is set. The interstitial is skipped only when
     * asked. The Apply start methods differ in this flag and in the host app ready flag.
     */
    public void startApply(boolean isSkipInterstitial) {
        resetHistoryService();
        components.getPreFillManager().setApplyPref();
        if (isSkipInterstitial) {
            components.getAuthManager().requestApplyFromHost();
        }
    }

    /**
     * Skips the default interstitial screen.
     */
    public void skipDefaultInterstitial() {
        // Unlike startApply, this leaves history and the apply preference untouched.
        components.getAuthManager().requestApplyFromHost();
    }


    /**
     * Checks if user has logged in before.
     *
     * @see #resetHistoryService()
     */
    public boolean userHasLoggedInBefore() {
        return components.getStateMachine().hasLoggedInBefore();
    }

    /**
     * Logs the user out.
     *
     * @see #isLoggedIn()
     */
    public void logOut() {
        components.logOutIfActive();
    }

    /**
     * Checks if user is logged in.
     *
     * @return true if user is logged in otherwise false.
     */
    public boolean isLoggedIn() {
        return components.getStateMachine().isLoggedIn();
    }

    /**
     * fetches the account information.
     *
     * @param callback  to be executed upon APIs completion
     * @param showActivity passed on to the account request
     */
    public void fetchAccount(AccountCallback callback, boolean showActivity) {
        components.getStateMachine().fetchAccount(callback, showActivity);
    }

    /**
     * fetches the customer snapshot.
     *
     * @param callback  to be executed upon APIs completion
     * @param showActivity passed on to the snapshot request
     */
    public void fetchSnapshot(SnapshotCallback callback, boolean showActivity) {
        components.getStateMachine().fetchSnapshot(callback, showActivity);
    }

    /**
     * Fetches the configured Offers for the client.
     *
     * @param callback  to be executed upon APIs completion
     * @param isRefresh passed on to the offers request
     */
    public void fetchOffers(OffersCallback callback, boolean isRefresh) {
        components.getScreenRouter().fetchOffers(callback, isRefresh);
    }

    /**
     * Fetches Reward status of the current user.
     *
     * @param callback  to be executed upon APIs completion
     */
    public void fetchRewards(RewardsCallback callback, boolean isRefresh) {
        components.getConfigLoader().fetchRewards(callback, isRefresh);
    }


    /**
     * Initializes the plugin and returns the Intent that starts its Activity.
     *
     * @see #startApplyInterstitial()
     * @see #startApplyForm()
     */
    public Intent getActivityIntent(Activity activity,
                                    int clientId,
                                    String clientName,
                                    String clientKey,
                                    String hostName) {
        return getActivityIntent(activity, clientId, clientName, clientKey, hostName, null);
    }
    /**
     * Initializes the plugin and returns the Intent that starts its Activity.
     *
     * @see #startApplyInterstitial()
     * @see #startApplyForm()
     */
    public Intent getActivityIntent(Activity activity,
                                    int clientId,
                                    String clientName,
                                    String clientKey,
                                    Environment environment) {
        // environment.host is read directly, so a null environment throws NullPointerException
        // here. The initialize overloads instead fall back to production.
        return getActivityIntent(activity, clientId, clientName, clientKey, environment.host, null);
    }
    /**
     * Initializes the plugin and returns the Intent that starts its Activity.
     *
     * @param fcmSenderId         FCM SenderId is used to set push notifications.
     * @see #startApplyInterstitial()
     * @see #startApplyForm()
     */
    public Intent getActivityIntent(Activity activity,
                                    int clientId,
                                    String clientName,
                                    String clientKey,
                                    Environment environment,
                                    String fcmSenderId) {
        // As above, environment must not be null on this path.
        return getActivityIntent(activity, clientId, clientName, clientKey, environment.host, fcmSenderId);
    }
    /**
     * Initializes the plugin and returns the Intent that starts its Activity.
     *
     * @param fcmSenderId         FCM SenderId is used to set push notifications.
     */
    public Intent getActivityIntent(Activity activity,
                                    int clientId,
                                    String clientName,
                                    String clientKey,
                                    String environment,
                                    String fcmSenderId) {
        // An empty versionName makes initialize use the default config version.
        return getActivityIntent(activity, clientId, clientName, clientKey, environment, fcmSenderId, "");
    }

    /**
     * Initializes the plugin and returns the Intent that starts its Activity.
     *
     * @see #startApplyInterstitial()
     * @see #startApplyForm()
     */
    public Intent getActivityIntent(Context context,
                                    int clientId,
                                    String clientName,
                                    String clientKey,
                                    String environment,
                                    String fcmSenderId,
                                    String versionName) {
        return getActivityIntent(context, clientId, clientName, clientKey, environment,
                fcmSenderId, versionName, null);
    }
    /**
     * Initializes the plugin and returns the Intent that starts its Activity. A pending push
     * notification is attached to the Intent when present.
     *
     * @see #startApplyInterstitial()
     * @see #startApplyForm()
     */
    public Intent getActivityIntent(Context context,
                                    int clientId,
                                    String clientName,
                                    String clientKey,
                                    String environment,
                                    String fcmSenderId,
                                    String versionName,
                                    String hostName) {

        // The parameter named environment is passed as hostName, and hostName becomes
        // serviceHostName. configHost is always null on this path. This full initialize also saves
        // the client.
        initialize(context, clientId, clientName, clientKey, environment, fcmSenderId,
                null, versionName, hostName);
        GpPushNotification pushMessage = components.consumePushNotification();

        final Intent intent;
        // A pending push notification routes the launch through LaunchPlugInActivity with the
        // message attached. Otherwise SynchronyPlugInActivity opens directly.
        if(pushMessage == null) {
            intent = new Intent(context, SynchronyPlugInActivity.class);
        } else {
            intent = new Intent(context, LaunchPlugInActivity.class);
            intent.putExtra("KEY_SCRIPT_ACTION", (Parcelable) pushMessage);
        }
        // These extras carry the endpoint host under CLIENT_HOST_NAME and the FCM sender id under
        // CLIENT_GCM_SENDER_ID. The service host name is not added to the intent.
        intent.putExtra("CLIENT_ID", clientId);
        intent.putExtra("CLIENT_NAME", clientName);
        intent.putExtra("CLIENT_KEY", clientKey);
        intent.putExtra("CLIENT_HOST_NAME", environment);
        intent.putExtra("CLIENT_GCM_SENDER_ID", fcmSenderId);
        intent.putExtra("CLIENT_RELEASE_ID", versionName);

        return intent;
    }

    /**
     * Hides the close button on the login/interstitial screen.
     */
    public void hideLoginCloseButton() {
        components.getNavigator().setCloseButtonHidden(true);
    }

    /**
     * Set a callback through which partner data is returned.
     *
     * @param isInitialized is partner setup or not.
     */
    public void setPartnerDataCallback(PartnerDataCallback callback, Boolean isInitialized) {
        // isInitialized is a boxed Boolean and is forwarded unchanged, null included. The callback
        // is set through a static method on JwtPartnerData, so it is not tied to this wrapper.
        components.setInitialized(isInitialized);
        JwtPartnerData.setCallback(callback);
    }

    /**
     * Add listeners to track any config loader events.
     *
     * @return true if added.
     */
    public boolean addConfigListener(ConfigListener listener) {
        return components.addConfigListener(listener);
    }

    /**
     * Removes The added listener.
     * @return true if removed.
     */
    public boolean removeConfigListener(ConfigListener listener) {
        return components.removeConfigListener(listener);
    }

    /**
     * Forwards permission request results to the plugin.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] results) {
        components.onPermissionsResult(requestCode, permissions, results);
    }
}
