// Stand-in for ShareSDK's one-key share UI (not served). No share menu and no share service exist
// here: show() acts as if the user picked one platform and the share went through. On the main
// thread it lets the app fill the parameters (ShareContentCustomizeCallback), then reports
// onComplete to the app's PlatformActionListener. The platform is "SinaWeibo", or the one named by
// the JVM system property "sharesdk.standin.platform". The host can read what was last shared
// (lastShared(), stand-in only).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

    private static final int ACTION_SHARE = 9;

    private static Platform.ShareParams lastShared;

    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /** Stand-in only: the parameters of the last share that went through, or null. */
    public static Platform.ShareParams lastShared() {
        return lastShared;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void show(Context context) {
        final PlatformActionListener listener = callback;
        final ShareContentCustomizeCallback customizer = customizeCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Platform platform = new Platform(System.getProperty("sharesdk.standin.platform", "SinaWeibo"));
                Platform.ShareParams params = new Platform.ShareParams();
                if (customizer != null) {
                    customizer.onShare(platform, params);
                }
                lastShared = params;
                if (listener != null) {
                    listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
