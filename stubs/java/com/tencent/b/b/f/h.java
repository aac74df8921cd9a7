// Stand-in for the old WeChat SDK, obfuscated spelling (not served): a web page to share
// (WXWebpageObject): a = its URL.
package com.tencent.b.b.f;

public class h {

    public String a;
}
