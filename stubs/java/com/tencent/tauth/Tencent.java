// Stand-in for the QQ open SDK (com.tencent.tauth; not served): the app's link to QQ. Nothing here
// talks to QQ.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    Tencent(String appId, Context context) {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }
}
