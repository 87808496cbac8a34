/*
 * Hands out one lazily created factory object whose createClient returns a new HttpClientFactory
 * on each call. The returned anonymous subclass overrides configureClient only to delegate to the
 * parent, so the client builder is configured exactly as HttpClientFactory does it.
 */
package com.obrito.plugin;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import okhttp3.OkHttpClient;

public class HttpClientFactory2
{
    public static HttpClientFactory2 instance;

    public static HttpClientFactory2 getInstance() {
        if (instance == null) {
            instance = new HttpClientFactory2();
        }

        return instance;
    }

    public HttpClientFactory createClient() throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        final HttpClientFactory client = new HttpClientFactory()
        {
        	@Override
        	public void configureClient( OkHttpClient.Builder clientBuilder    )
        	{
                super.configureClient(clientBuilder);
        	}
        };

        return client;
    }
}
