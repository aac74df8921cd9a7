// Stand-in for the old Weibo share SDK (not served): the one implementation behind both spellings.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

final class StandInWeiboShareAPI implements f {

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean a(Intent intent, e.a handler) {
        return false;
    }
}
