package com.lorvotor.elementary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The inference draft. It has a preferences file of its own, so clear() removes the draft and
 * nothing else.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("inference_draft", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
