/*
 * Drives MediaPlayerActivity through Robolectric after AppHost signs an account in, covering
 * playback, the control overlay and its popups, the info, detail, clue and episode panels, the
 * mobile-data prompt and sharing. Static helpers do the shared work. waitFor polls a condition
 * while the app runs. start builds an activity from an intent. started drains the application's
 * queue of started activities. api calls the server directly over HTTP, so what a screen shows can
 * be compared with what the server stored. The view-tree searches read what lists and panels draw.
 * Steps within a test depend on shared state: the signed-in session whose token api sends, the
 * started-activity queue that started empties, and the logs of shown dialogs and toasts.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.MediaPlayerActivity;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.view.ConfirmDialog;
import com.lorvotor.elementary.view.MediaControlView;
import com.lorvotor.elementary.view.VideoView;
import com.lorvotor.elementary.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The second-generation player (MediaPlayerActivity with MediaControlView and its panels) and
 * sharing from it, started by intent after signing in, against the replacement server. Its
 * helpers serve SecondGenScreensTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondGenPlayerTest {

    /**
     * Unlike a Supplier, ok may throw, so conditions that call the server through api can be
     * passed straight to waitFor.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the app until the check holds, at most 5 s; whether it held. */
    static boolean waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // The check runs before the clock is looked at, so a condition that already holds returns
        // true without running the app. A check that throws ends the wait with that exception.
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The 5 s limit is measured on the wall clock, while each round moves the app on by
            // 100 ms of its own time.
            AppHost.runFor(100);
        }
        return true;
    }

    /** Starts the screen by intent, as Android does. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // buildActivity needs an explicit component, so the class is set on the intent the test
        // built. setup takes the activity through create, start and resume.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().visible();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> start(Intent intent) throws Exception {
        // The screen class is read from the intent's component name, so only intents with an
        // explicit component can be replayed. The unchecked cast lets the generic start accept the
        // class.
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The latest intent the app started for this screen (others, like the home after sign-in, are passed over). */
    static Intent started(Class<? extends Activity> screen) {
        Intent found = null;
        Intent next;
        // Drains the whole queue and keeps the last match, so intents for other screens are
        // discarded as well. A second call returns null until the app starts something new. The
        // result is null when nothing matched.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** A request to the replacement server's /api/v3 as the signed-in account; the answer's JSON. */
    static JsonObject api(String path) throws Exception {
        return api(Application.getInstance().getSession().access_token, path, null);
    }

    static JsonObject api(String token, String path, String form) throws Exception {
        // Paths may already have a query, as in videos/show?id=1, so the token is joined with & in
        // that case and ? otherwise. The host comes from the elementary.server.http system
        // property.
        URL url = new URL("http://" + System.getProperty("elementary.server.http") + "/api/v3/" + path
                + (path.contains("?") ? "&" : "?") + "token=" + token);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // Setting doOutput makes HttpURLConnection send a POST with the form body; without a form
        // the request is a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a failed request fails the test instead of
        // returning JSON. The body must be a JSON object, such as {"data": ...}.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The texts of every row of the list, as its adapter draws them. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position, so rows
            // are read even when the list was never laid out. The texts of all rows are flattened
            // into one list, so a clue row adds its title, author and time range as separate
            // entries.
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) {
                texts.addAll(AppHost.texts(row));
            }
        }
        return texts;
    }

    /** The row of the list that shows the text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns the first row with an exact text match. The row is built outside the list,
            // so clicking it runs only listeners the adapter set on the row itself, not the
            // ListView's item listener.
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && AppHost.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The view below v that shows the text. */
    static View withText(View v, String text) {
        // The search is depth-first and needs the whole text to match, so the first TextView in
        // child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View v, Class<?> type) {
        // Returns v itself when it already has the type, so the outermost match in child order is
        // found first.
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The drawable resource the image shows. */
    static int icon(ImageView image) {
        // Robolectric's drawable shadow records the resource id a drawable was created from, so
        // icons are compared by resource id.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A finger touching the view at x (a share of its width) and lifting. */
    static void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // Both events land on the vertical centre at x times the width, so 0.5 touches the middle.
        // The up follows 50 ms after the down, well inside a tap rather than a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * x, v.getHeight() / 2f, 0));
    }

    /** Android turning the screen the way the activity asks (the player handles the change itself). */
    static void turn(ActivityController<?> screen) {
        int asked = screen.get().getRequestedOrientation();
        // Only sensor landscape and landscape count as landscape. Any other request, including
        // portrait or unspecified, turns the screen to portrait.
        boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        // Because the player handles the change itself, the controller keeps the same activity
        // instance, which the full-screen test checks with screen.get() == player.
        screen.configurationChange();
    }

    static Intent episode(int serieId, int videoId) {
        // The player reads the episode from the serie_id and video_id extras.
        return new Intent().putExtra("serie_id", serieId).putExtra("video_id", videoId);
    }

    @Test
    public void playerPlaysAndItsControlsPauseSeekAndGoFullScreen() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        ActivityController<MediaPlayerActivity> screen = start(MediaPlayerActivity.class, episode(1, 1));
        MediaPlayerActivity player = screen.get();
        VideoView video = player.findViewById(R.id.video_view);
        MediaControlView controls = player.findViewById(R.id.mcv_media_player);
        assertTrue(waitFor(video::isPlaying));
        assertTrue(controls.isControlsShown());
        assertTrue(AppHost.texts(player.findViewById(R.id.fl_video_info_wrapper)).contains("「都市奇缘」 第1集 都市奇缘 第1集"));
        // The leading spaces and slash belong to the text; 02:00 is the length of the 2-minute
        // video.
        assertEquals("  /  02:00", ((TextView) player.findViewById(R.id.tv_media_duration)).getText().toString());

        // a tap hides the controls, another shows them
        touch(player.findViewById(R.id.ll_media_root), 0.5f);
        assertTrue(waitFor(() -> !controls.isControlsShown()));
        touch(player.findViewById(R.id.ll_media_root), 0.5f);
        assertTrue(waitFor(controls::isControlsShown));

        player.findViewById(R.id.iv_media_play_state).performClick();
        assertFalse(video.isPlaying());
        // While paused, the play button's content description reads "play", which is how its state
        // is told apart here.
        assertEquals("play", player.findViewById(R.id.iv_media_play_state).getContentDescription());
        player.findViewById(R.id.iv_media_play_state).performClick();
        assertTrue(video.isPlaying());

        // touching the middle of the progress bar seeks to the middle of the 2-minute video
        touch(player.findViewById(R.id.rsb_media_progress), 0.5f);
        // Half of the 120 000 ms video is 60 000 ms. The 2 s allowance covers the bar's padding
        // and playback after the seek.
        assertTrue(Math.abs(video.getCurrentPosition() - 60000) < 2000);

        // full screen: the player asks for landscape and fills the screen; back returns to portrait
        player.findViewById(R.id.iv_media_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        turn(screen);
        assertTrue(screen.get() == player && player.findViewById(R.id.rsb_media_progress_fullscreen).isShown());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.findViewById(R.id.rl_video_wrapper).getLayoutParams().height);
        // In full screen, back only returns to portrait and leaves the activity running, which the
        // isFinishing check confirms after the turn.
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        turn(screen);
        assertFalse(player.isFinishing());
        assertTrue(player.findViewById(R.id.rsb_media_progress).isShown());

        // leaving the screen stores where the video was, in the play history
        screen.pause();
        int at = video.getCurrentPosition();
        assertTrue(waitFor(() -> {
            // The first entry of data is taken as the newest record. Its stored position must be
            // within 500 ms of where playback was when the screen paused.
            JsonObject last = api("play_records").getAsJsonArray("data").get(0).getAsJsonObject();
            return last.get("video_id").getAsInt() == 1 && Math.abs(last.get("last_time_point").getAsInt() - at) < 500;
        }));
    }

    @Test
    public void controlsListCluesAndEpisodesAndFollowTheSeries() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        ActivityController<MediaPlayerActivity> screen = start(MediaPlayerActivity.class, episode(1, 1));
        MediaPlayerActivity player = screen.get();
        VideoView video = player.findViewById(R.id.video_view);
        MediaControlView controls = player.findViewById(R.id.mcv_media_player);
        assertTrue(waitFor(video::isPlaying));

        // the clue list: picking "门口闪过的黑影" (00:45-00:52) plays from 45 s
        player.findViewById(R.id.iv_media_inferences).performClick();
        PopupWindow popup = controls.getPopupWindow();
        ListView clues = popup.getContentView().findViewById(R.id.lv_media_inference);
        assertTrue(waitFor(() -> clues.getAdapter() != null));
        // Each clue row contributes its title, author and time range as separate texts, so two
        // clues give these six entries.
        assertTrue(rows(clues).containsAll(List.of("咖啡杯上的口红印", "小明", "00:12-00:20", "门口闪过的黑影", "导演阿杰", "00:45-00:52")));
        row(clues, "门口闪过的黑影").performClick();
        assertFalse(popup.isShowing());
        // Picking a clue seeks to its start, 00:45 or 45 000 ms, within 1 s.
        assertTrue(Math.abs(video.getCurrentPosition() - 45000) < 1000);
        assertEquals("线索预览：门口闪过的黑影", ((TextView) player.findViewById(R.id.tv_media_title)).getText().toString());

        // follow and unfollow the series from the controls
        ImageView subscribe = player.findViewById(R.id.iv_media_subscribe);
        // The test starts from whatever follow state the server holds. It toggles to the opposite
        // and then back, so it leaves the follow as it found it.
        boolean was = api("videos/show?id=1").getAsJsonObject("data").get("followed").getAsBoolean();
        for (boolean followed : new boolean[] {!was, was}) {
            subscribe.performClick();
            int shown = followed ? R.drawable.media_fullscreen_subscribe : R.drawable.media_fullscreen_unsubscribe;
            // Both the control's icon and the server's followed flag must reach the new state
            // before the loop moves on.
            assertTrue(waitFor(() -> icon(subscribe) == shown
                    && api("videos/show?id=1").getAsJsonObject("data").get("followed").getAsBoolean() == followed));
            // the broadcast reached the screen's FollowReceiver, which tells the panel below
            assertEquals(followed ? R.drawable.serie_detail_subscribe : R.drawable.serie_detail_unsubscribe,
                    icon(player.findViewById(R.id.iv_info_panel_follow)));
        }

        // choosing episode 2 plays it in the same screen; pausing then records episode 2
        player.findViewById(R.id.iv_media_episode).performClick();
        ListView episodes = controls.getPopupWindow().getContentView().findViewById(R.id.lv_media_episode);
        assertEquals(List.of("第1集 都市奇缘 第1集", "第2集 都市奇缘 第2集"), rows(episodes));
        // Choosing from the controls' popup switches the episode inside this activity. The info
        // panel's episode list, used in the next test, finishes the screen instead.
        episodes.getAdapter().getView(1, null, episodes).performClick();
        assertTrue(waitFor(() -> AppHost.texts(player.findViewById(R.id.fl_video_info_wrapper)).contains("「都市奇缘」 第2集 都市奇缘 第2集")));
        // A position under 10 s shows episode 2 started near the beginning rather than carrying
        // over episode 1's position.
        assertTrue(waitFor(() -> video.isPlaying() && video.getCurrentPosition() < 10000));
        screen.pause();
        assertTrue(waitFor(() -> api("play_records").getAsJsonArray("data").get(0).getAsJsonObject().get("video_id").getAsInt() == 2));
    }

    @Test
    public void panelsShowTheCluesTakeANewOneAndOpenAnotherEpisode() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        MediaPlayerActivity player = start(MediaPlayerActivity.class, episode(1, 1)).get();
        VideoView video = player.findViewById(R.id.video_view);
        assertTrue(waitFor(video::isPlaying));

        player.findViewById(R.id.tv_info_panel_detail).performClick();
        ListView clues = player.findViewById(R.id.lv_detail_panel_clues);
        assertTrue(waitFor(() -> clues.getAdapter() != null));
        assertTrue(AppHost.texts(player.findViewById(R.id.fl_video_info_wrapper)).contains("都市奇缘的第1集。"));
        assertTrue(rows(clues).containsAll(List.of("咖啡杯上的口红印", "00:12-00:20", "门口闪过的黑影", "00:45-00:52")));
        row(clues, "咖啡杯上的口红印").performClick();
        // The first clue starts at 00:12, so playback jumps to 12 000 ms.
        assertTrue(Math.abs(video.getCurrentPosition() - 12000) < 1000);

        // provide a clue from 00:12 to about 00:14: the player previews it, the server keeps it
        player.findViewById(R.id.tv_detail_panel_provide).performClick();
        // The start mark takes the current position, about 12 s after the clue jump.
        player.findViewById(R.id.btn_provide_clue_start).performClick();
        // Playback advances about 2.2 s before the end mark, giving 12 + 2.2 = 14.2 s, shown and
        // stored as 00:14 and 14.
        AppHost.runFor(2200);
        ((EditText) player.findViewById(R.id.et_provide_clue_title)).setText("窗外的人影");
        player.findViewById(R.id.btn_provide_clue_end).performClick();
        assertEquals("线索：00:12 至 00:14", ((TextView) player.findViewById(R.id.tv_provide_clue_range)).getText().toString());
        assertEquals("线索预览：窗外的人影", ((TextView) player.findViewById(R.id.tv_media_title)).getText().toString());
        player.findViewById(R.id.btn_provide_clue_commit).performClick();
        assertTrue(waitFor(() -> "线索已提交".equals(ShadowToast.getTextOfLatestToast())));
        // Once committed, the provide-clue form leaves the view tree, so its commit button can no
        // longer be found.
        assertNull(player.findViewById(R.id.btn_provide_clue_commit));
        assertTrue(waitFor(() -> rows(clues).contains("窗外的人影")));
        JsonObject mine = null;
        // If several clues share the title, the last one the server lists is kept.
        for (com.google.gson.JsonElement c : api("clues?video_id=1").getAsJsonObject("data").getAsJsonArray("clue_list")) {
            mine = "窗外的人影".equals(c.getAsJsonObject().get("title").getAsString()) ? c.getAsJsonObject() : mine;
        }
        // The server keeps clue times in whole seconds and credits the clue to the signed-in
        // account's name.
        assertEquals(12, mine.get("start_time").getAsInt());
        assertEquals(14, mine.get("end_time").getAsInt());
        assertEquals("小明", mine.get("account_name").getAsString());

        // back closes the detail panel; the episode panel opens episode 2 in a new player screen
        player.onBackPressed();
        // Back removes the detail panel from the view tree instead of leaving the screen.
        assertNull(player.findViewById(R.id.lv_detail_panel_clues));
        player.findViewById(R.id.tv_info_panel_episodes).performClick();
        ListView episodes = player.findViewById(R.id.lv_episode_panel);
        assertEquals(List.of("第1集 都市奇缘 第1集", "第2集 都市奇缘 第2集"), rows(episodes));
        episodes.getAdapter().getView(1, null, episodes).performClick();
        // The episode panel finishes this player and starts a new one. The new intent is taken
        // from the queue and built as a second activity.
        assertTrue(player.isFinishing());
        Activity next = start(started(MediaPlayerActivity.class)).get();
        assertTrue(waitFor(() -> AppHost.texts(next.findViewById(R.id.fl_video_info_wrapper)).contains("「都市奇缘」 第2集 都市奇缘 第2集")));
    }

    /** The ConfirmDialogs shown so far (the sign-in's next screen may show its own network dialog). */
    static List<Dialog> confirmDialogs() {
        // The shown-dialog log keeps every dialog shown since the test began, so this count grows
        // across the test and never shrinks.
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfirmDialog) {
                found.add(d);
            }
        }
        return found;
    }

    @Test
    public void onMobileDataThePlayerAsksFirstAndWithoutNetworkItWaits() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active LTE connection makes the player treat the network as mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Android keeps the battery state as a sticky broadcast; the player's network icon follows it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 50).putExtra("scale", 100));
        MediaPlayerActivity player = start(MediaPlayerActivity.class, episode(2, 3)).get();
        VideoView video = player.findViewById(R.id.video_view);
        // The player must ask before playing on mobile data. The dialog may appear a moment after
        // the screen starts, so the test waits for it.
        assertTrue(waitFor(() -> confirmDialogs().size() == 1));
        assertEquals(R.drawable.media_mobile_net_full, icon(player.findViewById(R.id.iv_wifi_state)));
        Dialog dialog = confirmDialogs().get(0);
        assertTrue(dialog.isShowing());
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).containsAll(List.of("目前使用数据网络，播放视频可能产生超额流量费", "取消", "继续播放")));
        // 800 ms with the question unanswered must not start playback.
        AppHost.runFor(800);
        assertFalse(video.isPlaying());
        // Choosing to continue closes the dialog and lets playback begin.
        withText(dialog.getWindow().getDecorView(), "继续播放").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(waitFor(video::isPlaying));

        // no network: nothing is asked and nothing plays
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the player loads the episode's info, but it neither asks nor
        // plays. The dialog count stays at the one from the mobile-data case, and the loading
        // indicator is hidden.
        MediaPlayerActivity offline = start(MediaPlayerActivity.class, episode(2, 4)).get();
        VideoView offlineVideo = offline.findViewById(R.id.video_view);
        assertTrue(waitFor(() -> AppHost.texts(offline.findViewById(R.id.fl_video_info_wrapper)).contains("「校园日记」 第2集 校园日记 第2集")));
        AppHost.runFor(800);
        assertFalse(offlineVideo.isPlaying());
        assertEquals(1, confirmDialogs().size());
        assertEquals(View.GONE, offline.findViewById(R.id.giv_player_loading).getVisibility());
    }

    @Test
    public void sharingFromThePlayerReachesWeChatAndWeibo() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        ActivityController<MediaPlayerActivity> screen = start(MediaPlayerActivity.class, episode(1, 2));
        MediaPlayerActivity player = screen.get();
        assertTrue(waitFor(((VideoView) player.findViewById(R.id.video_view))::isPlaying));

        // WeChat answers through the app's WXEntryActivity, which takes the answer and closes
        player.findViewById(R.id.tv_info_panel_wechat).performClick();
        // peekNextStartedActivity leaves the queue untouched, so started can still find the WeChat
        // intent afterwards.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Activity wechat = start(started(WXEntryActivity.class)).get();
        // The entry activity finishes during its own start-up, so the test only checks that it is
        // finishing.
        assertTrue(wechat.isFinishing());

        // Weibo, from the controls' share popup, answers by bringing the player back (onNewIntent)
        player.findViewById(R.id.iv_media_share).performClick();
        MediaControlView controls = player.findViewById(R.id.mcv_media_player);
        controls.getPopupWindow().getContentView().findViewById(R.id.iv_weibo_share_fullscreen).performClick();
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        // The answer intent asks for single top, so it is delivered to the running player through
        // newIntent, and the player shows the success toast.
        Intent answer = started(MediaPlayerActivity.class);
        assertTrue((answer.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        screen.newIntent(answer);
        assertEquals("微博分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInfoPanelsQqSharesTheShownVideoToQq() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        MediaPlayerActivity player = start(MediaPlayerActivity.class, episode(1, 2)).get();
        assertTrue(waitFor(() -> AppHost.texts(player.findViewById(R.id.fl_video_info_wrapper)).contains("「都市奇缘」 第2集 都市奇缘 第2集")));
        // Clearing the last share parameters makes sure the values checked come from this click.
        Tencent.lastShareParams = null;
        player.findViewById(R.id.tv_info_panel_qq).performClick();
        sharedToQq("qq", 1, 2, "「都市奇缘」 第2集 都市奇缘 第2集", "都市奇缘的第2集。");
    }

    /** What the QQ stand-in took last: its target and the video's title, summary, page and picture. */
    static void sharedToQq(String target, int serieId, int videoId, String title, String summary) {
        assertEquals(target, Tencent.lastShareTarget);
        Bundle params = Tencent.lastShareParams;
        assertEquals(title, params.getString("title"));
        assertEquals(summary, params.getString("summary"));
        // The shared page is the one ApiUrls builds for the series and video. The picture URL is
        // matched only by its ending, and the full URL is passed as the failure message.
        assertEquals(ApiUrls.serieVideoShowUrl(serieId, videoId), params.getString("targetUrl"));
        assertTrue(params.getString("imageUrl"), params.getString("imageUrl").endsWith("/files/video_" + videoId + ".png"));
    }
}
