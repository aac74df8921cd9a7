package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.activity.NewTabMainActivity;
import com.lorvotor.elementary.media.video.TextureVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoScreenTest {

    /** Polls until the condition holds or the time is up; answers the condition. */
    private static boolean within(long millis, java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.runFor(100);
        }
        return condition.getAsBoolean();
    }

    private static View firstShown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = firstShown(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static TextureVideoView player(Activity screen) {
        return (TextureVideoView) ((android.view.ViewGroup) screen.findViewById(R.id.fragment_new_mediaplayer_shell)).getChildAt(0);
    }

    /** Drags the seek bar to the given per mille of the video. */
    private static void seekTo(Activity screen, int perMille) {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.fragment_new_mediaplayer_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(perMille);
        drag.onStopTrackingTouch(bar);
    }

    private static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Android's part when the app asks for another orientation: the device turns, and the
     *  screen (which handles orientation changes itself) is told the new configuration. */
    private static void rotate(Activity a, int orientation) {
        RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        Configuration c = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        a.getResources().updateConfiguration(c, a.getResources().getDisplayMetrics());
        a.onConfigurationChanged(c);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void watchAVideoFromTheListToTheNextEpisode() throws Exception {
            Activity tabs = AppHost.follow(AppHost.signIn("xiaoming@example.com", "secret1"), 3000);
            assertTrue(tabs instanceof NewTabMainActivity);
            firstShown(tabs.getWindow().getDecorView(), R.id.adapter_video_recommend_list_area_b).performClick();
            Activity screen = AppHost.follow(tabs, 100);
            assertTrue(screen instanceof NewFeedFlowActivity);
            View loading = screen.findViewById(R.id.fragment_new_mediaplayer_loading);
            assertTrue(within(5000, () -> NewFeedFlowActivity.currentVideo.id == 1 && loading.getVisibility() == View.VISIBLE));
            assertTrue(within(3000, () -> loading.getVisibility() == View.GONE));
            // progress: the elapsed time runs on
            assertTrue(player(screen).getDataSource().endsWith("/media/video_1_360p.mp4"));
            tap(player(screen));
            assertTrue(within(3000, () -> !text(screen, R.id.fragment_new_mediaplayer_left_time).equals("00:00")));
            // pause and resume with the play button
            View playPause = screen.findViewById(R.id.fragment_new_mediaplayer_play_pause);
            playPause.performClick();
            AppHost.runFor(300);
            String pausedAt = text(screen, R.id.fragment_new_mediaplayer_left_time);
            tap(player(screen));
            AppHost.runFor(1500);
            assertEquals(pausedAt, text(screen, R.id.fragment_new_mediaplayer_left_time));
            screen.findViewById(R.id.fragment_new_mediaplayer_play_pause).performClick();
            assertTrue(within(2500, () -> !text(screen, R.id.fragment_new_mediaplayer_left_time).equals(pausedAt)));
            // full screen and back
            screen.findViewById(R.id.fragment_new_mediaplayer_fullscreen).performClick();
            AppHost.runFor(200);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
            rotate(screen, Configuration.ORIENTATION_LANDSCAPE);
            assertEquals(View.GONE, screen.findViewById(R.id.activity_new_feedflow_container3).getVisibility());
            screen.onBackPressed();
            AppHost.runFor(200);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
            rotate(screen, Configuration.ORIENTATION_PORTRAIT);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_new_feedflow_container3).getVisibility());
            assertTrue(!screen.isFinishing());
            // at the end of episode 1 the next one plays
            seekTo(screen, 990);
            assertTrue(within(5000, () -> player(screen).getDataSource().endsWith("/media/video_2_360p.mp4") && player(screen).isPlaying()));
            assertEquals(2, NewFeedFlowActivity.currentVideo.id);
            // drag the seek bar near the end of the last episode: no next one
            seekTo(screen, 990);
            assertTrue(within(3000, () -> "已经是最后一集".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(2, NewFeedFlowActivity.currentVideo.id);
    }
}
