package com.quasavex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the decoder settings kept in the library's private preferences file,
 * "CDSDK_Settings" (the file CortexDecoderLibrary checks for to know whether saved settings
 * exist). Writes are applied in memory at once and saved to disk in the background.
 */
public final class PrefUtil {

    /** Name of the library's preferences file. */
    private static final String PREFERENCES_NAME = "CDSDK_Settings";

    /**
     * Only static helpers are offered, so the class is never instantiated.
     */
    private PrefUtil() {}

    private static SharedPreferences preferences(Context context) {
        // Android keeps one preferences object per file name in the process, so these calls share
        // one in-memory map.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void storeSettingsToPreferences(Context context, String key, int value) {
        // apply() returns at once and a read right after sees the value, but the disk write is
        // lost if the process dies first.
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void storeSettingsToPreferences(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static void storeSettingsToPreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns the int stored under key, or defaultValue if there is none.
     */
    public static int getStoredSettingsFromPreferencesInt(Context context, String key, int defaultValue) {
        // A key must keep one type: reading a key stored as a long or string with getInt throws
        // ClassCastException.
        return preferences(context).getInt(key, defaultValue);
    }

    /**
     * Returns the long stored under key, or defaultValue if there is none.
     */
    public static long getStoredSettingsFromPreferencesLong(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    /**
     * Returns the string stored under key, or defaultValue if there is none.
     */
    public static String getStoredSettingsFromPreferencesString(Context context, String key, String defaultValue) {
        // The result may be null when defaultValue is null.
        return preferences(context).getString(key, defaultValue);
    }
}
