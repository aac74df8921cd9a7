// Stands in for the video decoder's player interface (the native player is a device and is not
// rebuilt here): only the listener shapes that the app's player screens implement.
package com.lorvotor.elementary.media.player;

/**
 * A player as its listeners see it. The events come from media.video.TextureVideoView, which is
 * itself the player it reports.
 */
public interface IMediaPlayer {

    /**
     * percent: how much of the stream is buffered, 0..100.
     */
    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    /**
     * what 701: buffering started, 702: buffering ended. The return value tells whether the
     * listener handled the event.
     */
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    /**
     * Returning true reports the error as handled.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
