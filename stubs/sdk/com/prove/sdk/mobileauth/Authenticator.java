/*
 * Stand-in for the Prove (phone identity) SDK's com.prove.sdk.mobileauth.Authenticator, which no
 * registry serves. It runs the same three stages as the real one: the start step gets a redirect
 * URL for this device, the URL is opened (the real SDK forces the cellular network; this one uses
 * the default network) and its answer gives the verification fingerprint (VFP), which the finish
 * step hands to the app's server. Only the members the plug-in calls are here.
 */
package com.prove.sdk.mobileauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.prove.sdk.core.AsyncResult;
import com.prove.sdk.mobileauth.process.AuthContext;
import com.prove.sdk.mobileauth.process.FinishStep;
import com.prove.sdk.mobileauth.process.StartStep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public final class Authenticator {

    private final Context context;
    private final AuthConfig config;
    private final StartStep startStep;
    private final FinishStep finishStep;

    Authenticator(Context context, AuthConfig config, StartStep startStep, FinishStep finishStep) {
        this.context = context;
        this.config = config;
        this.startStep = startStep;
        this.finishStep = finishStep;
    }

    /**
     * Throws when the device has no connected network to authenticate over.
     */
    public void isAuthenticationPossible() throws AuthProcessException {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new AuthProcessException("No connected network");
        }
    }

    /**
     * Runs the start step, opens its URL, runs the finish step with the VFP and returns the finish
     * step's value.
     */
    public Object authenticate() throws AuthProcessException {
        isAuthenticationPossible();
        AuthContext authContext = new AuthContext();
        AsyncResult<?> start = startStep.execute(
                new StartStep.Input(new StartStep.DeviceDescriptor(deviceIp())), authContext);
        if (start == null || start.isCompletedExceptionally()) {
            throw new AuthProcessException("Start step failed", start == null ? null : start.getError());
        }
        String vfp = fetchVfp(String.valueOf(start.getValue()));
        AsyncResult<?> finish = finishStep.execute(new FinishStep.Input(vfp), authContext);
        if (finish == null || finish.isCompletedExceptionally()) {
            throw new AuthProcessException("Finish step failed", finish == null ? null : finish.getError());
        }
        return finish.getValue();
    }

    /**
     * Opens the redirect URL; the VFP is the "vfp" parameter of the URL it ends at, or else the
     * body of its answer.
     */
    private String fetchVfp(String redirectUrl) throws AuthProcessException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(redirectUrl).openConnection();
            connection.setConnectTimeout(config.connectionTimeout);
            connection.setReadTimeout(config.blockingTimeout);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new AuthProcessException("Redirect answered " + code);
            }
            String vfp = Uri.parse(connection.getURL().toString()).getQueryParameter("vfp");
            if (vfp == null || vfp.isEmpty()) {
                vfp = read(connection.getInputStream()).trim();
            }
            if (vfp.isEmpty()) {
                throw new AuthProcessException("No VFP in the redirect answer");
            }
            return vfp;
        } catch (IOException e) {
            throw new AuthProcessException("Redirect failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The device's first non-loopback IPv4 address, or "" when it has none.
     */
    private static String deviceIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interface list: no address to report
        }
        return "";
    }
}
