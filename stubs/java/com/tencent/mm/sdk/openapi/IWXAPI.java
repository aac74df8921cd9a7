// Stand-in for the old WeChat SDK (com.tencent.mm.sdk; not served): the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean isWXAppInstalled();

    void unregisterApp();

    /**
     * For the app's WXEntryActivity: reads WeChat's answer from the intent that started it and hands
     * it to the handler. False when the intent holds no answer.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
