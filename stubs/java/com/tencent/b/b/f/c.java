// Stand-in for the old WeChat SDK, obfuscated spelling (not served): sign-in by WeChat (SendAuth).
package com.tencent.b.b.f;

public final class c {

    private c() {
    }

    /** Sign-in request: c = scope, d = state. */
    public static class a_2 {
        public String c;
        public String d;
    }

    /** Sign-in answer: e = the authorization code. */
    public static class b extends com.tencent.b.b.d.b {
        public String e;
    }
}
