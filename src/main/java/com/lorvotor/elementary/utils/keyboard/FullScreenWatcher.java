package com.lorvotor.elementary.utils.keyboard;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * Watches the activity's window and reports when it enters or leaves full screen (the window's
 * FLAG_FULLSCREEN, as StatusBarUtil.setFullscreen sets it). Each layout pass of the window
 * compares the flag with the last state seen; only changes are reported.
 */
public class FullScreenWatcher {

    public interface FullScreenListener {
        void onFullScreenExit();

        void onFullScreenEnter();
    }

    private Activity activity;
    private View decorView;
    private boolean fullScreen;
    private FullScreenListener listener;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            boolean now = isFullScreen();
            if (now != fullScreen) {
                fullScreen = now;
                if (listener != null) {
                    if (now) {
                        listener.onFullScreenEnter();
                    } else {
                        listener.onFullScreenExit();
                    }
                }
            }
        }
    };

    /**
     * Watches nothing when the context is not an activity.
     */
    public FullScreenWatcher(@Nullable Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
            decorView = activity.getWindow().getDecorView();
            fullScreen = isFullScreen();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void setListener(@Nullable FullScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Stops watching; no listener call follows.
     */
    public void stop() {
        listener = null;
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            decorView = null;
        }
        activity = null;
    }

    private boolean isFullScreen() {
        return activity != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
