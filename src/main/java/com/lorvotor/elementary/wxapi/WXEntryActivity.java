package com.lorvotor.elementary.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat answers a sign-in or share request by starting this activity (the name WeChat requires:
 * <package>.wxapi.WXEntryActivity). It hands the answer to every waiting WX wrapper in ehList
 * and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** The wrappers add themselves when they send a request and remove themselves in cleanUp. */
    public static List<WXEventHandle> ehList = new ArrayList<WXEventHandle>();

    public interface WXEventHandle {
        void onResponse(com.tencent.b.b.d.b resp);
    }

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onResp(com.tencent.b.b.d.b resp) {
        // A copy, since a wrapper may remove itself while it handles the answer.
        for (WXEventHandle handle : new ArrayList<WXEventHandle>(ehList)) {
            handle.onResponse(resp);
        }
        finish();
    }
}
