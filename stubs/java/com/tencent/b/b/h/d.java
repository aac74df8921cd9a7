// Stand-in for the old WeChat SDK, obfuscated spelling (not served): the factory (WXAPIFactory).
package com.tencent.b.b.h;

import android.content.Context;

import com.tencent.mm.sdk.openapi.StandInWXAPI;

public final class d {

    private d() {
    }

    public static a_2 a(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }
}
