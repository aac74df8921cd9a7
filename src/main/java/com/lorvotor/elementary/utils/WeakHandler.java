package com.lorvotor.elementary.utils;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * An extension to Handler that uses weak references
 * for storing the callback
 *
 */
public class WeakHandler {

    private final Handler handler;
    /**
     * A strong reference keeps the callback alive as long as this WeakHandler. CallbackHandler
     * holds it only weakly, so queued messages never keep it alive.
     */
    private final Handler.Callback callback;
    /**
     * Head of a linked list of nodes that hold each posted runnable strongly. The posted wrapper
     * has only weak references, so without this chain the runnable could be collected before it
     * runs.
     */
    private final PoolNode sentinel = new PoolNode(null);

    /**
     * Creates a new handler as it would in normal situations
     */
    public WeakHandler() {
        this.callback = null;
        this.handler = new CallbackHandler();
    }

    /**
     * A handler with a callback
     *
     * @param callback The callback method to use
     */
    public WeakHandler(@Nullable Handler.Callback callback) {
        this.callback = callback;
        this.handler = new CallbackHandler(
                new WeakReference<Handler.Callback>(callback));
    }

    /**
     * Sends message to current handler
     *
     * @param msgId The message id
     * @param content The message content
     * @return true if succeeded
     */
    public final boolean sendMessage(int msgId, Object content) {
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = content;
        return handler.sendMessage(msg);
    }

    /**
     * @see android.os.Handler
     */
    public final boolean sendEmptyMessage(int msgId) {
        return handler.sendEmptyMessage(msgId);
    }

    /**
     * @see android.os.Handler
     */
    public final boolean sendEmptyMessageDelayed(int msgId, long delay) {
        return handler.sendEmptyMessageDelayed(msgId, delay);
    }

    /**
     * @see android.os.Handler
     */
    public final boolean sendMessageDelayed(Message msg, long delay) {
        return handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Sends a delayed message. It is not going to be checked for what!
     *
     * @param msgId The message id
     * @param content The object (id-sub-id pair)
     * @param delay The delay in millis
     * @return true if succeeded
     */
    public final boolean sendDelayedMessage(int msgId, Object content,
                                            long delay) {
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = content;
        return handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Calles removeMessages(int) to passed handler
     *
     * @param msgId The message id
     */
    public final void removeMessages(int msgId) {
        handler.removeMessages(msgId);
    }

    /**
     * Calles obtainMessage(int) to passed handler
     *
     * @param msgId The message id
     * @return The message object itself
     */
    public final Message obtainMessage(int msgId) {
        return handler.obtainMessage(msgId);
    }

    public final boolean post(Runnable runnable) {
        // The handler only ever sees the wrapper, never the runnable itself.
        return handler.post(wrapRunnable(runnable));
    }

    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(wrapRunnable(runnable), delayMillis);
    }

    /**
     * Takes back each still-queued post of the runnable and recycles its node.
     */
    public final void removeCallbacks(Runnable runnable) {
        PoolNode node = sentinel.next;
        while (node != null) {
            PoolNode next = node.next;
            if (node.runnable == runnable) {
                handler.removeCallbacks(node.wrapper);
                node.recycle();
            }
            node = next;
        }
    }

    /**
     * Links a node holding the runnable after the sentinel, then hands the handler a wrapper with
     * only weak references to both.
     */
    private RecyclableRunnable wrapRunnable(Runnable runnable) {
        final PoolNode node = PoolNode.obtain(runnable);
        sentinel.insertAfter(node);
        node.wrapper = new RecyclableRunnable(new WeakReference<>(runnable),
                new WeakReference<>(node));
        return node.wrapper;
    }

    static class RecyclableRunnable implements Runnable {

        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<PoolNode> nodeRef;

        RecyclableRunnable(WeakReference<Runnable> runnableRef,
                           WeakReference<PoolNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            // Runs the runnable if it is still reachable, then unlinks and recycles its node,
            // which drops the strong reference.
            if (runnableRef != null && runnableRef.get() != null) {
                runnableRef.get().run();
            }
            if (nodeRef != null && nodeRef.get() != null) {
                nodeRef.get().recycle();
            }
        }
    }

    static class PoolNode {

        static PoolNode sPool;
        static int sPoolSize;

        @Nullable
        Runnable runnable;

        @Nullable
        RecyclableRunnable wrapper;

        @Nullable
        PoolNode prev, next;

        public PoolNode(Runnable runnable) {
            this.runnable = runnable;
        }

        /**
         * Reuses a pooled node when one exists, otherwise allocates a new one. The pool is guarded
         * by the class lock.
         */
        public static PoolNode obtain(Runnable runnable) {
            PoolNode m = null;
            synchronized (PoolNode.class) {
                if (sPool != null) {
                    m = sPool;
                    sPool = sPool.next;
                    sPoolSize--;
                }
            }
            if (m != null) {
                m.runnable = runnable;
                return m;
            } else {
                return new PoolNode(runnable);
            }
        }

        /**
         * Unlinks this node, clears its references and pools it if the pool has at most 15 nodes,
         * so the pool holds up to 16.
         */
        public void recycle() {
            if (prev != null) {
                prev.next = next;
            }
            if (next != null) {
                next.prev = prev;
            }
            prev = null;
            runnable = null;
            wrapper = null;
            synchronized (PoolNode.class) {
                if (sPoolSize <= 15) {
                    next = sPool;
                    sPool = this;
                    sPoolSize++;
                }
            }
        }

        /**
         * Inserts node directly after this one, fixing links in both directions.
         */
        public void insertAfter(PoolNode node) {
            if (next != null) {
                next.prev = node;
            }
            node.next = next;
            this.next = node;
            node.prev = this;
        }
    }

    private static class CallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef;

        CallbackHandler() {
            this.callbackRef = null;
        }

        CallbackHandler(WeakReference<Handler.Callback> callback) {
            this.callbackRef = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped silently when no callback was given or it has been collected.
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().handleMessage(msg);
            }
        }
    }
}
