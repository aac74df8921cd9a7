// Stand-in for an obfuscated analytics page agent (com.d.a.b; not served): no-op.
// As called: b(Context) in onResume, a(Context) in onPause, a(String) on page start, b(String) on page end.
package com.d.a;

import android.content.Context;

public final class b {

    private b() {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void a(String pageName) {
    }

    public static void b(String pageName) {
    }
}
