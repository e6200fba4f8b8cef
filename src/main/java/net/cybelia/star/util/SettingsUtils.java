/*
 * Static wrappers over the app's default SharedPreferences: init opens the store once, each put
 * commits synchronously and returns whether the write succeeded, and each get falls back to its
 * given default.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings store, opened once by the Application.
 */
public class SettingsUtils {
    private static SharedPreferences mPreferences;

    /**
     * Must run before any other method, because until then mPreferences is null and every call
     * throws NullPointerException.
     */
    public static void init(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean putBoolean(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public static boolean putInt(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public static boolean putString(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    /**
     * Returns null, not an empty string, when the key is absent.
     */
    public static String getString(String key) {
        return mPreferences.getString(key, null);
    }
}
