package com.obrito.plugin;

import android.net.Uri;

public class ServerAddress {
    public Uri uri;

    public ServerAddress(String host) {
        // A host without an http or https scheme gets https prepended before it is parsed.
        if (!host.contains("http://") && !host.contains("https://")) {
            host = "https://" + host;
        }
        uri = Uri.parse(host);
    }

    public String getAuthority() {
        return uri.getAuthority();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
