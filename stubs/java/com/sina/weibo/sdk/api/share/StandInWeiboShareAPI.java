// Stand-in for the old Weibo share SDK (not served): the one implementation behind both spellings.
// An installed Weibo client that shares every message it is sent: as Weibo does, it answers by
// bringing the sending activity back to the front (FLAG_ACTIVITY_SINGLE_TOP, so the activity gets
// onNewIntent) with the answer in the intent, error code 0 (ok); a(Intent, handler) reads it.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

final class StandInWeiboShareAPI implements IWeiboShareAPI {

    private static final String EXTRA_ERR_CODE = "standin.weibo.errCode";

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean a(Intent intent, e.a handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE) || handler == null) {
            return false;
        }
        c response = new c();
        response.b = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        handler.a(response);
        return true;
    }

    @Override
    public boolean sendRequest(final Activity activity, String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent answer = new Intent(activity, activity.getClass());
                answer.putExtra(EXTRA_ERR_CODE, 0);
                answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(answer);
            }
        });
        return true;
    }
}
