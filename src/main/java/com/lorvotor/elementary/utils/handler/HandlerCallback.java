package com.lorvotor.elementary.utils.handler;

import android.os.Message;

/**
 * Receives the messages of a Handler made by HandlerFactory.create.
 */
public interface HandlerCallback {

    void handleMessage(Message msg);
}
