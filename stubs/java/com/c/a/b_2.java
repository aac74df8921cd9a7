// Stand-in for an obfuscated analytics agent (com.c.a.b_2; not served): no-op.
// As called: b(Context) in onResume, a(Context) in onPause.
package com.c.a;

import android.content.Context;

public final class b_2 {

    private b_2() {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
