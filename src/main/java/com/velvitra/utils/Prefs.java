/*
 * Reads and writes string and boolean values by key in one private preferences file, which is
 * fetched from the application context on each call.
 */
package com.velvitra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvitra.app.VelviTraApp;

/**
 * The app's settings and cached JSON, in one SharedPreferences file.
 */
public class Prefs {
    private static final String NAME = "velvitra_prefs";

    private static SharedPreferences prefs() {
        return VelviTraApp.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key has never been stored.
     */
    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * apply() makes the change visible to later reads at once and writes it to disk in the
     * background.
     */
    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
