/*
 * Checks push handling end to end: signing in and following a series stores the followed series
 * ids as a comma-joined tag string in shared preferences, writing that string brings JPushService
 * up to register the tags, and delivered notifications or custom messages become a started feed
 * screen or a toast. JPushInterface.deliver feeds a push into the app as a broadcast, and
 * AppHost.runFor lets the app process it before anything is checked. Assertions read app-wide
 * state: JPushService.running, the application shadow's queue of started activities and the toast
 * log.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonElement;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.FeedFlowActivity;
import com.lorvotor.elementary.jpush.JPushService;
import com.lorvotor.elementary.jpush.JPushUtils;
import com.lorvotor.elementary.utils.SharedPrefsUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Push: the JPush service, its tags from the user's follows, notifications and custom messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application object is the app's own Application subclass; shared-preference access, push
     * delivery and the started-activity shadow all go through it.
     */
    private static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    @Test
    public void tappedNotificationOpensItsVideo() throws Exception {
        FeedFlowTest.signedIn(FeedFlowTest.newAccount("推送"));
        // Opens the feed as a tapped notification for series 1, video 1. The toast naming the
        // episode shows the feed moved to it, and the waited-for text appears only after that
        // video's page has loaded, so the wait allows up to 10 s.
        FeedFlowActivity feed = FeedFlowTest.tapNotification(1, 1).get();
        assertTrue(FeedFlowTest.toast("正播放都市奇缘 第1集"));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(feed.getWindow().getDecorView()).contains("第一集太好看了！"), 10000));
    }

    @Test
    public void aLaterNotificationMovesTheOpenFeedToItsVideo() throws Exception {
        FeedFlowTest.signedIn(FeedFlowTest.newAccount("回来"));
        ActivityController<FeedFlowActivity> feed = FeedFlowTest.tapNotification(1, 1);
        assertTrue(FeedFlowTest.toast("正播放都市奇缘 第1集"));
        // the user leaves the screen; a notification tapped later comes back to it (single top)
        feed.pause().stop();
        // The feed is only stopped, not destroyed. The later push carries serieId 2 and videoId 3,
        // and the test hands the intent the app started to the same activity through newIntent.
        // The activity must then switch to series 2's first episode.
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, "新的一集", "{\"serieId\":2,\"videoId\":3}");
        // Gives the delivered broadcast time to reach its receiver before the started-activity
        // queue is read.
        AppHost.runFor(300);
        Intent again = shadowOf(app()).getNextStartedActivity();
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        feed.newIntent(again).restart().resume();
        assertTrue(FeedFlowTest.toast("正播放校园日记 第1集"));
    }

    @Test
    public void followingSetsThePushTagsAndCustomMessagesShow() throws Exception {
        FeedFlowTest.signedIn(FeedFlowTest.newAccount("追剧人"));
        // Signing in leaves the push switch at 2; the last test uses 1 for the switch being off.
        assertEquals(2, SharedPrefsUtils.getInt(app(), "ACCEPT_TUISONG"));
        FeedFlowActivity feed = FeedFlowTest.tapNotification(1, 1).get();
        assertTrue(FeedFlowTest.toast("正播放都市奇缘 第1集"));
        View root = feed.getWindow().getDecorView();
        FeedFlowTest.tap(root, R.id.fragment_mediaplayer_zhui_anchor);
        assertTrue(FeedFlowTest.toast("追剧成功"));

        // the server holds the follow; the tags are the followed series, and JPush has them
        JsonElement follows = FeedFlowTest.call("GET", "/v1/follows", FeedFlowTest.token());
        assertEquals(1, follows.getAsJsonArray().size());
        assertEquals(1, follows.getAsJsonArray().get(0).getAsJsonObject().get("followable_id").getAsInt());
        // One follow of series 1 gives the tag string "1". The toast and registeredTags show the
        // service noticed the new string and registered it with JPush.
        assertEquals("1", SharedPrefsUtils.getString(app(), "JPUSH_TAG"));
        assertTrue(FeedFlowTest.toast("Set tag success"));
        assertEquals(Set.of("1"), JPushInterface.registeredTags());
        assertTrue(JPushService.running);

        JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "都市奇缘更新了", "{\"serieId\":1}");
        // A custom message shows as "message : <text>\n" followed, when the extras qualify, by
        // "extras : <json>\n".
        assertTrue(FeedFlowTest.toast("message : 都市奇缘更新了\nextras : {\"serieId\":1}\n"));
        AppHost.runFor(300);
        // Running on and then counting checks the message was shown once rather than once per
        // receiver.
        assertEquals(1, FeedFlowTest.toasts("message : 都市奇缘更新了\nextras : {\"serieId\":1}\n"));
        // the series' count of followers is left as it was
        FeedFlowTest.call("DELETE", "/v1/follows/" + follows.getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt(),
                FeedFlowTest.token());
    }

    @Test
    public void tagsAreTheFollowedSeriesBothWays() throws Exception {
        // the form written (from Follow.all_followable_serie_ids) and the form read agree
        assertEquals("3,7", JPushUtils.buildTags("(3,7)"));
        // Feeding the output back in leaves it unchanged, so a tag string already stored can be
        // built again safely.
        assertEquals("3,7", JPushUtils.buildTags(JPushUtils.buildTags("(3,7)")));
        // Empty parentheses give an empty string, which parseTags turns into an empty set rather
        // than a set holding one empty tag.
        assertEquals("", JPushUtils.buildTags("()"));
        assertEquals(new LinkedHashSet<>(List.of("3", "7")), JPushUtils.parseTags(JPushUtils.buildTags("(3,7)")));
        assertTrue(JPushUtils.parseTags("").isEmpty());

        // stored as the app stores it, the service registers them with JPush
        AppHost.useWifi();
        // The test starts nothing itself, so the registration that follows comes from writing the
        // preference alone.
        SharedPrefsUtils.putString(app(), "JPUSH_TAG", JPushUtils.buildTags("(3,7)"));
        assertTrue(AppHost.waitFor(() -> Set.of("3", "7").equals(JPushInterface.registeredTags()), 5000));
        assertTrue(JPushService.running);
    }

    @Test
    public void pushesAreHandledOnceAndOnlyWhileThePushServiceRuns() throws Exception {
        AppHost.useWifi();
        // before there are tags the service does not run: nothing opens or shows
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, "新的一集", "{\"serieId\":3,\"videoId\":6}");
        JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "早到的消息", null);
        AppHost.runFor(300);
        // getNextStartedActivity removes what it returns, so null here means the early
        // notification started nothing at all.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(ShadowToast.showedToast("message : 早到的消息\n"));
        SharedPrefsUtils.putString(app(), "JPUSH_TAG", JPushUtils.buildTags("(3)"));
        assertTrue(AppHost.waitFor(() -> JPushService.running, 5000));

        // a notification without a video opens nothing
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, "公告", null);
        AppHost.runFor(300);
        // Null extras carry no video ids, so no screen is started.
        assertNull(shadowOf(app()).getNextStartedActivity());
        // the video ids travel by the field names of PushVideoInfo; one notification opens one screen
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, "新的一集", "{\"serieId\":3,\"videoId\":6}");
        AppHost.runFor(300);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(FeedFlowActivity.class.getName(), opened.getComponent().getClassName());
        Bundle ids = opened.getBundleExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID");
        assertEquals(3, ids.getInt("KEY_4_SERIE_ID"));
        assertEquals(6, ids.getInt("KEY_4_VIDEO_ID"));
        // The queue was drained by the previous read, so a second null shows that one notification
        // started exactly one activity.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // extras show only when they are a JSON object with content; each message once
        JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "空的", "{}");
        // "{}" is an object without content and "{serie" does not parse; both show only the
        // message line, without an extras line.
        JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "坏的", "{serie");
        JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "好的", "{\"a\":1}");
        assertTrue(FeedFlowTest.toast("message : 空的\n"));
        assertTrue(FeedFlowTest.toast("message : 坏的\n"));
        assertTrue(FeedFlowTest.toast("message : 好的\nextras : {\"a\":1}\n"));
        AppHost.runFor(300);
        assertEquals(1, FeedFlowTest.toasts("message : 好的\nextras : {\"a\":1}\n"));

        // any setting change starts the service again; a message still shows once
        SharedPrefsUtils.putInt(app(), "TWOG_THREEG_FOURG_NOTIFICATION", 1);
        // The service restarts on this unrelated setting change; the message that follows must
        // still show once, not once per start.
        AppHost.runFor(300);
        JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "再来", null);
        assertTrue(FeedFlowTest.toast("message : 再来\n"));
        AppHost.runFor(300);
        assertEquals(1, FeedFlowTest.toasts("message : 再来\n"));

        // the push switch off stops the service (as the account screens do): nothing is handled
        SharedPrefsUtils.putInt(app(), "ACCEPT_TUISONG", 1);
        // Only writing the switch does not stop the service here; the test stops it explicitly,
        // and afterwards neither kind of push has any effect.
        app().stopService(new Intent(app(), JPushService.class));
        AppHost.runFor(300);
        assertFalse(JPushService.running);
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, "新的一集", "{\"serieId\":3,\"videoId\":6}");
        JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "关了", null);
        AppHost.runFor(300);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(ShadowToast.showedToast("message : 关了\n"));
    }
}
