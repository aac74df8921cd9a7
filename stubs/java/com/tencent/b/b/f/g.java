// Stand-in for the old WeChat SDK, obfuscated spelling (not served): a message to share
// (WXMediaMessage): b = title, c = description, e = the web page shared, a(Bitmap) = thumbnail.
package com.tencent.b.b.f;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class g {

    public String b;
    public String c;
    public h e;
    private byte[] thumbData;

    /** Keeps the thumbnail as JPEG bytes. */
    public final void a(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
