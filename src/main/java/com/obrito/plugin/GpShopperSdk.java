/*
 * Builds and holds one SDK client per service endpoint. Builder collects the host, credentials and
 * plug-ins, validates them in build(), creates the signer and endpoint config, and constructs the
 * client. The client wires up device info, a visit tracker and activity lifecycle callbacks before
 * handing itself to every plug-in. build() registers the result in a static map so that find() can
 * look it up by endpoint. Plug-in initialization and session start are separate calls made
 * afterwards, and background work runs on a shared cached thread pool.
 */
package com.obrito.plugin;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dratara.sdk.utility.UiThreadUtil;

import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GpShopperSdk
{
    public final Application      application;
    public final HmacSigner       apiService;
    public final ServiceEndpoint  config;
    public final ActivityLifecycleTracker lifecycleCallbacks;
    public final DeviceInfo2      deviceInfo;
    public final List<SdkTask>    plugins;
    public final Map<Class, SdkTask>    pluginsByClass;
    public final VisitSession     tracker;

    public SessionData     session;
    public AtomicBoolean   initialized = new AtomicBoolean(false);
    public Object extra = null;

    /**
     * A TreeMap keyed by endpoint, so ServiceEndpoint must have a natural ordering. Every access
     * is synchronized on the map itself.
     */
    public static final Map<ServiceEndpoint, GpShopperSdk> INSTANCES = new TreeMap<>();

    public static void register(GpShopperSdk client)
    {
        final ServiceEndpoint config = client.getConfig();
        synchronized (INSTANCES) {
            // The first client registered for an endpoint stays; a later one with an equal
            // endpoint is ignored rather than replacing it.
            if (!INSTANCES.containsKey(config)) {
                INSTANCES.put(config, client);
            }
        }
    }

    public GpShopperSdk(Builder builder, ServiceEndpoint config, HmacSigner apiService)
    {
        // application is assigned before DeviceInfo2 is created, because the DeviceInfo2
        // constructor reads this client's context to load the device id.
        this.application = builder.application;
        this.plugins = builder.plugins;
        this.pluginsByClass = builder.pluginsByClass;
        this.extra = builder.extra;

        this.config = config;
        this.apiService = apiService;
        // The authority and scheme parsed from the host URL in build() are passed as DeviceInfo2's
        // app id and visit id.
        this.deviceInfo = new DeviceInfo2(this, config, builder.authority, builder.scheme);

        // The tracker is set after deviceInfo, so DeviceInfo2 cannot reach getTracker() until this
        // point.
        this.tracker = new VisitSession(application, config, this.deviceInfo.getDeviceId());
        this.lifecycleCallbacks = new ActivityLifecycleTracker(config);

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Each plug-in gets a reference to this client here. Its initialize() only runs later,
        // through initializePlugins(), which build() does not call.
        for (SdkTask plugin : plugins)
        {
            plugin.setGpShopperSdk(this);
        }
    }
    public void initializePlugins() {
        for (SdkTask plugin : plugins) {
            plugin.initialize();
        }
    }

    public ServiceEndpoint getConfig()
    {
        return config;
    }

    public HmacSigner getApiService()
    {
        return apiService;
    }

    public DeviceInfo2 getDeviceInfo()
    {
        return deviceInfo;
    }

    public Context getContext() {
        return application;
    }

    /**
     * Until startSession() has run, this returns a new empty SessionData on every call, and
     * nothing done to it is kept.
     */
    public synchronized SessionData getSession() {
        return this.session == null? new SessionData(): session;
    }

    public Object getExtra() {
        return extra;
    }

    public static void unregister(ServiceEndpoint config) {
        synchronized (INSTANCES) {
            INSTANCES.remove(config);
        }
    }

    /**
     * Creates the session on the first call; later calls do nothing.
     */
    public void startSession() {
        // compareAndSet lets exactly one caller through, even under concurrent calls. The session
        // is then created under the same lock that getSession uses.
        if(!this.initialized.compareAndSet(false, true)) {
            return;
        }
        synchronized (this) {
            this.session = SessionData.create();
        }
    }

    public VisitSession getTracker() {
        return this.tracker;
    }

    public ActivityLifecycleTracker getLifecycleCallbacks()
    {
        return lifecycleCallbacks;
    }

    /**
     * A cached pool creates threads as needed and reuses idle ones, with no upper bound on
     * concurrent tasks.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable)
    {
        EXECUTOR.execute(runnable);
    }

    /**
     * Returns null when no client was registered for the endpoint.
     */
    public static GpShopperSdk find(ServiceEndpoint config) {
        synchronized (INSTANCES) {
            return INSTANCES.get(config);
        }
    }

    /**
     * Provides a fluent API for configuring an {@link com.obrito.plugin.GpShopperSdk}
     */
    public static class Builder {

        public final Application application;

        public String  clientKey;
        public String  clientName;
        public String  hostUrl;
        public String  authority;
        public String  scheme;

        /**
         * Keyed by plug-in class and sorted by ClassNameComparator. Adding a second plug-in of the
         * same class replaces the first, and build() lists plug-ins in class-name order.
         */
        public final Map<Class, SdkTask> pluginsByClass = new TreeMap<>(new ClassNameComparator());
        public List<SdkTask> plugins;
        public Map pluginsByClassCopy = new TreeMap<>();
        public boolean sandboxEnabled = false;
        public boolean legacyMode = false;
        public boolean verboseLogging = false;

        public int clientId;
        public Object extra;

        /**
         * Constructs a new Builder.
         *
         * @param application
         *         a context whose application context is used; must not be null
         */
        public Builder(final Context application) throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException
        {
            // UiThreadUtil is initialized before the null check, so it runs even when the
            // constructor then throws.
            UiThreadUtil.initialize();

            if (null == application) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            // The application context is cast to Application, which the lifecycle registration in
            // the client constructor needs.
            this.application = (Application) application.getApplicationContext();
            this.sandboxEnabled = false;
            this.legacyMode = false;
            this.verboseLogging = false;

            // Unless setExtra replaces it, the client's extra object is a new HttpClientFactory.
            this.extra = new HttpClientFactory();
        }

        /**
         * Sets the client [name].
         *
         * @param name
         *         the client [name]
         *
         * @return the builder
         */
        public Builder setName(String name) {
            this.clientName = name;
            return this;
        }

        public void setExtra(Object factory) {
            this.extra = factory;
        }

        /**
         * Turns the sandbox flag on.
         *
         * @return the builder
         */
        public Builder enableSandbox() {
            this.sandboxEnabled = true;
            return this;
        }

        /**
         * Sets the host as a URI; its authority and scheme are read when building.
         *
         * @param url
         *         the host name as a URI
         *
         * @return the builder
         */
        public Builder setHostUrl(String url) {
            this.hostUrl = url;
            return this;
        }

        /**
         * Disables verbose logging.
         *
         * @return the builder
         */
        public Builder disableVerboseLogging() {
            this.verboseLogging = false;
            return this;
        }

        /**
         * Adds a single {@link SdkTask}, keyed by its class. Null is ignored.
         *
         * @param plugin
         *         the plugin
         *
         * @return the builder
         */
        public Builder addPlugin(SdkTask plugin) {
            if(plugin != null) {
                this.pluginsByClass.put(plugin.getClass(), plugin);
            }
            return this;
        }

        /**
         * Builds the SDK instance and registers it for lookup.
         *
         * @return the configured instance
         */
        public GpShopperSdk build() throws GeneralSecurityException {
            RequestBuilderRegistry.registerBuilders(this.pluginsByClassCopy);
            // For example, a builder with host, key and name set but clientId left at 0 fails
            // here, before any client is created.
            if (TextUtils.isEmpty(hostUrl) || TextUtils.isEmpty(this.clientKey)
                    || TextUtils.isEmpty(this.clientName) || clientId <= 0) {
                throw new IllegalArgumentException(
                        "Invalid client key, name, host name or ID");
            }

            try
            {
                // Only the scheme is kept conditionally: a URL without one leaves the previous
                // scheme value, while authority is overwritten even when null. Any parse failure
                // becomes an IllegalArgumentException without the cause.
                final Uri uriObject = Uri.parse(hostUrl);
                authority = uriObject.getAuthority();
                final String scheme = uriObject.getScheme();
                if (null != scheme)
                {
                    this.scheme = scheme;
                }
            }
            catch (Throwable t)
            {
                throw new IllegalArgumentException("Invalid host name");
            }
            // The list is rebuilt on every build() from the sorted map, so its order follows class
            // names, not the order of addPlugin calls.
            this.plugins = new ArrayList<>();
            for (Map.Entry<Class, SdkTask> entry :
                    this.pluginsByClass.entrySet()) {
                this.plugins.add(entry.getValue());
            }
            final HmacSigner apiService = HmacSigner.create(this.clientKey);
            final ServiceEndpoint config =
                    new ServiceEndpoint(this.clientId, this.clientKey, this.clientName, this.hostUrl);
            final GpShopperSdk client =
                    new GpShopperSdk(this, config, apiService);
            // Because of register's first-wins rule, a second build() for an equal endpoint
            // returns a new client while find() still returns the first one.
            register(client);
            return client;
        }

        /**
         * Sets the numeric client ID.
         *
         * @param id
         *         the client [id:]
         *
         * @return the builder
         */
        public Builder setClientId(int id) {
            clientId = id;
            return this;
        }

        /**
         * Sets the client key.
         *
         * @param key
         *         the client [key:]
         *
         * @return the builder
         */
        public Builder setClientKey(String key) {
            this.clientKey = key;
            return this;
        }
    }

    /**
     * Comparator for class pairs used to arrange them in list of plug-ins.
     */
    public static class ClassNameComparator implements Comparator<Class> {
        @Override
        public int compare(Class aClass, Class aClass1) {
            return compareClasses(aClass, aClass1);
        }

        public int compareClasses(Class class1, Class class2) {
            // compares the classes' string forms; null sorts first

            if ((class1 == null) && (class2 == null)) {
                return 0;
            }

            if (class1 == null) {
                return -1; // class1 was null, so comes first
            }

            if (class2 == null) {
                return 1; // class2 was null, so comes first
            }

            // Class.toString() includes a "class " or "interface " prefix. So every class sorts
            // before every interface, and within the same kind com.a.B sorts before com.a.C.
            return class1.toString().compareTo(class2.toString());
        }
    }
}
