/*
 * Identifies a server endpoint by version, product, server name and URL. It can be parceled,
 * serialized and sorted. Its string form, version.product.serverName:host, is built once and
 * cached, and comparisons order endpoints by that string. The owning session is looked up on the
 * first request and then held weakly.
 */
package com.obrito.plugin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Locale;

public final class ServiceEndpoint implements Comparable, Serializable, Parcelable {
    public static final Creator<ServiceEndpoint> CREATOR =
            new Creator<ServiceEndpoint>() {
                @Override
                public ServiceEndpoint createFromParcel(Parcel parcel) {
                    return new ServiceEndpoint(parcel);
                }

                @Override
                public ServiceEndpoint[] newArray(int i) {
                    return new ServiceEndpoint[i];
                }
            };
    public final int version;
    public final String product;
    public final String serverName;
    public final String url;
    /**
     * transient keeps both caches out of Java serialization. After deserialization they start null
     * and are rebuilt on demand.
     */
    public transient WeakReference sessionRef = null;
    public transient String cachedString = null;

    public ServiceEndpoint(int version, String product, String name, String url) {
        this.version = version;
        this.product = product;
        this.serverName = name;
        this.url = url;
    }

    public String getServerName() {
        return serverName;
    }

    public String toString() {
        if (cachedString == null) {
            Object[] arr = {version, product, serverName, extractHost(url)};
            // Only the host part of url is used. Version 2, product "apply", server "prod" and a
            // URL with host h give "2.apply.prod:h". A URL without a host prints as "null".
            cachedString = String.format(Locale.US, "%d.%s.%s:%s", arr);
        }
        return cachedString;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    public ServiceEndpoint(Parcel parcel) {
        version = parcel.readInt();
        product = parcel.readString();
        serverName = parcel.readString();
        url = parcel.readString();
    }

    public int compareTo(Object o) {
        // An argument that is not a ServiceEndpoint throws ClassCastException.
        return compareWith((ServiceEndpoint) o);
    }

    public int compareWith(ServiceEndpoint other) {
        String a = toString();
        String b = other.toString();
        // The ordering is by string, so version 10 sorts before version 9, because "10..." comes
        // before "9...".
        return a.compareTo(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(version);
        parcel.writeString(product);
        parcel.writeString(serverName);
        parcel.writeString(url);
    }

    public synchronized GpShopperSdk getSession() {
        // The lookup runs only once. If it found nothing, or the session was later collected,
        // every later call returns null without looking again.
        if (sessionRef == null) {
            GpShopperSdk session = GpShopperSdk.find(this);
            sessionRef = new WeakReference<>(session);
            return session;
        }
        return (GpShopperSdk) sessionRef.get();
    }

    public int getVersion() {
        return version;
    }

    public final String extractHost(String url) {
        String host = "";
        try {
            Uri uri = Uri.parse(url);
            // getHost returns null when the parsed URI has no host.
            host = uri.getHost();
        } catch (Exception e) {
            // an unparsable url leaves the host empty
        }
        return host;
    }
}
