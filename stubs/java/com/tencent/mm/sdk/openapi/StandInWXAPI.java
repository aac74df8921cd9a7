// Stand-in for the old WeChat SDK (not served), both spellings: an installed WeChat client that
// agrees to every request. As WeChat does, it answers by starting <app package>.wxapi.WXEntryActivity
// (on the main thread) with the answer in the intent; that activity passes the intent to
// IWXAPI.handleIntent. A sign-in gets error code 0 and a fresh authorization code; a share gets 0.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class StandInWXAPI implements IWXAPI, com.tencent.b.b.h.a_2 {

    private static final String EXTRA_ERR_CODE = "standin.wxapi.errCode";
    private static final String EXTRA_AUTH_CODE = "standin.wxapi.authCode";

    private final Context context;

    public StandInWXAPI(Context context, String appId) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean a(String appId) {
        return true;
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public void a() {
    }

    @Override
    public boolean a(com.tencent.b.b.f.c.a_2 req) {
        answer("code-" + UUID.randomUUID());
        return true;
    }

    @Override
    public boolean a(com.tencent.b.b.f.d.a_2 req) {
        answer(null);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE) || handler == null) {
            return false;
        }
        com.tencent.b.b.d.b resp;
        if (intent.hasExtra(EXTRA_AUTH_CODE)) {
            com.tencent.b.b.f.c.b auth = new com.tencent.b.b.f.c.b();
            auth.e = intent.getStringExtra(EXTRA_AUTH_CODE);
            resp = auth;
        } else {
            resp = new com.tencent.b.b.d.b();
        }
        resp.a = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        handler.onResp(resp);
        return true;
    }

    private void answer(final String authCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
                intent.putExtra(EXTRA_ERR_CODE, 0);
                if (authCode != null) {
                    intent.putExtra(EXTRA_AUTH_CODE, authCode);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No WXEntryActivity in this app: WeChat's answer has nowhere to go.
                }
            }
        });
    }
}
