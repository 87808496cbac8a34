/*
 * Bridges OkHttp's cookie jar to a java.net CookieManager. Cookies from a response are turned back
 * into Set-Cookie header strings and handed to the manager. For a request, the manager's Cookie
 * header is split into single pairs and parsed again. Failures in either direction are logged and
 * swallowed, so the request goes on with fewer cookies.
 */
package com.obrito.plugin;

import com.obrito.plugin.utility.SypiLog;

import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Lets OkHttp keep its cookies in a java.net CookieManager, so the manager's policy decides which
 * cookies are stored.
 */
public class CookieManagerJar implements CookieJar {

    public final CookieManager cookieManager;

    public CookieManagerJar(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Cookie.toString gives the Set-Cookie form with its attributes, so the manager parses
        // domain, path and expiry itself.
        List<String> values = new ArrayList<>();
        for (Cookie cookie : cookies) {
            values.add(cookie.toString());
        }
        try {
            cookieManager.put(url.uri(), Collections.singletonMap("Set-Cookie", values));
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        try {
            URI uri = url.uri();
            // Passes an empty request-header map, so the only Cookie headers found are the ones
            // the manager adds.
            Map<String, List<String>> headers = cookieManager.get(uri, Collections.<String, List<String>>emptyMap());
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (!"Cookie".equalsIgnoreCase(header.getKey())) {
                    continue;
                }
                for (String value : header.getValue()) {
                    // A header value such as "a=1; b=2" yields the trimmed pairs "a=1" and "b=2",
                    // each parsed as a cookie for this url; a pair that does not parse comes back
                    // null and is skipped.
                    for (String pair : value.split(";")) {
                        Cookie cookie = Cookie.parse(url, pair.trim());
                        if (cookie != null) {
                            cookies.add(cookie);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }
        // An empty list, never null, when the manager had nothing to give or failed.
        return cookies;
    }
}
