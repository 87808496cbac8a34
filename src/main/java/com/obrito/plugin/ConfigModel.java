package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.utility.SypiLog;

/**
 * The plug-in's session with its server: builds the SDK instance (the "mobile" RPC client) from
 * the client id, name and key and the host, downloads the config document through it, hands the
 * document to the StyleService and tells the config listeners.
 *
 * The config is the "mobile" request "config" with params config_host and release_id; the reply's
 * "config" object is the document.
 */
public class ConfigModel {

    public static final String CONFIG_REQUEST = "config";

    public final PlugInManager sypi;
    public ConfigListenerRegistry listenerRegistry;
    public volatile GpShopperSdk worker;
    public volatile boolean ready = false;

    public int clientId;
    public String clientName;
    public String clientKey;
    /** The host name as the host app passed it (the default host when it passed none). */
    public String environment;
    public String fcmSenderId;

    public ConfigModel(PlugInManager sypi) {
        this.sypi = sypi;
    }

    public void setListenerRegistry(ConfigListenerRegistry registry) {
        this.listenerRegistry = registry;
    }

    /**
     * Builds the SDK instance for this client and host and downloads the config in the
     * background. Listeners get onConfigUpdated and onPluginInitializeComplete(true) when it
     * arrives, onPluginInitializeComplete(false) when the SDK can't be built or the config can't
     * be had (a wrong key is refused by the server).
     */
    public void initialize(Context context, int clientId, String clientName, String clientKey,
                           String hostName, String fcmSenderId) {
        this.clientId = clientId;
        this.clientName = clientName;
        this.clientKey = clientKey;
        this.fcmSenderId = fcmSenderId;
        this.environment = TextUtils.isEmpty(hostName)
                ? SynchronyPlugIn.Environment.PROD.getHost() : hostName;

        GpShopperSdk previous = this.worker;
        try {
            if (previous != null) {
                GpShopperSdk.unregister(previous.getConfig());
            }
            GpShopperSdk.Builder builder = new GpShopperSdk.Builder(context)
                    .setClientId(clientId)
                    .setName(clientName)
                    .setClientKey(clientKey)
                    .setHostUrl(new ServerAddress(environment).toString());
            GpShopperSdk sdk = builder.build();
            sdk.startSession();
            sdk.initializePlugins();
            this.worker = sdk;
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
            this.worker = null;
            this.ready = false;
            notifyComplete(false);
            return;
        }
        this.sypi.getStateMachine().loadConfig();
        GpShopperSdk.execute(() -> notifyComplete(downloadConfig()));
    }

    /**
     * Downloads the config again with the current SDK instance; listeners get onConfigUpdated
     * when it arrives. Does nothing before initialize.
     */
    public void refresh() {
        if (worker == null) {
            return;
        }
        GpShopperSdk.execute(this::downloadConfig);
    }

    /**
     * Runs on a background thread. True when a config was downloaded and taken.
     */
    public boolean downloadConfig() {
        try {
            StyleService styles = sypi.getProfileFlow();
            SypiRequest request = new SypiRequest(sypi, CONFIG_REQUEST);
            request.skipSession();
            request.addParam("config_host", styles.getConfigHost());
            request.addParam("release_id", styles.getReleaseId());
            ApiResponse response = new ApiResponse(request.execute());
            JsonObject document = JsonTool.getJsonObject(response.rawJson, "config", null);
            if (!"200".equals(response.statusCode) || document == null) {
                SypiLog.e("sypi", "Config refused: " + response.statusCode + " " + response.messageText);
                return false;
            }
            styles.loadConfig(document);
            ready = true;
            sypi.setInitialized(true);
            if (listenerRegistry != null) {
                listenerRegistry.notifyConfigUpdated();
            }
            return true;
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
            return false;
        }
    }

    public void notifyComplete(boolean success) {
        if (listenerRegistry != null) {
            listenerRegistry.notifyPluginInitializeComplete(success);
        }
    }

    /** A config has been downloaded: the plug-in is ready for use. */
    public boolean isReady() {
        return ready && worker != null;
    }

    public boolean i() {
        return isReady();
    }

    public GpShopperSdk getWorker() {
        return worker;
    }

    public String getEnvironment() {
        return environment;
    }

    /** The host the plug-in talks to; it decides the image and asset hosts (dev or live). */
    public String getSiteId() {
        return environment;
    }

    /**
     * The id the client's assets are filed under on the asset host: the client id.
     */
    public int getSessionTimeout() {
        return clientId;
    }

    public String getClientId() {
        return String.valueOf(clientId);
    }

    public String getClientName() {
        return clientName;
    }

    /** The card's display name for an account type (constants.productNames). */
    public String getCardName(String accountType) {
        return sypi.getProfileFlow().getProductName(accountType);
    }

    /** Whether the login screen lets the user edit the user id (setting userIdEditable). */
    public boolean isUserIdEditable() {
        ConfigReader reader = sypi.getProfileFlow().getConfigReader();
        return reader == null || reader.getBoolean("userIdEditable", true);
    }

    /** Whether apply is offered from login (feature apply). */
    public boolean isApplyEnabled() {
        ConfigReader reader = sypi.getProfileFlow().getConfigReader();
        return reader != null && reader.getBoolean("apply", false);
    }
}
