// Stand-in for the old Weibo share SDK, obfuscated spelling of IWeiboShareAPI (not served). A
// sub-interface adding nothing, so code taking an IWeiboShareAPI takes either spelling.
package com.sina.weibo.sdk.api.share;

public interface f extends IWeiboShareAPI {
}
