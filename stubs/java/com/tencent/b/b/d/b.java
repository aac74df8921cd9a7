// Stand-in for the old WeChat SDK, obfuscated spelling (not served): the base of a WeChat answer
// (BaseResp). a = error code: 0 ok, -2 cancelled, -3 sending failed, -4 denied.
package com.tencent.b.b.d;

public class b {

    public int a;
}
