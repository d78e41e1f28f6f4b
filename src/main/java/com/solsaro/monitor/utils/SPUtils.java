package com.solsaro.monitor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in the one preferences file "monitor".
 */
public class SPUtils {
    private static final String FILE_NAME = "monitor";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getSp(context).getString(key, null);
    }

    /**
     * A null value removes the key, so a later getString returns null.
     */
    public static void putString(Context context, String key, String value) {
        if (value == null) {
            getSp(context).edit().remove(key).apply();
        } else {
            getSp(context).edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
