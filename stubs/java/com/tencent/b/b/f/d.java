// Stand-in for the old WeChat SDK, obfuscated spelling (not served): sending a message (SendMessageToWX).
package com.tencent.b.b.f;

public final class d {

    private d() {
    }

    /** Send request: a = transaction, c = message, d = scene (0 chat, 1 moments, 2 favourite). */
    public static class a_2 {
        public String a;
        public g c;
        public int d;
    }
}
