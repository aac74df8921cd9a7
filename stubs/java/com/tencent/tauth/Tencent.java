// Stand-in for the QQ open SDK (com.tencent.tauth; not served): the app's link to QQ, an installed
// QQ that takes every share it is sent and keeps the last one (lastShareTarget, lastShareParams),
// so a run can read what was shared. Nothing here talks to QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** Where the last share went, "qq" (a QQ friend) or "qzone" (QQ空间), and what it held. */
    public static String lastShareTarget;
    public static Bundle lastShareParams;

    Tencent(String appId, Context context) {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Shares params (title, summary, targetUrl, imageUrl) to a QQ friend; QQ gives no answer here. */
    public void shareToQQ(Activity activity, Bundle params, Object listener) {
        keep("qq", params);
    }

    /** Shares params to QQ空间, as shareToQQ. */
    public void shareToQzone(Activity activity, Bundle params, Object listener) {
        keep("qzone", params);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, Object listener) {
        return false;
    }

    private static void keep(String target, Bundle params) {
        lastShareTarget = target;
        lastShareParams = new Bundle(params);
    }
}
