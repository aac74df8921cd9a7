/*
 * Exercises FeedFlowActivity as a push notification opens it: each test makes a new account
 * through the server's HTTP API, runs the app from its launcher through sign-in, makes the app's
 * push service run, delivers a notification-opened event and builds the screen from the intent the
 * app starts. Checks read toasts, view texts, fragments by tag, the local ActiveAndroid tables and
 * the server's own answers through call. Requests carrying the operator key change server state
 * shared by every test in the JVM, so the lock test puts it back in finally.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.common.codec.crypto.digest.sign.SignatureUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.FeedFlowActivity;
import com.lorvotor.elementary.jpush.JPushService;
import com.lorvotor.elementary.jpush.JPushUtils;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.utils.SharedPrefsUtils;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The older video feed (FeedFlowActivity), opened as push notifications open it. */
@RunWith(RobolectricTestRunner.class)
public class FeedFlowTest {

    /**
     * Every account newAccount makes has this password, which signedIn then uses.
     */
    static final String PASSWORD = "secret9";

    /** The operator's key, known to the tests alone: the server keeps only its SHA-256. */
    private static final String OPERATOR_KEY = "operator key of the tests: 7f3c9a";

    /** A new account on the server: its e-mail. */
    static String newAccount(String name) throws Exception {
        Backend.start();
        // nanoTime makes a new e-mail on each call, so accounts never clash on a server shared by
        // the JVM's tests.
        String email = "feed" + System.nanoTime() + "@example.com";
        // Sent without a token: the fields are the form's bracketed account names.
        call("POST", "/v1/accounts", null, "account[email]", email, "account[name]", name, "account[password]", PASSWORD);
        return email;
    }

    /** As a new user: the app from its launcher to the sign-in screen, signed in, on the tabs. */
    static Activity signedIn(String email) throws Exception {
        Backend.start();
        AppHost.useWifi();
        // Runs the launcher's start-up screens first; their result is dropped, and signIn builds
        // the sign-in screen itself.
        AppHost.follow(AppHost.launcher(), 3000);
        return AppHost.follow(AppHost.signIn(email, PASSWORD), 2500);
    }

