package com.braledor.cutewallpaper.lockscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one shared instance over one SharedPreferences file. Storing a null string
 * removes the key, so a later read gives the default.
 */
public class PreferencesUtils {
    private static PreferencesUtils instance;
    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("lock_screen", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesUtils(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public int getInteger(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
