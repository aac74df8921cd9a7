// Stand-in for the old Weibo share SDK, obfuscated spelling of WeiboShareSDK (not served).
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public final class l {

    private l() {
    }

    /** As WeiboShareSDK.createWeiboAPI. */
    public static f a(Context context, String appKey) {
        return new StandInWeiboShareAPI();
    }
}