    /** The user taps a push notification that carries a video; the screen it opens. */
    static ActivityController<FeedFlowActivity> tapNotification(int serieId, int videoId) throws Exception {
        // JPush brings a series' notifications to its followers, whose phones run the push service
        if (!JPushService.running) {
            // Stores the series' tags under JPUSH_TAG, then runs the app until JPushService
            // reports running; each runFor round calls AppHost.startServices, which creates and
            // starts any service the app asked for.
            SharedPrefsUtils.putString(RuntimeEnvironment.getApplication(), "JPUSH_TAG", JPushUtils.buildTags("(" + serieId + ")"));
            assertTrue(AppHost.waitFor(() -> JPushService.running, 5000));
        }
        // The extras carry the series and video ids as JSON, the form the app's notification
        // handling reads.
        JPushInterface.deliver(RuntimeEnvironment.getApplication(), JPushInterface.ACTION_NOTIFICATION_OPENED, "新的一集",
                "{\"serieId\":" + serieId + ",\"videoId\":" + videoId + "}");
        AppHost.runFor(300);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedFlowActivity.class.getName(), opened.getComponent().getClassName());
        // Exactly one screen is started for the tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The controller is returned, not the screen, so a test can pause, stop and destroy it.
        return Robolectric.buildActivity(FeedFlowActivity.class, opened).setup().visible();
    }

    /** Android's part: draws a frame of the screen, as a device does after every change. */
    static boolean drawn(View root) {
        // Draws into a bitmap of the root's size, so drawing code runs as on a device; root must
        // be laid out, as a zero size makes createBitmap throw. Returns true so it can lead an &&
        // in a waitFor condition.
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        return true;
    }

    static boolean toast(String text) throws Exception {
        return toast(text, 0);
    }

    /** Waits until the text was toasted more than the given number of times. */
    static boolean toast(String text, int before) throws Exception {
        // Counts, not flags: with before at 1 the wait ends only on the second toast of the same
        // text.
        return AppHost.waitFor(() -> toasts(text) > before, 10000);
    }

    static int toasts(String text) {
        int n = 0;
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            try {
                // The text is a private field of ShadowToast, read by reflection for each toast
                // shown so far; a missing field ends the test with IllegalStateException.
                java.lang.reflect.Field f = ShadowToast.class.getDeclaredField("text");
                f.setAccessible(true);
                n += text.equals(f.get(shadowOf(t))) ? 1 : 0;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return n;
    }

    static void tap(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // 400 ms lets the click's posted work and server answers come back.
        AppHost.runFor(400);
    }

    static String token() {
        // Needs a signed-in session; with none, the null session throws.
        return Application.getInstance().getSession().access_token;
    }

    /** A request straight to the replacement server (to set up and check its state). */
    static JsonElement call(String method, String path, String token, String... params) throws Exception {
        // The token goes first; params are name and value pairs, each URL-encoded, so an odd count
        // throws.
        StringBuilder form = new StringBuilder(token == null ? "" : "token=" + token);
        for (int i = 0; i < params.length; i += 2) {
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // GET and DELETE send the form as the query, others as the body: GET "/v1/videos/6" with
        // token t becomes "/v1/videos/6?token=t".
        boolean query = method.equals("GET") || method.equals("DELETE");
        return JsonParser.parseString(AppHost.server(method, path + (query ? "?" + form : ""), query ? null : form.toString()));
    }

    /** Taps the row of a list or grid that shows the text (its first view that takes a tap). */
    static void tapRow(ViewGroup list, String text) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are the list's direct children; the first whose texts hold the text is tapped.
            if (AppHost.texts(row).contains(text)) {
                View target = tappable(row);
                assertNotNull(text, target);
                target.performClick();
                AppHost.runFor(400);
                return;
            }
        }
        // The error lists the texts found, to show what the list held.
        throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
    }

    private static View tappable(View v) {
        // Depth-first, the row itself first: the first view with a click listener, or null.
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tappable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View dialogRoot(android.support.v4.app.Fragment dialog) {
        return ((android.support.v4.app.DialogFragment) dialog).getDialog().getWindow().getDecorView();
    }

    private static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type stands for no network: the active network becomes null.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
        // Android tells the app with the connectivity broadcast
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void feedPlaysTheNextAndTheChosenEpisode() throws Exception {
        signedIn(newAccount("看剧人"));
        FeedFlowActivity feed = tapNotification(1, 1).get();
        View root = feed.getWindow().getDecorView();
        assertTrue(toast("正播放都市奇缘 第1集"));
        // The player bar's texts include "选集 " with its trailing space.
        assertTrue(AppHost.texts(root.findViewById(R.id.fragment_mediaplayer_bar)).containsAll(List.of("选集 ", "2")));
        // each episode lists its comments, the screen drawn meanwhile (the list's refresh header too)
        assertTrue(AppHost.waitFor(() -> drawn(root) && AppHost.texts(root).contains("第一集太好看了！"), 10000));

        tap(root, R.id.fragment_mediaplayer_next);
        assertTrue(toast("正播放都市奇缘 第2集"));
        // episode 2 has no comments: its load ends in the list's "刷新失败" header, the screen open
        assertFalse(AppHost.waitFor(() -> drawn(root) && feed.isFinishing(), 2000));
        // the last episode has no next
        assertFalse(root.findViewById(R.id.fragment_mediaplayer_next).isActivated());

        tap(root, R.id.fragment_mediaplayer_odd_select_episode_anchor);
        android.support.v4.app.Fragment episodes = feed.getSupportFragmentManager()
                .findFragmentByTag("com.lorvotor.elementary.fragment.SelectEpisodeDialogFragment");
        ViewGroup grid = dialogRoot(episodes).findViewById(R.id.dialogfragment_selectepisode_grid);
        assertEquals(List.of("都市奇缘 第1集", "都市奇缘 第2集"), AppHost.texts(grid));
        // Counted first, since episode 1 was toasted once already.
        int played = toasts("正播放都市奇缘 第1集");
        tapRow(grid, "都市奇缘 第1集");
        assertTrue(toast("正播放都市奇缘 第1集", played));
        // Choosing an episode closes the dialog.
        assertFalse(episodes.isAdded());
        assertTrue(AppHost.waitFor(() -> drawn(root) && AppHost.texts(root).contains("第一集太好看了！"), 10000));
        assertFalse(feed.isFinishing());
    }

    @Test
    public void lockedSeriesUnlocksOnlyWithAnIssuedCode() throws Exception {
        String email = newAccount("解锁人");
        // Puts series 3 on sale through the operator route; finally takes it off sale again.
        call("POST", "/operator/series/3", null, "key", OPERATOR_KEY, "on_sale", "true");
        try {
            signedIn(email);
            FeedFlowActivity feed = tapNotification(3, 5).get();
            View root = feed.getWindow().getDecorView();
            assertTrue(toast("该视频需要解锁"));
            tap(root, R.id.fragment_mediaplayer_next);
            assertTrue(toast("以下视频需要解锁"));
            // The unlock dialog is a framework DialogFragment, found by an empty tag.
            android.app.DialogFragment unlock = (android.app.DialogFragment) feed.getFragmentManager().findFragmentByTag("");
            View dialog = unlock.getDialog().getWindow().getDecorView();
            assertTrue(AppHost.texts(dialog).contains("解锁本系列（全2集）"));
            TextView input = dialog.findViewById(R.id.dialogfragment_unlock_input);
            View confirm = dialog.findViewById(R.id.dialogfragment_unlock_queren);

            confirm.performClick();
            // An empty code is refused before any request.
            assertTrue(toast("输入内容不能为空"));
            // every code the user makes up is refused, and the series stays locked
            AppHost.runFor(1100);
            input.setText("8888-0000");
            confirm.performClick();
            assertTrue(toast("你的激活码已经被使用过"));
            assertFalse(call("GET", "/v1/videos/6", token()).getAsJsonObject().get("can_play_video").getAsBoolean());
            // Both the server and the local Video row keep video 6 unplayable.
            assertFalse(new Select().from(Video.class).where("_id = ?", 6).<Video>executeSingle().can_play_video);

            // a code the operator issued unlocks it, once
            call("POST", "/operator/card_codes", null, "key", OPERATOR_KEY, "serie_id", "3", "card_num", "ZT-3-0001");
            AppHost.runFor(1100);
            input.setText("ZT-3-0001");
            confirm.performClick();
            assertTrue(toast("您已解锁本系列"));
            assertTrue(call("GET", "/v1/videos/6", token()).getAsJsonObject().get("can_play_video").getAsBoolean());
            // The unlock is written to the local Video row as well.
            assertTrue(new Select().from(Video.class).where("_id = ?", 6).<Video>executeSingle().can_play_video);
            // The same code a second time is refused by the server.
            assertEquals("不合法的兑换码", call("PUT", "/v1/card_codes", token(), "card_num", "ZT-3-0001")
                    .getAsJsonObject().get("message").getAsString());

            unlock.dismiss();
            tap(root, R.id.fragment_mediaplayer_odd_select_episode_anchor);
            android.support.v4.app.Fragment episodes = feed.getSupportFragmentManager()
                    .findFragmentByTag("com.lorvotor.elementary.fragment.SelectEpisodeDialogFragment");
            tapRow(dialogRoot(episodes).findViewById(R.id.dialogfragment_selectepisode_grid), "侦探事务所 第2集");
            // With the series unlocked, its second episode plays.
            assertTrue(toast("正播放侦探事务所 第2集"));
        } finally {
            call("POST", "/operator/series/3", null, "key", OPERATOR_KEY, "on_sale", "false");
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void shareSheetSharesTheVideoWithASignedLink() throws Exception {
        signedIn(newAccount("分享人"));
        FeedFlowActivity feed = tapNotification(1, 1).get();
        View root = feed.getWindow().getDecorView();
        assertTrue(toast("正播放都市奇缘 第1集"));
        // The page lives on the server's HTTP port, read from the property Backend sets.
        String page = "http://" + System.getProperty("elementary.server.http") + "/serie/1/videos/show/1";

        // with a series banner running, the hint offers WeChat or another way
        tap(root, R.id.fragment_mediaplayer_odd_share_anchor);
        android.support.v4.app.Fragment hint = feed.getSupportFragmentManager().findFragmentByTag("HDFenXiangDialog");
        View footer = dialogRoot(hint).findViewById(R.id.dialogfragment_hdfenxiang_footer_txt);
        // the hint shows whole: each text on one line, both pictures at their full size
        AppHost.runFor(300);
        // Each text fits on one line, and each picture keeps the width its layout asks for.
        assertEquals(1, ((TextView) dialogRoot(hint).findViewById(R.id.dialogfragment_hdfenxiang_header_txt)).getLineCount());
        assertEquals(1, ((TextView) footer).getLineCount());
        for (int id : new int[]{R.id.dialogfragment_hdfenxiang_img_left, R.id.dialogfragment_hdfenxiang_img_right}) {
            View picture = dialogRoot(hint).findViewById(id);
            assertEquals(picture.getLayoutParams().width, picture.getWidth());
        }
        assertTrue(((TextView) footer).getText().toString().startsWith("不参加活动用其他方式分享"));
        footer.performClick();
        // The share is done and the hint closed.
        assertTrue(AppHost.waitFor(() -> OnekeyShare.lastShared() != null && !hint.isAdded(), 3000));
        Platform.ShareParams weibo = OnekeyShare.lastShared();
        // The text joins the title, the tagged series description and the page link.
        assertEquals("都市奇缘 第1集（来自sampleapp）\n#都市奇缘#城市里的年轻人，一段段奇妙的相遇。" + page, weibo.getText());
        assertTrue(weibo.getImageUrl(), weibo.getImageUrl().contains("/files/video1_"));

        // WeChat gets the page with the video, the account and the signature as its query
        System.setProperty("sharesdk.standin.platform", "Wechat");
        try {
            AppHost.runFor(400);
            tap(root, R.id.fragment_mediaplayer_odd_share_anchor);
            android.support.v4.app.Fragment again = feed.getSupportFragmentManager().findFragmentByTag("HDFenXiangDialog");
            dialogRoot(again).findViewById(R.id.dialogfragment_hdfenxiang_footer_txt).performClick();
            // Compared by identity: a new share replaces the last one.
            assertTrue(AppHost.waitFor(() -> OnekeyShare.lastShared() != weibo, 3000));
        } finally {
            System.clearProperty("sharesdk.standin.platform");
        }
        Platform.ShareParams wechat = OnekeyShare.lastShared();
        int account = Application.getInstance().getSession().accountid;
        // The query holds the video id, the account and st, the signature of account, token and
        // video id: account 7 signs "7SHARE_TOKEN_PLACEHOLDER1".
        assertEquals(page + "?video_id=1&account_info=sampleapp_" + account + "&st="
                + SignatureUtil.sign(account + "SHARE_TOKEN_PLACEHOLDER" + 1), wechat.getUrl());
        assertEquals("都市奇缘 第1集（来自sampleapp）", wechat.getTitle());
        assertEquals("#都市奇缘#城市里的年轻人，一段段奇妙的相遇。", wechat.getText());
        assertEquals(4, wechat.getShareType());
        assertEquals(feed.getString(R.string.app_name), wechat.getSite());
    }

    @Test
    public void networkChangesBringTheirAlerts() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        signedIn(newAccount("流量"));
        // Mobile data of LTE type, announced by the connectivity broadcast.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);

        // on mobile data the player asks first (the setting is 2: ask)
        ActivityController<FeedFlowActivity> first = tapNotification(1, 1);
        android.support.v4.app.Fragment ask = first.get().getSupportFragmentManager().findFragmentByTag("StupidNetworkAlertDialog");
        View askRoot = dialogRoot(ask);
        assertTrue(AppHost.texts(askRoot).toString(), AppHost.texts(askRoot).get(0).startsWith("当前为移动网络，会产生"));
        AppHost.runFor(1000);
        // Nothing plays while the question is open.
        assertEquals(0, toasts("正播放都市奇缘 第1集"));
        askRoot.findViewById(R.id.stupid_network_alert_mobile_buzaitishi).performClick();
        assertTrue(toast("正播放都市奇缘 第1集"));
        // The answer not to ask again is stored as 1 under this preference.
        assertEquals(1, SharedPrefsUtils.getInt(app, "TWOG_THREEG_FOURG_NOTIFICATION"));
        assertFalse(ask.isAdded());
        // the screen hears of each change
        network(-1, 0);
        // The open screen hears each change and toasts it.
        assertTrue(toast("当前无可用网络"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(toast("当前网络切换到4G网络"));
        // The first screen ends before a second notification opens another.
        first.pause().stop().destroy();

        // asked not to ask again, the next video plays on mobile data at once
        ActivityController<FeedFlowActivity> second = tapNotification(2, 3);
        assertTrue(toast("正播放校园日记 第1集"));
        // With the stored answer, no question is asked.
        assertEquals(null, second.get().getSupportFragmentManager().findFragmentByTag("StupidNetworkAlertDialog"));
        second.pause().stop().destroy();

        // without a network the player says so and offers the settings
        network(-1, 0);
        ActivityController<FeedFlowActivity> third = tapNotification(1, 2);
        android.support.v4.app.Fragment none = third.get().getSupportFragmentManager().findFragmentByTag("NetWorkAlertDialog");
        View noneRoot = dialogRoot(none);
        assertTrue(AppHost.texts(noneRoot).toString(), AppHost.texts(noneRoot).get(0).contains("请检查网络设置"));
        // The dialog's yes button asks for the wireless settings screen.
        noneRoot.findViewById(R.id.network_alert_mobile_yes).performClick();
        AppHost.runFor(300);
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
