package com.drateno.sdk.kit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values kept between runs, in one preferences file of the app.
 */
public class Yodo1SharedPreferences {

    private static final String NAME = "drateno_sdk";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    public static void put(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    public static void put(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    /** "" when the key holds nothing */
    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    /** 0 when the key holds nothing */
    public static int getInt(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    /** false when the key holds nothing */
    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }
}
