package com.dratara.sdk.pushnotification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrito.plugin.Processable;

/**
 * A push notification as the host app hands it to the plug-in (intent extra KEY_SCRIPT_ACTION):
 * the script it asks to run (scriptType "URL", "EXTURL" or a screen name such as
 * "payment_detail", with scriptValue its URL or screen key), the last four digits of the account
 * it is about, and extra data for the target screen.
 */
public class GpPushNotification implements Processable {

    private final String scriptType;
    private final String scriptValue;
    private final String lastFour;
    private final JsonObject extra;
    private boolean processed;

    public GpPushNotification(String scriptType, String scriptValue, String lastFour, JsonObject extra) {
        this.scriptType = scriptType;
        this.scriptValue = scriptValue;
        this.lastFour = lastFour;
        this.extra = extra != null ? extra : new JsonObject();
    }

    protected GpPushNotification(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), parseExtra(in.readString()));
        processed = in.readInt() != 0;
    }

    public static JsonObject parseExtra(String json) {
        if (TextUtils.isEmpty(json)) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** True when the notification names a script for the plug-in to run. */
    public boolean hasScriptAction() {
        return !TextUtils.isEmpty(scriptType);
    }

    public String getScriptType() {
        return scriptType;
    }

    public String getScriptValue() {
        return scriptValue;
    }

    public String getLastFour() {
        return lastFour;
    }

    public JsonObject getExtra() {
        return extra;
    }

    @Override
    public boolean isProcessed() {
        return processed;
    }

    @Override
    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scriptType);
        dest.writeString(scriptValue);
        dest.writeString(lastFour);
        dest.writeString(extra.toString());
        dest.writeInt(processed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GpPushNotification> CREATOR = new Parcelable.Creator<GpPushNotification>() {
        @Override
        public GpPushNotification createFromParcel(Parcel in) {
            return new GpPushNotification(in);
        }

        @Override
        public GpPushNotification[] newArray(int size) {
            return new GpPushNotification[size];
        }
    };

    @Override
    public String toString() {
        return "GpPushNotification{" + scriptType + " " + scriptValue + " ..." + lastFour + "}";
    }
}
