/*
 * Puts a TextureVideoView over the whole frame and forwards playback calls to it, narrowing its
 * long times to int milliseconds. Each listener given here is wrapped in the matching IMediaPlayer
 * listener, and its result is passed back where one is returned. Buffer progress is tracked here:
 * a listener set in the constructor stores the last percent, getBufferPercentage returns it, and
 * setVideoURI resets it to 0.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvotor.elementary.media.player.IMediaPlayer;
import com.lorvotor.elementary.media.video.TextureVideoView;

/**
 * Player view of the second-generation player screens, with the calls of android.widget.VideoView.
 * It hands everything on to the app's player view (media.video.TextureVideoView); its events reach
 * the MediaPlayer listeners given here, which get no MediaPlayer object.
 */
public class VideoView extends FrameLayout {

    private final TextureVideoView player;
    private int bufferPercentage;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new TextureVideoView(context);
        addView(player, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registered once in the constructor, so the buffer percentage is tracked whatever
        // listeners are set later.
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
    }

    /**
     * Replaces any prepared listener set before on the inner player; the listener is called
     * without a null check, so it must not be null.
     */
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                listener.onPrepared(null);
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                listener.onCompletion(null);
            }
        });
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // The listener's boolean goes straight back to the inner player.
                return listener.onInfo(null, what, extra);
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // As with onInfo, the listener's boolean goes straight back to the inner player.
                return listener.onError(null, what, extra);
            }
        });
    }

    /** Opens the stream; it starts playing once prepared. */
    public void setVideoURI(Uri uri) {
        // Reset first so a new stream does not report the previous one's buffered share.
        bufferPercentage = 0;
        // A null uri becomes a null path rather than throwing here.
        player.setVideoPath(uri != null ? uri.toString() : null, 0L);
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    /** Milliseconds; -1 before the stream is prepared. */
    public int getDuration() {
        // Narrowing the long to int keeps values up to about 24.8 days of milliseconds; -1 stays
        // -1.
        return (int) player.getDuration();
    }

    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public void stopPlayback() {
        player.stopPlayback();
    }

    /** Stops playback and lets go of the player. */
    public void release() {
        player.stopPlayback();
    }
}
