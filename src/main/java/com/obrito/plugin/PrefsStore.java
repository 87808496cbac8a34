package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's one SharedPreferences file and its editor. The no-argument forms use the
 * running application's context.
 */
public final class PrefsStore {

    public static final String FILE_NAME = "sypi_preferences";

    private PrefsStore() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return getPreferences(applicationContext());
    }

    /**
     * The running application, found as PlugInManager.getAppContext finds it but without
     * PlugInManager.getInstance(), which is still being built when its components first read
     * the preferences.
     */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }
}
