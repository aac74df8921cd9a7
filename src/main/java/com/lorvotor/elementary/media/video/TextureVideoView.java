// Stands in for the video decoder's view (the native player is a device and is not rebuilt here).
// It takes the stream URL and plays it on a clock: it reports buffering start (701), prepared,
// buffering end (702), a duration, a position driven by SystemClock on the main looper, pause,
// resume, seek, completion and release, through the listeners the player screens set. No frames
// are decoded; the view shows a black frame. The duration of every stream is the system property
// "player.duration.ms" (default 120000).
package com.lorvotor.elementary.media.video;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lorvotor.elementary.media.player.IMediaPlayer;

public class TextureVideoView extends View implements IMediaPlayer {

    /**
     * Told when stopPlayback has released the player.
     */
    public interface ReleaseListener {
        void onReleased();
    }

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    /** Time from opening a stream to its first frame being ready. */
    private static final long PREPARE_MS = 300L;
    /** Time a seek spends buffering before playback goes on. */
    private static final long SEEK_BUFFER_MS = 100L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String dataSource;
    private int state = STATE_IDLE;
    private long duration = -1L;
    /** Position at the moment the clock was last started or stopped. */
    private long basePosition;
    /** SystemClock.uptimeMillis() when playback last started; read only while playing. */
    private long startedAt;
    /** Where playback begins once the stream is prepared. */
    private long seekWhenPrepared;

    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private ReleaseListener releaseListener;

    private final Runnable openTask = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PREPARING) {
                return;
            }
            Uri uri = Uri.parse(dataSource);
            if (uri.getScheme() == null || uri.getHost() == null && !"file".equals(uri.getScheme())) {
                state = STATE_ERROR;
                if (onErrorListener != null) {
                    onErrorListener.onError(TextureVideoView.this, MEDIA_ERROR_UNKNOWN, 0);
                }
                return;
            }
            info(MEDIA_INFO_BUFFERING_START);
            handler.postDelayed(preparedTask, PREPARE_MS);
        }
    };

    private final Runnable preparedTask = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PREPARING) {
                return;
            }
            duration = Long.getLong("player.duration.ms", 120000L);
            basePosition = clamp(seekWhenPrepared);
            seekWhenPrepared = 0L;
            state = STATE_PREPARED;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(TextureVideoView.this);
            }
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(TextureVideoView.this, 100);
            }
            // A prepared stream starts playing by itself.
            if (state == STATE_PREPARED) {
                start();
            }
            info(MEDIA_INFO_BUFFERING_END);
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PLAYING) {
                return;
            }
            basePosition = duration;
            state = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(TextureVideoView.this);
            }
        }
    };

    private final Runnable seekBufferedTask = new Runnable() {
        @Override
        public void run() {
            info(MEDIA_INFO_BUFFERING_END);
        }
    };

    public TextureVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Opens the stream at path; playback starts at startMs once it is prepared. Listeners may be
     * set after this call: every event arrives later on the main looper.
     */
    public void setVideoPath(String path, long startMs) {
        handler.removeCallbacksAndMessages(null);
        dataSource = path;
        duration = -1L;
        basePosition = 0L;
        seekWhenPrepared = startMs;
        if (path == null || path.length() == 0) {
            state = STATE_ERROR;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(TextureVideoView.this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
            return;
        }
        state = STATE_PREPARING;
        handler.post(openTask);
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnReleaseListener(ReleaseListener listener) {
        releaseListener = listener;
    }

    /**
     * Starts or continues playback; after completion it starts again from the beginning. Does
     * nothing before the stream is prepared (it starts by itself then), after an error or once
     * stopped.
     */
    public void start() {
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETED) {
            if (state == STATE_PLAYBACK_COMPLETED) {
                basePosition = 0L;
            }
            state = STATE_PLAYING;
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    /**
     * Same as start: continues a paused stream.
     */
    public void resume() {
        start();
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            basePosition = getCurrentPosition();
            state = STATE_PAUSED;
            handler.removeCallbacks(completionTask);
        }
    }

    /**
     * Moves to ms (kept within 0..duration). While the stream is still being prepared the
     * position is kept for when it is ready. A seek in a playing stream buffers briefly (701 then
     * 702).
     */
    public void seekTo(long ms) {
        if (state == STATE_PREPARING) {
            seekWhenPrepared = ms;
            return;
        }
        if (!isInPlaybackState()) {
            return;
        }
        basePosition = clamp(ms);
        if (state == STATE_PLAYING) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
            info(MEDIA_INFO_BUFFERING_START);
            handler.removeCallbacks(seekBufferedTask);
            handler.postDelayed(seekBufferedTask, SEEK_BUFFER_MS);
        } else if (state == STATE_PLAYBACK_COMPLETED && basePosition < duration) {
            state = STATE_PAUSED;
        }
    }

    /**
     * Stops playback and releases the player; the data source is kept. The release listener is
     * told.
     */
    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        duration = -1L;
        basePosition = 0L;
        if (releaseListener != null) {
            releaseListener.onReleased();
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /**
     * A stream is playable from the moment it is opened until an error or stopPlayback.
     */
    public boolean isPlayable() {
        return dataSource != null && state != STATE_ERROR && state != STATE_IDLE;
    }

    /**
     * True once the stream is prepared, until an error or stopPlayback.
     */
    public boolean isInPlaybackState() {
        return state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING;
    }

    /**
     * Milliseconds played; 0 when no stream is prepared.
     */
    public long getCurrentPosition() {
        if (!isInPlaybackState()) {
            return 0L;
        }
        if (state == STATE_PLAYING) {
            return clamp(basePosition + SystemClock.uptimeMillis() - startedAt);
        }
        return basePosition;
    }

    /**
     * Milliseconds; -1 when no stream is prepared.
     */
    public long getDuration() {
        return isInPlaybackState() ? duration : -1L;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        handler.postDelayed(completionTask, Math.max(0L, duration - basePosition));
    }

    private long clamp(long ms) {
        if (ms < 0L) {
            return 0L;
        }
        return duration >= 0L && ms > duration ? duration : ms;
    }

    private void info(int what) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, what, 0);
        }
    }
}
