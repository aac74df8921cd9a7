// Stand-in for the QQ open SDK, obfuscated spelling of Tencent (not served). A subtype of Tencent,
// so code taking a Tencent takes either spelling.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

public class c extends Tencent {

    c(String appId, Context context) {
        super(appId, context);
    }

    /** As Tencent.createInstance. */
    public static c a(String appId, Context context) {
        return new c(appId, context);
    }

    /**
     * Hands an activity result to QQ's listener (onActivityResultData). No QQ screen ever returns
     * a result here, so nothing is handled: false.
     */
    public static boolean a(int requestCode, int resultCode, Intent data, Object listener) {
        return false;
    }
}
