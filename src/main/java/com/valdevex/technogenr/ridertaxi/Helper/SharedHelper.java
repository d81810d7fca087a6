/*
 * Every call opens the same private preferences file named by PREFERENCES, so keys written by
 * putKey are read back by getKey and all removed together by clearSharedPreferences.
 */
package com.valdevex.technogenr.ridertaxi.Helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string store in SharedPreferences. A missing key reads as "".
 */
public class SharedHelper {
    private static final String PREFERENCES = "Cache";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void putKey(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following getKey already sees the value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getKey(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void clearSharedPreferences(Context context) {
        preferences(context).edit().clear().apply();
    }
}
