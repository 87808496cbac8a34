/*
 * Builds one OkHttpClient, used through getHttpClient, with 60-second connect, read and write
 * timeouts. Its cookie jar wraps a CookieManager whose policy accepts no cookies.
 */
package com.obrito.plugin;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public final OkHttpClient httpClient;

    public HttpClientFactory() throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        configureClient(builder);

        httpClient = builder.build();
    }

    public void configureClient(OkHttpClient.Builder builder) {
        CookieManager cookieManager = new CookieManager();
        // The ACCEPT_NONE policy means cookies sent by servers are never stored.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_NONE);

        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.cookieJar(new CookieManagerJar(cookieManager));
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

}
