// Stand-in for the ShareSDK share framework (not served): nothing to start or stop here.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static void stopSDK() {
    }
}
