package com.lorvotor.elementary.utils.handler;

/**
 * The same callback as HandlerCallback under the name some callers use.
 */
public interface MessageCallback extends HandlerCallback {
}
