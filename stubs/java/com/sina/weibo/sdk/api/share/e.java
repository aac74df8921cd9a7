// Stand-in for the old Weibo share SDK, obfuscated spelling of IWeiboHandler (not served).
package com.sina.weibo.sdk.api.share;

public interface e {

    /** Receives Weibo's answer to a share (IWeiboHandler.Response). */
    interface a {
        void a(c response);
    }
}
