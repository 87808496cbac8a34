/*
 * Keeps the device identifiers for one SDK client and writes device, app and visit details into
 * JSON request bodies. The device id is loaded from or created in shared preferences during
 * construction, so the SDK's context must already be available. addDeviceProperties then reads the
 * endpoint config and the SDK's visit tracker each time it runs.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Holds the device identifiers and adds device properties to request bodies.
 */
public final class DeviceInfo2
{
	public final GpShopperSdk sdk;
	public final ServiceEndpoint config;
	public final String deviceId;
	public final String appId;
    public final String visitId;

	public static String getVersion()
	{
        return "2.1.0";
	}

	public DeviceInfo2(GpShopperSdk sdk, ServiceEndpoint config, String appId, String visit) {
		this.sdk = sdk;
        this.config = config;
        deviceId = loadOrCreateDeviceId();
		this.appId = appId;
		this.visitId = visit;
	}

    public final String loadOrCreateDeviceId()
    {
		// Mode 0 is a private preferences file; keeping the id there makes it stay the same across
		// launches until app data is cleared.
		final SharedPreferences globals = sdk.getContext().getSharedPreferences("qbmetu.global", 0);

		String res;
		if (globals.contains("deviceId")) {
			res = globals.getString("deviceId", "");
		} else {
			// On first launch only, a random UUID is saved with apply(), which writes
			// asynchronously.
			res = UUID.randomUUID().toString();
			globals.edit().putString("deviceId", res).apply();
		}

		return res;
    }

    public String getVisitId()
    {
    	return visitId;
    }

    public String getAppId()
    {
    	return appId;
    }

	public String getDeviceId() {
		return deviceId;
	}

    public void addDeviceProperties(JsonObject deviceObj)
    {
        if (null == deviceObj) {
            return;
        }
        // Client type comes from the endpoint config's version; the other fields are fixed values
        // or build data.
        deviceObj.addProperty("clienttype_id", getClientTypeId());
        deviceObj.addProperty("dev_name", config.getServerName());
        deviceObj.addProperty("device_id", getDeviceId());
        deviceObj.addProperty("os", "android");
        deviceObj.addProperty("os_version", Build.VERSION.RELEASE);
        deviceObj.addProperty("platform_id", getPlatformId());

        deviceObj.addProperty("release_id", getVersion());
        deviceObj.addProperty("encrypted", "true");

        final String appVersion = SynchronyPlugIn.getVersionName();
        deviceObj.addProperty("app_version", appVersion);

        final String sypiVersion = SynchronyPlugIn.getAltVersionText();
        deviceObj.addProperty("sypi_version", sypiVersion);

        // visit_id is taken from the SDK's tracker at call time, not from the visitId field. It is
        // left out when empty, and the tracker must already be set on the SDK.
        final String currentVisitId = sdk.getTracker().getVisitId();
        if (!TextUtils.isEmpty(currentVisitId))
        {
            deviceObj.addProperty("visit_id", currentVisitId);
        }
    }

    public int getClientTypeId()
    {
        return config.getVersion();
    }

    public int getPlatformId()
    {
        return 10;
    }
}
