package com.lorvotor.elementary.utils.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread Handler that hands its messages to a Handler.Callback, with short forms for
 * messages that carry only a code.
 */
public class CallbackHandler extends Handler {

    public CallbackHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public final void removeMessage(int what) {
        removeMessages(what);
    }

    public final boolean sendMessage(int what) {
        return sendEmptyMessage(what);
    }
}
