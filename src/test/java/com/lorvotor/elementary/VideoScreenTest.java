/*
 * Drives the video screen through whole user flows under Robolectric at a fixed 360x640 dp xhdpi
 * size, signing in through AppHost and following each activity the app starts. It checks the UI
 * and also the server's state through its HTTP API. Helpers build the bundles the lists send, wait
 * until the player streams a given video, and simulate taps, seek-bar drags, rotation and the soft
 * keyboard. The @Before step clears the local broadcast singleton so receivers left over from
 * earlier tests stay silent. Several tests read a count or flag from the server just before acting
 * and compare against it, rather than assuming fixed numbers.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.FullscreenGalleryActivity;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.activity.NewTabMainActivity;
import com.lorvotor.elementary.activity.PostDetailsActivity;
import com.lorvotor.elementary.activity.PostListActivity;
import com.lorvotor.elementary.fragment.MobileNetworkAlertDialog;
import com.lorvotor.elementary.media.video.TextureVideoView;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.JsonPost;
import com.lorvotor.elementary.receiver.FollowReceiver;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.wxapi.WXEntryActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import zrc.widget.ZrcListView;

/**
 * The video screen (NewFeedFlowActivity) and what opens from it, against the replacement server:
 * the player, the details pane, the episode dialog, comments, post detail, pictures, follow and
 * share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoScreenTest {

    /**
     * The host's part: Android starts each test's app in a new process, while Robolectric keeps
     * the classes loaded. The support library's local broadcast manager is a static singleton, so
     * the screens of an earlier test would still hear this test's broadcasts: a new process has
     * none.
     */
    @Before
    public void newProcessHasNoLocalReceivers() throws Exception {
        // The singleton sits in a private static field, reached by reflection; a static field is
        // set with null as the target object.
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the field null, the next getInstance call builds a new manager that has no
        // receivers registered.
        instance.set(null, null);
    }

    /** Signs in and follows the app to its tab screen. */
    private static Activity tabs(String login, String password) throws Exception {
        Activity splash = AppHost.signIn(login, password);
        // Waits until an activity has been started before following it, so follow() does not find
        // the queue empty.
        assertTrue(AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000));
        Activity tabs = AppHost.follow(splash, 100);
        assertTrue(tabs instanceof NewTabMainActivity);
        return tabs;
    }

    /** Opens the video screen from the given screen with the bundle a list sends. */
    private static NewFeedFlowActivity open(Activity from, String bundleName, Bundle bundle) throws Exception {
        // The whole bundle travels as one extra under its name, as the lists send it.
        from.startActivity(new Intent(from, NewFeedFlowActivity.class).putExtra(bundleName, bundle));
        return (NewFeedFlowActivity) AppHost.follow(from, 100);
    }

    /** Taps the latest post's preview once it has loaded; it opens the post's detail. */
    private static void tapLatestPost(Activity screen) throws Exception {
        View block = screen.findViewById(R.id.fragment_new_detail_content_block_taolun);
        // The block only gets its click listener once the latest post has loaded, so a listener
        // being present is the load signal.
        assertTrue(AppHost.waitFor(block::hasOnClickListeners, 10000));
        block.performClick();
    }

    /**
     * A videoId of 0 or less leaves the video key out, giving the serie-only form: ids(1, 0) holds
     * just KEY_4_SERIE_ID = 1, while ids(2, 4) holds both keys.
     */
    private static Bundle ids(int serieId, int videoId) {
        Bundle b = new Bundle();
        b.putInt("KEY_4_SERIE_ID", serieId);
        if (videoId > 0) {
            b.putInt("KEY_4_VIDEO_ID", videoId);
        }
        return b;
    }

    private static TextureVideoView player(Activity screen) {
        // The player is the shell's first child and is null until the screen adds it, which
        // plays() guards against before calling it.
        return (TextureVideoView) ((ViewGroup) screen.findViewById(R.id.fragment_new_mediaplayer_shell)).getChildAt(0);
    }

    /** Waits until the player plays the stream of the video. */
    private static boolean plays(Activity screen, int videoId) throws Exception {
        // Playing alone is not enough: the source must end in the 360p stream path for that id,
        // e.g. video 2 needs /media/video_2_360p.mp4, polled for up to 8 s.
        return AppHost.waitFor(() -> player(screen) != null && player(screen).isPlaying()
                && player(screen).getDataSource().endsWith("/media/video_" + videoId + "_360p.mp4"), 8000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that skips any subtree that is not VISIBLE, so a hidden view with the
     * same id is never returned; gives the first visible match in child order, or null.
     */
    private static View firstShown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstShown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View v) {
        // A down and an up 50 ms apart at the same point, sharing one down time so the view reads
        // them as one tap rather than two gestures.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Drags the player's seek bar to the given per mille of the video. */
    private static void seekTo(Activity screen, int perMille) {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.fragment_new_mediaplayer_seekbar);
        // The listener's start and stop calls wrap setProgress so the screen sees a user drag and
        // acts on release; setProgress alone reports a change not made by the user. The tests pass
        // 990 to land near the end of a video.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(perMille);
        drag.onStopTrackingTouch(bar);
    }

    /**
     * Android's part when the app asks for another orientation: the device turns and the screen,
     * which handles orientation changes itself (manifest), is told the new configuration.
     */
    private static void rotate(Activity a, int orientation) {
        // A leading '+' adds to the current qualifiers, so the 360x640 size stays and only the
        // orientation changes.
        RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        // The new configuration is copied from the application's resources and pushed into the
        // activity's resources before the callback, so layouts inflated in it read the new
        // orientation.
        Configuration c = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        a.getResources().updateConfiguration(c, a.getResources().getDisplayMetrics());
        a.onConfigurationChanged(c);
        // Runs the layout and other work the callback posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Types into the reply bar as a user does: the input takes focus and Android's soft keyboard
     * comes up, which shrinks the window (the screen's root) until it goes down again.
     */
    private static void typeWithKeyboard(Activity screen, String text) throws Exception {
        EditText input = screen.findViewById(R.id.activity_new_feedflow_reply_input_shurukuang);
        // The input takes focus, and a short run lets the screen react, before the window shrinks,
        // following the order a real keyboard brings.
        input.requestFocus();
        AppHost.runFor(200);
        View root = screen.findViewById(R.id.activity_new_feedflow_root);
        // Cuts the root to two thirds of its current height, e.g. a 1200 px root becomes 800 px,
        // the way a shown keyboard shrinks the window.
        root.getLayoutParams().height = root.getHeight() * 2 / 3;
        root.requestLayout();
        AppHost.runFor(500);
        // The text is set after the resize, so the screen is already in its keyboard-up state when
        // the tests press send.
        input.setText(text);
    }

    private static void keyboardDown(Activity screen) throws Exception {
        View root = screen.findViewById(R.id.activity_new_feedflow_root);
        // Restoring MATCH_PARENT lowers the keyboard; in that state the send button opens the
        // comment list instead of sending.
        root.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        root.requestLayout();
        AppHost.runFor(500);
    }

    /**
     * Gson reads JSON numbers inside these maps as Double, which is why the tests cast values to
     * Number before intValue().
     */
    private static List<Map<String, Object>> serverList(String path) throws Exception {
        return new Gson().fromJson(AppHost.server("GET", path, null), new TypeToken<List<Map<String, Object>>>() {
        }.getType());
    }

    /** A list of ids the server keeps for the account (personal_ids, as a sign-in answers them). */
    @SuppressWarnings("unchecked")
    private static List<String> signedInIds(String login, String password, String name) throws Exception {
        // A fresh sign-in over plain HTTP reads the server's current lists for the account, apart
        // from the session cached in the app.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("elementary.server.http") + "/v1/sessions").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("account[login]=" + login + "&account[password]=" + password).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            Map<String, Object> answer = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            // Returns the named list from personal_ids, or null if the answer has no such name;
            // ids are strings, so callers check contains("1").
            return (List<String>) ((Map<String, Object>) answer.get("personal_ids")).get(name);
        }
    }

    /**
     * Appended to server URLs so their answers are computed for the signed-in account, e.g. its
     * own like flags.
     */
    private static String token() {
        return Application.getInstance().getSession().access_token;
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void watchAVideoFromTheListToTheNextEpisode() throws Exception {
        Activity tabs = tabs("xiaoming@example.com", "secret1");
        // a tap on a row of the home list (serie id only)
        assertTrue(AppHost.waitFor(() -> firstShown(tabs.getWindow().getDecorView(), R.id.adapter_video_recommend_list_area_b) != null, 8000));
        // The visible match is looked up again because the wait's lambda keeps no result.
        firstShown(tabs.getWindow().getDecorView(), R.id.adapter_video_recommend_list_area_b).performClick();
        Activity screen = AppHost.follow(tabs, 100);
        assertTrue(screen instanceof NewFeedFlowActivity);
        View loading = screen.findViewById(R.id.fragment_new_mediaplayer_loading);
        // The source must already be set while the loading view is still shown, proving the
        // indicator comes up before playback starts.
        assertTrue(AppHost.waitFor(() -> player(screen) != null && player(screen).getDataSource() != null
                && loading.getVisibility() == View.VISIBLE, 8000));
        // This list row carries only serie 1, and the screen starts it at video 1.
        assertTrue(plays(screen, 1));
        assertTrue(AppHost.waitFor(() -> loading.getVisibility() == View.GONE, 3000));
        // progress: the elapsed time runs on
        tap(player(screen));
        // Any value other than 00:00 shows the elapsed-time label is running.
        assertTrue(AppHost.waitFor(() -> !text(screen, R.id.fragment_new_mediaplayer_left_time).equals("00:00"), 3000));
        // pause and resume with the play button
        screen.findViewById(R.id.fragment_new_mediaplayer_play_pause).performClick();
        AppHost.runFor(300);
        String pausedAt = text(screen, R.id.fragment_new_mediaplayer_left_time);
        assertFalse(player(screen).isPlaying());
        // Tapping the player while paused must not resume it: after 1.5 s of run time the label
        // still shows the paused time.
        tap(player(screen));
        AppHost.runFor(1500);
        assertEquals(pausedAt, text(screen, R.id.fragment_new_mediaplayer_left_time));
        screen.findViewById(R.id.fragment_new_mediaplayer_play_pause).performClick();
        // Pressing play again must move the label off the paused time within 2.5 s.
        assertTrue(AppHost.waitFor(() -> !text(screen, R.id.fragment_new_mediaplayer_left_time).equals(pausedAt), 2500));
        // full screen, and back out of it
        screen.findViewById(R.id.fragment_new_mediaplayer_fullscreen).performClick();
        AppHost.runFor(200);
        // The fullscreen button only requests landscape; rotate() then stands in for the device
        // actually turning.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        rotate(screen, Configuration.ORIENTATION_LANDSCAPE);
        // In landscape the details container and the reply bar are gone, leaving the player.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_new_feedflow_container3).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_new_feedflow_reply_input).getVisibility());
        // Back in full screen returns to portrait instead of closing the screen, as isFinishing()
        // confirms.
        screen.onBackPressed();
        AppHost.runFor(200);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        rotate(screen, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_new_feedflow_container3).getVisibility());
        assertFalse(screen.isFinishing());
        // at the end of episode 1 episode 2 plays; at the end of the last one nothing follows
        seekTo(screen, 990);
        // Seeking to 990 per mille of episode 1 lets it end, and the next episode's stream must
        // start.
        assertTrue(plays(screen, 2));
        // currentVideo is static, so it can be read without the screen and still holds the last
        // video loaded.
        assertEquals(2, NewFeedFlowActivity.currentVideo.id);
        seekTo(screen, 990);
        assertTrue(AppHost.waitFor(() -> "已经是最后一集".equals(latestToast()), 4000));
        // After the last episode ends only the toast appears; the id staying 2 shows no other
        // video was loaded.
        assertEquals(2, NewFeedFlowActivity.currentVideo.id);
    }

    @Test
    public void eachBundleFormOpensItsVideo() throws Exception {
        Activity tabs = tabs("xiaoming@example.com", "secret1");
        // serie and video id (discovery, categories, sliders)
        NewFeedFlowActivity screen = open(tabs, "BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", ids(2, 4));
        assertTrue(plays(screen, 4));
        assertEquals("校园日记", NewFeedFlowActivity.currentSerie.title);
        // a serie (followed series list), from the server's answer
        Serie serie = ((List<Serie>) new Gson().fromJson(AppHost.server("GET", "/v1/series/3?token=" + token(), null),
                new TypeToken<List<Serie>>() {
                }.getType())).get(0);
        // The serie is parsed from the server's array answer and passed as a Parcelable, as the
        // followed-series list sends it.
        Bundle withSerie = new Bundle();
        withSerie.putParcelable("KEY_4_SERIE", serie);
        screen = open(tabs, "BUNDLE_WITH_SERIE_ONLY", withSerie);
        // Given only serie 3, the screen picks the video itself, and video 5 is expected.
        assertTrue(plays(screen, 5));
        // a video (followed videos list): that video plays, its serie is fetched
        Video video = new Gson().fromJson(AppHost.server("GET", "/v1/videos/6?token=" + token(), null), Video.class);
        // Only the video is passed, so the screen must fetch its serie; the title check below
        // waits for that fetch.
        Bundle withVideo = new Bundle();
        withVideo.putParcelable("KEY_4_VIDEO", video);
        screen = open(tabs, "BUNDLE_WITH_VIDEO_ONLY", withVideo);
        assertTrue(plays(screen, 6));
        assertTrue(AppHost.waitFor(() -> "侦探事务所".equals(NewFeedFlowActivity.currentSerie.title), 3000));
    }

    @Test
    public void onMobileDataThePlayerAsksFirst() throws Exception {
        Activity tabs = tabs("xiaoming@example.com", "secret1");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is made the active network before the screen opens, so the player's network
        // check sees it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The stored choice starts at 2, under which the screen asks before playing; the don't-ask
        // choice turns it into 1.
        assertEquals(2, SharedPrefsUtils.getInt(app, "TWOG_THREEG_FOURG_NOTIFICATION"));
        NewFeedFlowActivity screen = open(tabs, "BUNDLE_WITH_SERIE_ID_ONLY", ids(1, 0));
        AppHost.runFor(2000);
        // The dialog is found through the fragment manager by the tag the screen registers it
        // under.
        MobileNetworkAlertDialog ask = (MobileNetworkAlertDialog) screen.getSupportFragmentManager()
                .findFragmentByTag("StupidNetworkAlertDialog");
        assertNotNull(ask);
        // While the question is open the player has been given no source at all.
        assertTrue(player(screen).getDataSource() == null);
        // "don't ask again": plays, and the choice is kept
        ask.getView().findViewById(R.id.stupid_network_alert_mobile_buzaitishi).performClick();
        assertTrue(plays(screen, 1));
        assertEquals(1, SharedPrefsUtils.getInt(app, "TWOG_THREEG_FOURG_NOTIFICATION"));
        // the next video screen plays at once
        NewFeedFlowActivity next = open(tabs, "BUNDLE_WITH_SERIE_ID_ONLY", ids(2, 0));
        assertTrue(plays(next, 3));
        // With the choice stored as 1 the second screen plays at once and registers no question
        // dialog.
        assertTrue(next.getSupportFragmentManager().findFragmentByTag("StupidNetworkAlertDialog") == null);
    }

    @Test
    public void theDetailsShowTheVideoAndItsSerie() throws Exception {
        Activity tabs = tabs("xiaoming@example.com", "secret1");
        NewFeedFlowActivity screen = open(tabs, "BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", ids(1, 1));
        View team = screen.findViewById(R.id.fragment_new_detail_content_block_team);
        // The team block turns visible once the details have loaded, used here as the readiness
        // signal.
        assertTrue(AppHost.waitFor(() -> team.getVisibility() == View.VISIBLE, 8000));
        // Expected values are read from the server at run time, since the like toggle below
        // changes them.
        Map<String, Object> video = new Gson().fromJson(AppHost.server("GET", "/v1/videos/1?token=" + token(), null),
                new TypeToken<Map<String, Object>>() {
                }.getType());
        Map<String, Object> latest = serverList("/v1/videos/1/posts?limit=1&token=" + token()).get(0);
        List<String> texts = AppHost.texts(screen.findViewById(R.id.activity_new_feedflow_container3));
        assertTrue(texts.contains("都市奇缘 第1集"));
        assertTrue(texts.contains("都市奇缘"));
        assertTrue(texts.contains("(更新至第2集)"));
        assertTrue(texts.contains("城市里的年轻人，一段段奇妙的相遇。"));
        // The screen shows the latest post's body followed by three spaces, so the expected text
        // includes them.
        assertTrue(texts.contains(latest.get("body") + "   "));
        // The reply count is shown as its number followed by a fixed suffix.
        assertTrue(texts.contains(((Number) latest.get("replies_count")).intValue() + "人参加"));
        assertEquals(String.valueOf(((Number) video.get("likes_count")).intValue()),
                text(screen, R.id.fragment_new_detail_content_like_txt));
        assertTrue(((ViewGroup) screen.findViewById(R.id.fragment_new_detail_content_team_memeber)).getChildCount() > 0);
        assertEquals(String.valueOf(((Number) video.get("posts_count")).intValue()),
                text(screen, R.id.activity_new_feedflow_video_posts_count));
        // like the video: the count moves and the server keeps the like; and back
        int likes = Integer.parseInt(text(screen, R.id.fragment_new_detail_content_like_txt));
        boolean liked = Application.getInstance().getSession().isILikeThisVideo(1);
        screen.findViewById(R.id.fragment_new_detail_content_like_anchor).performClick();
        assertTrue(AppHost.waitFor(() -> Application.getInstance().getSession().isILikeThisVideo(1) != liked, 5000));
        // The expected count depends on the starting state: if the video was liked the click
        // unlikes it, so 10 likes become 9, otherwise 11; the server's like_videos list must
        // agree.
        assertEquals(String.valueOf(liked ? likes - 1 : likes + 1), text(screen, R.id.fragment_new_detail_content_like_txt));
        assertEquals(!liked, signedInIds("xiaoming@example.com", "secret1", "like_videos").contains("1"));
        // the latest post opens its detail
        tapLatestPost(screen);
        // The detail screen is started after the tap, so follow() gets 1.5 s to find it.
        Activity detail = AppHost.follow(screen, 1500);
        assertTrue(detail instanceof PostDetailsActivity);
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains(latest.get("body")));
    }

    @Test
    public void chooseAnEpisode() throws Exception {
        Activity tabs = tabs("xiaoming@example.com", "secret1");
        NewFeedFlowActivity screen = open(tabs, "BUNDLE_WITH_SERIE_ID_ONLY", ids(1, 0));
        assertTrue(plays(screen, 1));
        // the player's episode button
        tap(player(screen));
        screen.findViewById(R.id.fragment_new_mediaplayer_select_episode).performClick();
        AppHost.runFor(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AdapterView<?> episodes = dialog.findViewById(R.id.dialogfragment_selectepisode_grid);
        // the serie plays in reverse order (play_type 1): one column, in episode order
        assertEquals(2, episodes.getCount());
        assertEquals(List.of("更新至第2集", "都市奇缘 第1集", "都市奇缘 第2集"), AppHost.texts(dialog.getWindow().getDecorView()));
        // the layout switcher turns it into the number grid
        dialog.findViewById(R.id.dialogfragment_selectepisode_layout_switcher).performClick();
        AppHost.runFor(300);
        // After the switcher the same adapter view shows five columns.
        assertEquals(5, ((android.widget.GridView) episodes).getNumColumns());
        // The second cell is episode 2: choosing it plays that video and dismisses the dialog.
        episodes.getChildAt(1).findViewById(R.id.adapter_gridlike_selectepisode_anchor).performClick();
        assertTrue(plays(screen, 2));
        assertFalse(dialog.isShowing());
        // The details pane follows the choice and shows episode 2's title.
        assertTrue(AppHost.waitFor(() -> "都市奇缘 第2集".equals(text(screen, R.id.fragment_new_detail_content_video_title)), 3000));
        // the details pane's "all episodes" opens it too
        screen.findViewById(R.id.fragment_new_detail_content_all_video_anchor).performClick();
        AppHost.runFor(500);
        // A new dialog instance must be showing, not the first one reopened.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void commentOnAVideoAndLikeAComment() throws Exception {
        Activity tabs = tabs("xiaoming@example.com", "secret1");
        tabs.startActivity(new Intent(tabs, NewFeedFlowActivity.class).putExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", ids(1, 1)));
        // Built from the started intent through a controller rather than follow(), so the test can
        // drive the pause-stop-restart cycle itself.
        ActivityController<NewFeedFlowActivity> shown = Robolectric.buildActivity(NewFeedFlowActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        NewFeedFlowActivity screen = shown.get();
        assertTrue(plays(screen, 1));
        // the user leaves the app for a moment and comes back, then writes
        shown.pause().stop().restart().start().resume();
        AppHost.runFor(300);
        // nanoTime makes the comment unique, so it can be told apart from comments left by earlier
        // runs.
        String comment = "好看！" + System.nanoTime();
        typeWithKeyboard(screen, comment);
        screen.findViewById(R.id.activity_new_feedflow_send_anchor).performClick();
        assertTrue(AppHost.waitFor(() -> "发送成功".equals(latestToast()), 5000));
        // The server lists posts newest first, so index 0 is the comment just sent.
        Map<String, Object> stored = serverList("/v1/videos/1/posts?token=" + token()).get(0);
        assertEquals(comment, stored.get("body"));
        assertEquals("小明", ((Map<?, ?>) stored.get("account")).get("name"));
        keyboardDown(screen);
        // with the keyboard down the button opens the comments, newest first
        screen.findViewById(R.id.activity_new_feedflow_send_anchor).performClick();
        Activity list = AppHost.follow(screen, 100);
        assertTrue(list instanceof PostListActivity);
        ZrcListView posts = list.findViewById(R.id.fragment_tiezilist_list);
        assertTrue(AppHost.waitFor(() -> posts.getChildCount() > 0, 5000));
        // The list must hold every post the server has for video 1.
        assertEquals(serverList("/v1/videos/1/posts?token=" + token()).size(), posts.getAdapter().getCount());
        View row = posts.getChildAt(0);
        // The new row shows the author name, the body, and zero counts around a fixed label.
        assertEquals(List.of("小明", comment, "0", "评论", "0"), AppHost.texts(row));
        // like the new comment
        row.findViewById(R.id.fragment_feedflow_below_node_tiezi_like_anchor).performClick();
        assertTrue(AppHost.waitFor(() -> "操作成功".equals(latestToast()), 5000));
        // The like shows at once in the row as 1, and the server stores it as _ilike true with one
        // like.
        assertEquals("1", ((TextView) row.findViewById(R.id.fragment_feedflow_below_node_tiezi_like_count)).getText().toString());
        Map<String, Object> liked = serverList("/v1/videos/1/posts?token=" + token()).get(0);
        assertEquals(true, liked.get("_ilike"));
        assertEquals(1, ((Number) liked.get("likes_count")).intValue());
    }

    /** Opens the comments of video 1 from its video screen and waits for them. */
    private static ListView comments(Activity tabs) throws Exception {
        // Shared by the post tests: opens video 1, then, with the keyboard down, the send button
        // opens its comments.
        NewFeedFlowActivity screen = open(tabs, "BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", ids(1, 1));
        assertTrue(plays(screen, 1));
        screen.findViewById(R.id.activity_new_feedflow_send_anchor).performClick();
        Activity list = AppHost.follow(screen, 100);
        assertTrue(list instanceof PostListActivity);
        ListView posts = list.findViewById(R.id.fragment_tiezilist_list);
        assertTrue(AppHost.waitFor(() -> posts.getChildCount() > 0, 5000));
        return posts;
    }

    /** The row of the post in the list, scrolled into view. */
    private static View rowOf(ListView list, int postId) {
        // setSelection scrolls the row into view and idle() lays it out; the child index is the
        // adapter position minus the first visible position, e.g. position 7 with 5 first gives
        // child 2. Null when no post has the id.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (((JsonPost) list.getAdapter().getItem(p)).id == postId) {
                list.setSelection(p);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return list.getChildAt(p - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    @Test
    public void fullScreenPicturesOfAPost() throws Exception {
        ListView posts = comments(tabs("xiaoming@example.com", "secret1"));
        Activity list = (Activity) posts.getContext();
        // the seeded post has two pictures; the second one opens the gallery on it
        AdapterView<?> pictures = rowOf(posts, 1).findViewById(R.id.fragment_feedflow_below_node_tiezi_accessory);
        assertEquals(2, pictures.getCount());
        // Position 1 and id 1 pick the second of the two pictures.
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        Activity gallery = AppHost.follow(list, 500);
        assertTrue(gallery instanceof FullscreenGalleryActivity);
        ViewPager pager = gallery.findViewById(R.id.activity_fullscreengallery_viewer);
        assertEquals(2, pager.getAdapter().getCount());
        // The gallery opens on the picture that was tapped, index 1.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
        gallery.findViewById(R.id.activity_fullscreengallery_back).performClick();
        assertTrue(gallery.isFinishing());
    }

    /**
     * The shorter 400 dp height leaves the detail content room to scroll, which the floating-bar
     * check relies on.
     */
    @Test
    @Config(qualifiers = "w360dp-h400dp-xhdpi")
    public void aPostWithItsRepliesAndLikes() throws Exception {
        ListView posts = comments(tabs("xiaoming@example.com", "secret1"));
        rowOf(posts, 1).performClick();
        // Built through a controller so the test can destroy the screen at the end and see its
        // floating window go.
        ActivityController<PostDetailsActivity> opened = Robolectric.buildActivity(PostDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        Activity detail = opened.get();
        // the post and its replies
        AdapterView<?> replies = detail.findViewById(R.id.innerlayout_postdetail_content_list);
        int before = serverList("/v1/posts/1/replies?token=" + token()).size();
        // The reply list is ready once it holds as many replies as the server reported just
        // before.
        assertTrue(AppHost.waitFor(() -> replies.getCount() == before, 5000));
        List<String> texts = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("第一集太好看了！"));
        assertTrue(texts.contains("谢谢支持"));
        // reply: shown in the list and kept by the server
        String reply = "同意" + System.nanoTime();
        ((EditText) detail.findViewById(R.id.activity_postdetail_reply_input_shurukuang)).setText(reply);
        detail.findViewById(R.id.activity_postdetail_send_anchor).performClick();
        assertTrue(AppHost.waitFor(() -> replies.getCount() == before + 1, 5000));
        assertTrue(AppHost.texts(replies).contains(reply));
        // The new reply sits at index before, so the server lists replies oldest first.
        assertEquals(reply, serverList("/v1/posts/1/replies?token=" + token()).get(before).get("body"));
        // A successful send empties the input.
        assertEquals("", ((EditText) detail.findViewById(R.id.activity_postdetail_reply_input_shurukuang)).getText().toString());
        // like and unlike: count, session and server follow, and come back
        boolean liked = Application.getInstance().getSession().isILikeThisPost(1);
        String count = text(detail, R.id.activity_postdetail_like_count);
        AppHost.runFor(1100);
        detail.findViewById(R.id.activity_postdetail_like_img).performClick();
        assertTrue(AppHost.waitFor(() -> Application.getInstance().getSession().isILikeThisPost(1) != liked, 5000));
        assertEquals(!liked, postOne().get("_ilike"));
        // The count moves one step against the starting state: from 5, a like gives 6 and an
        // unlike 4.
        assertEquals(String.valueOf(Integer.parseInt(count) + (liked ? -1 : 1)), text(detail, R.id.activity_postdetail_like_count));
        AppHost.runFor(1100);
        detail.findViewById(R.id.activity_postdetail_like_img).performClick();
        assertTrue(AppHost.waitFor(() -> Application.getInstance().getSession().isILikeThisPost(1) == liked, 5000));
        assertEquals(liked, postOne().get("_ilike"));
        // After the second click the like state and count are back where they started, on the
        // screen and on the server.
        assertEquals(count, text(detail, R.id.activity_postdetail_like_count));
        // scrolled down, the like bar floats at the top; it goes when the screen closes
        detail.findViewById(R.id.activity_postdetail_xscrollview).scrollTo(0, 40);
        AppHost.runFor(200);
        // The floating bar is a separate window view, so it is looked up through the window
        // manager's shadow rather than the activity's view tree.
        WindowManager windows = (WindowManager) detail.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(floatingBar(windows) != null);
        // a panel of the screen's own window, which needs no permission to draw over other apps
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, ((WindowManager.LayoutParams) floatingBar(windows).getLayoutParams()).type);
        detail.findViewById(R.id.activity_postdetail_back_anchor).performClick();
        assertTrue(detail.isFinishing());
        opened.pause().stop().destroy();
        // Once the screen is destroyed the floating view is gone from the window manager.
        assertTrue(floatingBar(windows) == null);
    }

    private static Map<String, Object> postOne() throws Exception {
        // Searches video 1's posts for id 1; null if the server does not list it.
        for (Map<String, Object> p : serverList("/v1/videos/1/posts?token=" + token())) {
            if (((Number) p.get("id")).intValue() == 1) {
                return p;
            }
        }
        return null;
    }

    /** The floating copy of the post's like bar among the windows, or null. */
    private static View floatingBar(WindowManager windows) {
        // A window view counts as the floating bar when it contains the status view's id; the
        // first such view is returned.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (v.findViewById(R.id.acitivity_postdetail_status) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void followAndUnfollowTheSerie() throws Exception {
        Activity tabs = tabs("xiaoming@example.com", "secret1");
        List<Boolean> heard = new ArrayList<>();
        FollowReceiver receiver = new FollowReceiver();
        // A separate receiver on the application context records each follow broadcast's flag in
        // order, so follow then unfollow must give true then false.
        receiver.setFollowListener(heard::add);
        tabs.getApplicationContext().registerReceiver(receiver, new IntentFilter(FollowReceiver.ACTION_UPDATE_FOLLOW_UI));
        NewFeedFlowActivity screen = open(tabs, "BUNDLE_WITH_SERIE_ID_ONLY", ids(1, 0));
        // The update-to label is the signal that the serie's details have loaded.
        assertTrue(AppHost.waitFor(() -> "(更新至第2集)".equals(text(screen, R.id.fragment_new_detail_content_serie_update_to)), 8000));
        assertEquals("追系列", text(screen, R.id.fragment_new_detail_content_follow_txt));
        // Serie 1 must start unfollowed on the server for the toggle below to mean follow.
        assertFalse(signedInIds("xiaoming@example.com", "secret1", "follow_series").contains("1"));
        screen.findViewById(R.id.fragment_new_detail_content_follow_anchor).performClick();
        assertTrue(AppHost.waitFor(() -> heard.size() == 1, 5000));
        assertEquals(List.of(true), heard);
        assertEquals("已追", text(screen, R.id.fragment_new_detail_content_follow_txt));
        assertTrue(Application.getInstance().getSession().isIFollowThisSerie(1));
        assertTrue(signedInIds("xiaoming@example.com", "secret1", "follow_series").contains("1"));
        screen.findViewById(R.id.fragment_new_detail_content_follow_anchor).performClick();
        assertTrue(AppHost.waitFor(() -> heard.size() == 2, 5000));
        assertEquals(List.of(true, false), heard);
        assertEquals("追系列", text(screen, R.id.fragment_new_detail_content_follow_txt));
        assertFalse(signedInIds("xiaoming@example.com", "secret1", "follow_series").contains("1"));
        // a followed serie shows as followed
        NewFeedFlowActivity followed = open(tabs, "BUNDLE_WITH_SERIE_ID_ONLY", ids(2, 0));
        assertTrue(AppHost.waitFor(() -> "已追".equals(text(followed, R.id.fragment_new_detail_content_follow_txt)), 8000));
        assertTrue(signedInIds("xiaoming@example.com", "secret1", "follow_series").contains("2"));
    }

    /** How many WeChat supporters the server's page of the video lists. */
    private static int supporters(int serieId, int videoId) throws Exception {
        // Splitting on "<li>" with limit -1 gives one more part than there are tags, e.g. two
        // items give three parts, so the count is 2.
        return AppHost.server("GET", "/serie/" + serieId + "/videos/show/" + videoId, null).split("<li>", -1).length - 1;
    }

    @Test
    public void shareToWeChatOrElsewhere() throws Exception {
        // started from the launcher, so the splash hands on the config with its banners
        Backend.start();
        AppHost.useWifi();
        // Started through the launcher so the splash runs before signing in; the share test then
        // works from what it hands on.
        AppHost.follow(AppHost.launcher(), 3000);
        Activity tabs = tabs("xiaoming@example.com", "secret1");
        NewFeedFlowActivity screen = open(tabs, "BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", ids(3, 6));
        assertTrue(plays(screen, 6));
        // Counted before sharing; the server page's list must grow by exactly one.
        int before = supporters(3, 6);
        screen.findViewById(R.id.fragment_new_detail_content_share_img).performClick();
        AppHost.runFor(500);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // to WeChat: the client signs in, the supporter is stored, the page is shared
        hint.findViewById(R.id.dialogfragment_hdfenxiang_img_left).performClick();
        // The client's answer arrives at WXEntryActivity, which finishes once it has handled it.
        Activity answer = AppHost.follow(screen, 1500);
        assertTrue(answer instanceof WXEntryActivity);
        assertTrue(answer.isFinishing());
        assertFalse(hint.isShowing());
        // supporters() throws when a request fails; inside the poll a failure counts as not yet.
        assertTrue(AppHost.waitFor(() -> {
            try {
                return supporters(3, 6) == before + 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // The static ehList must be empty once the answer has been handled.
        assertTrue(WXEntryActivity.ehList.isEmpty());
        // or elsewhere: the share sheet, and the share count goes up
        String shares = text(screen, R.id.fragment_new_detail_content_share_txt);
        screen.findViewById(R.id.fragment_new_detail_content_share_img).performClick();
        AppHost.runFor(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogfragment_hdfenxiang_footer_txt).performClick();
        // Waits for any change first, then checks it is exactly one more than before.
        assertTrue(AppHost.waitFor(() -> !shares.equals(text(screen, R.id.fragment_new_detail_content_share_txt)), 3000));
        assertEquals(String.valueOf(Integer.parseInt(shares) + 1), text(screen, R.id.fragment_new_detail_content_share_txt));
        // the home banner's page shares its video to WeChat the same way
        int bannerBefore = supporters(1, 1);
        tabs.findViewById(R.id.fragment_new_kuaikan_banner).performClick();
        AppHost.runFor(500);
        // The banner's dialog has its own button for sharing to WeChat, checked through the same
        // supporter count for video 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogfragment_hdbanner_serie_btn_left).performClick();
        assertTrue(AppHost.follow(tabs, 1500) instanceof WXEntryActivity);
        assertTrue(AppHost.waitFor(() -> {
            try {
                return supporters(1, 1) == bannerBefore + 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    @Test
    public void commentsAndRepliesAreChecked() throws Exception {
        Activity tabs = tabs("xiaoming@example.com", "secret1");
        NewFeedFlowActivity screen = open(tabs, "BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", ids(1, 1));
        assertTrue(plays(screen, 1));
        // The server's count is taken first so the empty send can be shown to add nothing.
        int comments = serverList("/v1/videos/1/posts?token=" + token()).size();
        // an empty comment is not sent
        typeWithKeyboard(screen, "");
        screen.findViewById(R.id.activity_new_feedflow_send_anchor).performClick();
        AppHost.runFor(1000);
        assertEquals("正文不能为空", latestToast());
        // The toast alone is not enough: the server must hold the same number of posts.
        assertEquals(comments, serverList("/v1/videos/1/posts?token=" + token()).size());
        // Lowering the keyboard returns the screen to its normal layout before the latest post is
        // tapped.
        keyboardDown(screen);
        // a reply of blanks is not sent
        tapLatestPost(screen);
        Activity detail = AppHost.follow(screen, 1000);
        ((EditText) detail.findViewById(R.id.activity_postdetail_reply_input_shurukuang)).setText("   ");
        detail.findViewById(R.id.activity_postdetail_send_anchor).performClick();
        // Read straight after the click with no run time, so the blank reply is turned down on the
        // click itself.
        assertEquals("回复内容不能为空", latestToast());
    }

    @Test
    public void aTouristMayNotComment() throws Exception {
        Backend.start();
        AppHost.useWifi();
        // Signs in as a guest from the stranger login screen instead of with an account.
        Activity guest = Robolectric.buildActivity(com.lorvotor.elementary.activity.StrangeLoginActivity.class).setup().get();
        guest.findViewById(R.id.fragment_strangelogin_submit).performClick();
        // The tab screen is only followed once a session exists, allowing 2.5 s for it to start.
        assertTrue(AppHost.waitFor(() -> Application.getInstance().getSession() != null, 10000));
        Activity tabs = AppHost.follow(guest, 2500);
        assertTrue(tabs instanceof NewTabMainActivity);
        // The session must be flagged as a tourist for the checks below to hold.
        assertTrue(Application.getInstance().getSession().account.tourist);
        NewFeedFlowActivity screen = open(tabs, "BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", ids(1, 1));
        assertTrue(plays(screen, 1));
        int comments = serverList("/v1/videos/1/posts?token=" + token()).size();
        typeWithKeyboard(screen, "游客的话");
        screen.findViewById(R.id.activity_new_feedflow_send_anchor).performClick();
        AppHost.runFor(1000);
        assertEquals("游客不能发帖，请进行绑定", latestToast());
        keyboardDown(screen);
        // The server's post count for video 1 must be unchanged after the refused send.
        assertEquals(comments, serverList("/v1/videos/1/posts?token=" + token()).size());
        // nor reply to a post
        tapLatestPost(screen);
        Activity detail = AppHost.follow(screen, 1000);
        ((EditText) detail.findViewById(R.id.activity_postdetail_reply_input_shurukuang)).setText("游客的回复");
        detail.findViewById(R.id.activity_postdetail_send_anchor).performClick();
        // A guest's reply is refused at once on the click, with its own message.
        assertEquals("游客不能发帖", latestToast());
    }
}
