// Stand-in for the old WeChat SDK, obfuscated spelling (not served): the app's link to WeChat (IWXAPI).
// Made by d.a(..); acts as an installed WeChat client (see com.tencent.mm.sdk.openapi.StandInWXAPI).
package com.tencent.b.b.h;

public interface a_2 {

    /** Registers the app id with WeChat. */
    boolean a(String appId);

    /** Unregisters the app. */
    void a();

    /** Whether WeChat is installed. */
    boolean b();

    /** Sends a sign-in request; WeChat answers through the app's WXEntryActivity. */
    boolean a(com.tencent.b.b.f.c.a_2 req);

    /** Sends a message to share; WeChat answers through the app's WXEntryActivity. */
    boolean a(com.tencent.b.b.f.d.a_2 req);
}
