// Stand-in for the old Weibo share SDK, obfuscated spelling of BaseResponse (not served):
// b = error code (0 ok, 1 cancelled, 2 failed), c = error message.
package com.sina.weibo.sdk.api.share;

public class c {

    public int b;
    public String c;
}
