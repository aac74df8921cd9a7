/*
 * Wraps a HandlerCallback in a Handler tied to the main looper, so messages sent from any thread
 * are handled on the main thread.
 */
package com.lorvotor.elementary.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

/**
 * Makes main-thread Handlers that pass every message to a HandlerCallback.
 */
public final class HandlerFactory {

    private HandlerFactory() {
    }

    public static Handler create(@NonNull final HandlerCallback callback) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                callback.handleMessage(msg);
            }
        };
    }
}
