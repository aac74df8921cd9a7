/*
 * Keeps the application context in a static weak reference set by init and read back by get, which
 * throws once it is unset or collected.
 */
package com.lorvotor.elementary.utils;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

/**
 * Context 工具类，方便降低 Context 依赖烈度
 */

public class AppContextHolder {

    private static WeakReference<Context> contextRef;

    public static void init(Context context) {
        if (context == null) {
            throw new InvalidParameterException("Invalid context parameter!");
        }
        // The application context, not the caller's, is what gets stored.
        Context appContext = context.getApplicationContext();
        contextRef = new WeakReference<>(appContext);
    }

    public static Context get() {
        Context context = contextRef.get();
        if (context == null){
            throw new InvalidParameterException("Context parameter not set!");
        }

        return context;
    }

}
