/*
 * Reports soft-keyboard movement for a container by polling the container's bottom edge on screen
 * from a background thread. The constructor hooks onFocusChange into every EditText under the
 * container and starts the watcher; the first focus gain records the bottom as a baseline and
 * wakes it. The watcher reports onMoving once the bottom changes, then onStable once it returns to
 * the baseline, and finally posts message 0 so the handler clears the focused view. stopWatching
 * ends the thread.
 */
package com.lorvotor.elementary.utils.keyboard;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorvotor.elementary.utils.handler.HandlerCallback;
import com.lorvotor.elementary.utils.handler.HandlerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoftKeyboardHelper implements View.OnFocusChangeListener {

    private List<EditText> editTexts;
    private int focusY;
    private FocusWatcher watcher;
    private ViewGroup container;
    private boolean keyboardVisible;
    private InputMethodManager inputMethodManager;
    private int[] location;
    private View focusedView;

    /**
     * Runs on the handler rather than the watcher thread; message 0 arrives once the container has
     * settled.
     */
    private final HandlerCallback messageCallback = new HandlerCallback() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Clear focus of the last focused view.
                case 0:
                    if (focusedView != null) {
                        focusedView.clearFocus();
                        focusedView = null;
                    }
                    break;
            }
        }
    };

    private final Handler handler = HandlerFactory.create(messageCallback);

    public SoftKeyboardHelper(ViewGroup container, InputMethodManager inputMethodManager) {
        this.container = container;
        makeFocusable();
        collectEditTexts(container);
        this.inputMethodManager = inputMethodManager;
        location = new int[2];
        keyboardVisible = false;

        watcher = new FocusWatcher();
        watcher.start();
    }

    public void hideKeyboard() {
        if (keyboardVisible) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            keyboardVisible = false;
        }
    }

    public void setListener(FocusStateListener listener) {
        watcher.setListener(listener);
    }

    public void stopWatching() {
        watcher.shutdown();
    }

    private int getViewBottomY() {
        // Screen y of the container's top plus its height, written into the shared location array;
        // this is also called from the watcher thread.
        container.getLocationOnScreen(location);
        return location[1] + container.getHeight();
    }

    private void makeFocusable() {
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
    }

    private void collectEditTexts(ViewGroup viewGroup) {
        if (editTexts == null) {
            editTexts = new ArrayList<>();
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i <= childCount - 1; i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                collectEditTexts((ViewGroup) v);
            }
            if (v instanceof EditText) {
                EditText et = (EditText) v;
                et.setOnFocusChangeListener(this);
                et.setCursorVisible(false);
                editTexts.add(et);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            focusedView = view;
            // Only the first focus gain while marked hidden sets the baseline and wakes the
            // watcher; later ones only update focusedView.
            if (!keyboardVisible) {
                focusY = getViewBottomY();
                watcher.wake();
                keyboardVisible = true;
            }
        }
    }

    private class FocusWatcher extends Thread {

        private AtomicBoolean running = new AtomicBoolean(true);
        /**
         * Must be set before the container first moves: onMoving and onStable are called on it
         * without a null check, on the watcher thread.
         */
        private FocusStateListener listener;

        public void setListener(FocusStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            while (running.get()) {
                synchronized (this) {
                    try {
                        // Waits for wake or shutdown; an interrupt is printed and polling starts
                        // as if woken.
                        wait();
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                int y;
                // Keep waiting until keyboard is shown.
                y = getViewBottomY();
                while (y == focusY && running.get()) {
                    y = getViewBottomY();
                }

                if (running.get()) {
                    listener.onMoving();
                }

                // Keyboard is being shown.
                while (y >= focusY && running.get()) {
                    y = getViewBottomY();
                }

                // Wait until the container is back at its original position.
                while (y != focusY && running.get()) {
                    y = getViewBottomY();
                }

                if (running.get()) {
                    listener.onStable();
                }

                // Mark the keyboard as hidden.
                if (keyboardVisible) {
                    if (running.get()) {
                        keyboardVisible = false;
                    }
                }

                if (running.get()) {
                    handler.obtainMessage(0).sendToTarget();
                }
            }
        }

        public void wake() {
            synchronized (this) {
                notify();
            }
        }

        public void shutdown() {
            synchronized (this) {
                // Setting the flag under the monitor before notify makes a waiting watcher wake,
                // skip every callback and leave run.
                running.set(false);
                notify();
            }
        }
    }

    public interface FocusStateListener {
        public void onMoving();

        public void onStable();
    }
}
