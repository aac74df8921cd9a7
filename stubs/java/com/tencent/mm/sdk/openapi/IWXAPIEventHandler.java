// Stand-in for the old WeChat SDK (com.tencent.mm.sdk; not served): receives WeChat's answers
// (in the obfuscated spelling the app's handlers use, com.tencent.b.b.d.b = BaseResp).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onResp(com.tencent.b.b.d.b resp);
}
