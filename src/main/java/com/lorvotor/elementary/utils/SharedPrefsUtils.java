/*
 * Reads and writes single values in one private preferences file named "com.lorvotor.elementary".
 * Each getter returns a fixed default when the key is missing: 0 for int and long, an empty string
 * for String, and false for boolean. Each setter writes one key and commits it at once.
 */
package com.lorvotor.elementary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置辅助类
 */
public class SharedPrefsUtils {


    /**
     * 获得偏好实例
     *
     * @param context 上下文
     * @return SharedPreferences
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        // Every helper goes through here, so all keys share this one file, and a key written as
        // one type must be read as the same type or the getter throws ClassCastException.
        return context.getSharedPreferences("com.lorvotor.elementary" , Context.MODE_PRIVATE);
    }

    /***************
     *
     *  get or put preference
     *
     ****************/


    public static int getInt(Context context, String key) {
        SharedPreferences sp = getSharedPrefs(context);
        // A missing key and a stored 0 both read as 0, so callers cannot tell them apart.
        return (sp != null) ? sp.getInt(key, 0) : 0 ;
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = getSharedPrefs(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            // commit writes synchronously on the calling thread, and its success result is
            // dropped.
            editor.commit();
        }
    }

    public static long getLong(Context context, String key) {
        SharedPreferences sp = getSharedPrefs(context);
        return (sp != null) ? sp.getLong(key, 0) : 0 ;
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = getSharedPrefs(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static String getString(Context context, String key) {
        SharedPreferences sp = getSharedPrefs(context);
        return (sp != null) ? sp.getString(key, "") : "" ;
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = getSharedPrefs(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sp = getSharedPrefs(context);
        return (sp != null) ? sp.getBoolean(key, false) : false ;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getSharedPrefs(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }
}
