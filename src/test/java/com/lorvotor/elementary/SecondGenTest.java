/*
 * Drives the app's signed-in screens under Robolectric, end to end against a running server. Each
 * test first sets up server state with direct HTTP calls through call and data, then signs the app
 * in through AppHost and starts a screen with start. It then waits for the screen's asynchronous
 * loads with waitFor or drawUntil, and asserts on the texts shown and on the intents the screen
 * launches. Launched screens are read from Robolectric's started-activity queues, which
 * nextStarted, startedOrNull and assertSignInOpened consume one entry per call, so an entry left
 * unread would be returned by the next read. Tests that write data use accounts from newAccount,
 * while the seeded accounts are only signed into and read.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.DetailCommentActivity;
import com.lorvotor.elementary.activity.LoginActivity;
import com.lorvotor.elementary.activity.MainActivity;
import com.lorvotor.elementary.activity.MediaPlayerActivity;
import com.lorvotor.elementary.activity.MessageDetailActivity;
import com.lorvotor.elementary.activity.NewTabMainActivity;
import com.lorvotor.elementary.activity.PersonalDataActivity;
import com.lorvotor.elementary.activity.PlayHistoryActivity;
import com.lorvotor.elementary.activity.QuoteMeActivity;
import com.lorvotor.elementary.activity.ReplyMeActivity;
import com.lorvotor.elementary.activity.SettingActivity;
import com.lorvotor.elementary.activity.SubscribeHistoryActivity;
import com.lorvotor.elementary.activity.SystemMessageActivity;
import com.lorvotor.elementary.activity.UpdateUserInfoActivity;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.MessageCount;
import com.lorvotor.elementary.entity.PersonalDataModel;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.view.XHeaderView;
import com.lorvotor.elementary.view.XListView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.a.a;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The second-generation screens: the drawer home, the personal lists, play history,
 * subscriptions, the profile edit and the messages, each started by intent after signing in
 * through the app's own sign-in, against the replacement server. Each test that changes data does
 * it on an account of its own, made on the server, so the seeded accounts stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondGenTest {

    @Test
    public void drawerHomeShowsTheAccountAndOpensItsScreens() throws Exception {
        // The new account follows two series, so the menu's follow count starts at 2. It also
        // makes one clue and one inference, so both of those counts read 1 and rewards stay 0.
        Account me = newAccount("抽屉");
        call("POST", "/api/v3/follows/create", me.token, "followable_id", "1", "followable_type", "Serie");
        call("POST", "/api/v3/follows/create", me.token, "followable_id", "2", "followable_type", "Serie");
        call("POST", "/api/v3/clues/create", me.token, "video_id", "1", "start_time", "5", "end_time", "9", "title", "伞");
        // The inference's id is kept so that a second account can reply to it; that unread reply
        // is what the visible message-centre dot asserts below.
        int post = data(call("POST", "/api/v3/inferences/create", me.token, "video_id", "1", "title", "凶手", "msg", "是房东"))
                .getAsJsonObject().get("id").getAsInt();
        // A play record for video 3 at 42000 ms, which the history row later renders as 00:42,
        // that is 42 s.
        call("POST", "/api/v3/play_records/create", me.token, "video_id", "3", "time", "42000");
        call("POST", "/api/v3/replies/create", newAccount("路人").token, "post_id", "" + post, "msg", "同意");
        // Signing in comes after all setup calls, so the screen's first loads already see the
        // follows, the posts and the reply.
        AppHost.signIn(me.email, PASSWORD);

        MainActivity main = start(MainActivity.class);
        TextView clues = main.findViewById(R.id.tv_clue_num);
        // The menu numbers arrive from an asynchronous load, so the test waits for the clue count
        // before it opens the drawer.
        waitFor(() -> clues.getText().toString().equals("1"));
        main.findViewById(R.id.iv_main_slide).performClick();
        // The drawer opens through an animation that only advances as frames are drawn, which is
        // why this uses drawUntil rather than waitFor.
        drawUntil(main, () -> ((DrawerLayout) main.findViewById(R.id.dl_left)).isDrawerOpen(Gravity.LEFT));
        assertEquals(me.name, text(main, R.id.tv_user_name));
        assertEquals("1", text(main, R.id.tv_inference_num));
        assertEquals("0", text(main, R.id.tv_reward_num));
        assertEquals("2", text(main, R.id.tv_flow_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_message_center_dot).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_tag_v).getVisibility());
        // The drawer's history list fills from its own request, so it is awaited on its own. The
        // row pairs series and episode with the 42 s position.
        waitFor(() -> AppHost.texts(main.findViewById(R.id.lv_play_history_list))
                .containsAll(List.of("校园日记 第1集", "上次播放到 00:42")));

        // the two tabs: discovery first, the series list behind "更多"
        ViewGroup tabs = main.findViewById(R.id.rtl_tab);
        assertEquals("发现", ((TextView) tabs.getChildAt(0)).getText().toString());
        // Tapping the second child of the tab strip must move the pager to page 1, the series
        // list.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_activity_main)).getCurrentItem());
        waitFor(() -> AppHost.texts(main.findViewById(R.id.vp_activity_main)).contains("「都市奇缘」"));
        // pulling the series list refreshes it and the menu's numbers with it
        call("POST", "/api/v3/follows/create", me.token, "followable_id", "3", "followable_type", "Serie");
        // A third follow was added on the server after the screen loaded, so only a refresh can
        // raise the count to 3. The 400 px drag is what triggers that refresh here.
        pull(main.findViewById(R.id.xlv_serie_fragment), 400);
        // Both the list's release and its reload are checked inside drawUntil, because the
        // header's return runs on drawn frames.
        drawUntil(main, () -> text(main, R.id.tv_flow_num).equals("3")
                && AppHost.texts(main.findViewById(R.id.vp_activity_main)).contains("「都市奇缘」"));

        // In order, the three wrappers open PersonalDataActivity with fragment extra i + 1, that
        // is 1, 2 and 3. These are the same numbers personal() uses for clues, inferences and
        // rewards.
        int[] lists = {R.id.ll_clue_wrapper, R.id.ll_inference_wrapper, R.id.ll_reward_wrapper};
        for (int i = 0; i < lists.length; i++) {
            main.findViewById(lists[i]).performClick();
            // Each click leaves exactly one intent in the started queue and nextStarted removes
            // it, so the reads stay in step with the clicks.
            Intent opened = nextStarted();
            assertEquals(PersonalDataActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(i + 1, opened.getIntExtra("PERSONAL_DATA_FRAGMENT", 0));
        }
        main.findViewById(R.id.ll_user_info_wrapper).performClick();
        assertEquals(UpdateUserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.ll_message_container).performClick();
        assertEquals(MessageDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.ll_play_history).performClick();
        assertEquals(PlayHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.ll_subscribe_history).performClick();
        assertEquals(SubscribeHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.iv_setting_btn).performClick();
        // Settings is started for a result, so it is read from the for-result queue and must carry
        // request code 16.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(16, settings.requestCode);
    }

    @Test
    public void signedOutDrawerLeadsToSignIn() throws Exception {
        // A seeded account is used because this test changes nothing on the server; only the app's
        // local session is cleared.
        AppHost.signIn("ajie@example.com", "secret2");
        MainActivity main = start(MainActivity.class);
        // The drawer is only driven once the seeded name has loaded, so the later signed-out text
        // is a real change.
        waitFor(() -> text(main, R.id.tv_user_name).equals("导演阿杰"));

        // settings answers 18: signed out everywhere, the menu back to its signed-out state
        main.findViewById(R.id.iv_setting_btn).performClick();
        // The settings intent comes back with code 18 and no data; the test expects that code to
        // clear both the session and the account info.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 18, null);
        // A fixed 500 ms run lets the sign-out's work finish before the cleared fields and the
        // reset menu texts are checked.
        AppHost.runFor(500);
        assertNull(Application.getInstance().getSession());
        assertNull(Application.getInstance().getAccountInfo());
        assertEquals("登陆Streamly", text(main, R.id.tv_user_name));
        assertEquals("0", text(main, R.id.tv_clue_num));

        // settings answers 17, or a signed-out tap: the sign-in screen, for result 33
        main.findViewById(R.id.iv_setting_btn).performClick();
        // Code 17 must open sign-in with request code 33, the same as a signed-out tap on play
        // history or on the profile.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 17, null);
        assertSignInOpened(main);
        main.findViewById(R.id.ll_play_history).performClick();
        assertSignInOpened(main);
        main.findViewById(R.id.ll_user_info_wrapper).performClick();
        // The last for-result intent is kept, so the sign-in screen can be built from it below.
        ShadowActivity.IntentForResult login = assertSignInOpened(main);

        // signing in there shows the account when the sign-in screen closes
        Activity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((TextView) screen.findViewById(R.id.activity_login_account)).setText("ajie@example.com");
        ((TextView) screen.findViewById(R.id.activity_login_password)).setText("secret2");
        // Submitting with the seeded credentials must finish the sign-in screen, which is what the
        // next wait checks.
        screen.findViewById(R.id.activity_login_submit).performClick();
        waitFor(screen::isFinishing);
        // The result handed back is RESULT_CANCELED with no data. The name is still expected
        // afterwards, so this refresh does not rest on an OK result.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> text(main, R.id.tv_user_name).equals("导演阿杰"));
    }

    /**
     * Takes the next for-result start from main and checks it is the sign-in screen with request
     * code 33. Each call consumes one entry, so callers invoke it once per tap.
     */
    private static ShadowActivity.IntentForResult assertSignInOpened(Activity main) {
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(33, login.requestCode);
        return login;
    }


    @Test
    public void personalListsShowCluesInferencesAndRewards() throws Exception {
        // This test only reads, so it uses the seeded account whose clue, inference and reward
        // rows are asserted by their texts.
        AppHost.signIn("xiaoming@example.com", "secret1");

        // Extra 1 selects the clue list; its seeded clue row is found by its title once the list
        // has loaded.
        Activity clues = start(PersonalDataActivity.class, personal(1));
        ListView clueList = clues.findViewById(R.id.lv_personal_clue_list);
        waitFor(() -> rowWith(clueList, "咖啡杯上的口红印") != null);
        assertEquals("我的线索", text(clues, R.id.tv_personal_data_title));
        assertTrue(AppHost.texts(rowWith(clueList, "咖啡杯上的口红印")).contains("「都市奇缘」"));
        // Tapping a clue plays its video from the clue's point: 12000 ms into video 1 of series 1.
        rowWith(clueList, "咖啡杯上的口红印").performClick();
        Intent play = nextStarted();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(12000, play.getIntExtra("video_point", 0));
        assertEquals(1, play.getIntExtra("video_id", 0));
        assertEquals(1, play.getIntExtra("serie_id", 0));

        Activity inferences = start(PersonalDataActivity.class, personal(2));
        ListView inferenceList = inferences.findViewById(R.id.lv_personal_inference_list);
        waitFor(() -> rowWith(inferenceList, "黑影就是房东") != null);
        assertEquals("我的推理", text(inferences, R.id.tv_personal_data_title));
        View inference = rowWith(inferenceList, "黑影就是房东");
        assertTrue(AppHost.texts(inference).toString(), AppHost.texts(inference).contains("「都市奇缘」 第1集 都市奇缘 第1集"));
        inference.findViewById(R.id.iv_more_btn).performClick();
        // A one-slot array holds the intent because the lambda can only capture effectively final
        // locals. The assignment inside the condition both stores the intent and tests it.
        Intent[] opened = new Intent[1];
        // The start from the more button is polled with startedOrNull rather than read once, so it
        // may arrive after the click returns.
        waitFor(() -> (opened[0] = startedOrNull()) != null);
        Intent detail = opened[0];
        assertEquals(DetailCommentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("video_id", 0));
        // Only the file suffix is checked, so the server part of the video address can differ
        // between runs.
        assertTrue(detail.getStringExtra("video_uri").endsWith("/media/video_1_540p.mp4"));

        Activity rewards = start(PersonalDataActivity.class, personal(3));
        ListView rewardList = rewards.findViewById(R.id.lv_personal_reward_list);
        // Extra 3 selects the reward list; its seeded row is found by the reward's recipient
        // label.
        waitFor(() -> rowWith(rewardList, "导演·导演阿杰") != null);
        assertEquals("我的打赏", text(rewards, R.id.tv_personal_data_title));
        List<String> reward = AppHost.texts(rowWith(rewardList, "导演·导演阿杰"));
        // The row's full text list is the failure message, so a failing run shows what the row
        // actually held.
        assertTrue(reward.toString(), reward.contains("5.00元") && reward.contains("第一集太好看了！"));
    }

    /**
     * Builds the intent for PersonalDataActivity. As the title assertions confirm, list 1 opens
     * clues, 2 inferences and 3 rewards; any other value is not exercised here.
     */
    private static Intent personal(int list) {
        return new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class).putExtra("PERSONAL_DATA_FRAGMENT", list);
    }

    @Test
    public void playHistoryGroupsThisWeekAndPlaysTheTappedVideo() throws Exception {
        // A fresh account holds exactly the two records made below: video 1 at 65000 ms, then
        // video 5 at 30000 ms.
        Account me = newAccount("看剧");
        call("POST", "/api/v3/play_records/create", me.token, "video_id", "1", "time", "65000");
        call("POST", "/api/v3/play_records/create", me.token, "video_id", "5", "time", "30000");
        AppHost.signIn(me.email, PASSWORD);

        PlayHistoryActivity history = start(PlayHistoryActivity.class);
        XListView list = history.findViewById(R.id.lv_play_history_list);
        // The end-of-list footer text marks that loading has finished, so the snapshot taken next
        // is complete.
        waitFor(() -> AppHost.texts(list).contains("没有更多记录了"));
        List<String> shown = AppHost.texts(list);
        // The week header must come directly after the pull-to-refresh header text, an index
        // difference of 1, so no row sits above the first group.
        assertEquals(shown.toString(), 1, shown.indexOf("本周") - shown.indexOf("下拉刷新"));
        // The record made second, for video 5, must be listed before the first one.
        assertTrue(shown.indexOf("侦探事务所 第1集") < shown.indexOf("都市奇缘 第1集"));
        // Both records are from now, so the header for older weeks must not appear.
        assertFalse(shown.contains("更早"));

        // The group header is not a video, so tapping it must start nothing.
        rowWith(list, "本周").performClick();
        assertNull(startedOrNull());
        // The 00:30 row is video 5 (30000 ms). Its intent carries series 3, the 30000 ms point and
        // play_type true.
        rowWith(list, "上次播放到 00:30").performClick();
        Intent play = nextStarted();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(5, play.getIntExtra("video_id", 0));
        assertEquals(3, play.getIntExtra("serie_id", 0));
        assertEquals(30000, play.getIntExtra("video_point", 0));
        assertTrue(play.getBooleanExtra("play_type", false));

        // pulled down far enough to refresh, the header springs back
        XHeaderView header = (XHeaderView) list.getChildAt(0);
        pull(list, 400);
        // Right after the drag, the header is stretched beyond its own content's height. It only
        // shrinks back to 0 as frames are drawn.
        assertTrue(header.getVisibleHeight() > header.findViewById(R.id.header_content).getHeight());
        drawUntil(history, () -> header.getVisibleHeight() == 0);
    }

    @Test
    public void subscriptionsUnfollowOnlyWhatTheServerAgreesTo() throws Exception {
        Account me = newAccount("追剧");
        // Follows series 1, 2 and 3, so the screen starts with three rows.
        for (String serie : new String[]{"1", "2", "3"}) {
            call("POST", "/api/v3/follows/create", me.token, "followable_id", serie, "followable_type", "Serie");
        }
        AppHost.signIn(me.email, PASSWORD);

        SubscribeHistoryActivity screen = start(SubscribeHistoryActivity.class);
        XListView list = screen.findViewById(R.id.xlv_subscribe_history);
        waitFor(() -> rowWith(list, "「都市奇缘」") != null);
        assertTrue(rowWith(list, "「侦探事务所」") != null && rowWith(list, "「校园日记」") != null);

        // manage, nothing checked: delete sends nothing
        screen.findViewById(R.id.iv_subscribe_success).performClick();
        // Entering manage mode turns the button's label to the cancel text and shows the
        // choose-and-delete bar.
        assertEquals("取消", text(screen, R.id.iv_subscribe_success));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_subscribe_choose_area).getVisibility());
        // With nothing checked, delete must send nothing. A fixed second is run because there is
        // no change to wait for, and the server must still list three follows.
        screen.findViewById(R.id.tv_subscribe_delete).performClick();
        AppHost.runFor(1000);
        assertEquals(3, followed(me).size());

        // one checked: unfollowed on the server, its row gone, edit mode left
        rowWith(list, "「校园日记」").performClick();
        screen.findViewById(R.id.tv_subscribe_delete).performClick();
        waitFor(() -> rowWith(list, "「校园日记」") == null);
        // After series 2 is removed, the server's list reads [3, 1], in the order the server
        // returns it.
        assertEquals("[3, 1]", followed(me).toString());
        assertEquals("管理", text(screen, R.id.iv_subscribe_success));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_subscribe_choose_area).getVisibility());

        // unfollowed meanwhile elsewhere: the server refuses, the rows stay
        call("POST", "/api/v3/follows/destroy", me.token, "followable_id", "1,3", "followable_type", "Serie");
        screen.findViewById(R.id.iv_subscribe_success).performClick();
        screen.findViewById(R.id.tv_subscribe_choose_all).performClick();
        screen.findViewById(R.id.tv_subscribe_delete).performClick();
        // A fixed 1.5 s run, since a refusal leaves the rows as they were and there is no change
        // to wait for.
        AppHost.runFor(1500);
        assertTrue(rowWith(list, "「都市奇缘」") != null && rowWith(list, "「侦探事务所」") != null);
        // After the refusal the screen stays in manage mode, so its label is still the cancel
        // text.
        assertEquals("取消", text(screen, R.id.iv_subscribe_success));
    }

    /** The ids of the series the account follows, as the server lists them. */
    private static List<Integer> followed(Account a) throws Exception {
        List<Integer> ids = new java.util.ArrayList<>();
        // The answer goes through data(), so a failed listing fails the test instead of returning
        // an empty list.
        for (com.google.gson.JsonElement e : data(call("GET", "/api/v3/follows", a.token)).getAsJsonArray()) {
            ids.add(e.getAsJsonObject().get("serie_id").getAsInt());
        }
        return ids;
    }

    @Test
    public void profileEditSavesNameAndGenderOnTheServerAndHere() throws Exception {
        Account me = newAccount("旧名");
        AppHost.signIn(me.email, PASSWORD);
        // a gender picked, then another: the last one is a change to save
        UpdateUserInfoActivity picks = start(UpdateUserInfoActivity.class);
        // Picking male and then female must count as a change, so the commit saves and the screen
        // finishes.
        picks.findViewById(R.id.radio_male).performClick();
        picks.findViewById(R.id.radio_female).performClick();
        picks.findViewById(R.id.iv_commit_update).performClick();
        // Finishing is the sign that the save went through; the success toast is checked after it.
        waitFor(picks::isFinishing);
        assertEquals("数据更新成功", ShadowToast.getTextOfLatestToast());

        UpdateUserInfoActivity edit = start(UpdateUserInfoActivity.class);
        // A fresh edit screen shows the account's current name, the one newAccount gave it.
        assertEquals("旧名", text(edit, R.id.et_username));
        ((TextView) edit.findViewById(R.id.et_username)).setText("新名字");
        edit.findViewById(R.id.radio_female).performClick();
        edit.findViewById(R.id.iv_commit_update).performClick();
        waitFor(edit::isFinishing);
        assertEquals("数据更新成功", ShadowToast.getTextOfLatestToast());

        // Signing in again through the sessions endpoint returns the stored account, which is the
        // server's view of the edit.
        JsonObject account = call("POST", "/v1/sessions", null, "account[login]", me.email, "account[password]", PASSWORD)
                .getAsJsonObject("account");
        assertEquals("新名字", account.get("name").getAsString());
        // The server reports gender as 女 while the app's account info holds female, so both forms
        // are checked.
        assertEquals("女", account.get("gender").getAsString());
        assertEquals("新名字", Application.getInstance().getSession().account.name);
        assertEquals("female", Application.getInstance().getAccountInfo().getGender());

        // still signed in with the same sign-in: the drawer shows the new name
        data(call("GET", "/api/v3/account/personal_data", Application.getInstance().getSession().access_token));
        assertEquals("新名字", text(start(MainActivity.class), R.id.tv_user_name));
    }


    @Test
    public void messagesCountListMarkReadAndSendAReply() throws Exception {
        // Two fresh accounts, so the counts asserted below come only from the posts made here.
        Account me = newAccount("楼主");
        Account other = newAccount("网友");
        int post = data(call("POST", "/api/v3/comments/create", me.token, "video_id", "2", "msg", "第二集真好"))
                .getAsJsonObject().get("id").getAsInt();
        // My clue on video 2; its id is needed to build the quote in the other account's
        // inference.
        int clue = data(call("POST", "/api/v3/clues/create", me.token, "video_id", "2", "start_time", "5", "end_time", "9",
                "title", "雨伞")).getAsJsonObject().get("id").getAsInt();
        call("POST", "/api/v3/replies/create", other.token, "post_id", "" + post, "msg", "说得对");
        // The inference text embeds my clue's id, my name, its times 5 and 9 and its title. The
        // app must count that inference as quoting me, giving the quote count of 1.
        call("POST", "/api/v3/inferences/create", other.token, "video_id", "2", "title", "伞",
                "msg", "{{" + clue + "#楼主#5#9#雨伞}} 有道理");
        AppHost.signIn(me.email, PASSWORD);

        // Built with a controller rather than start(), so the test can later cycle the screen's
        // lifecycle to make it reload.
        ActivityController<MessageDetailActivity> centre = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)).setup().visible();
        MessageDetailActivity messages = centre.get();
        // The counts turn visible once loaded. The system count has nothing to show and must stay
        // gone.
        waitFor(() -> messages.findViewById(R.id.tv_message_reply_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(messages, R.id.tv_message_reply_count));
        assertEquals("1", text(messages, R.id.tv_message_quote_count));
        assertEquals(View.GONE, messages.findViewById(R.id.tv_message_system_count).getVisibility());

        // replied to me: marked read, listed, answered
        messages.findViewById(R.id.ll_message_reply_container).performClick();
        // The intent the tap started is used to build the reply list, so its extras reach the new
        // screen.
        ReplyMeActivity replies = start(ReplyMeActivity.class, nextStarted());
        ListView replyList = replies.findViewById(R.id.lv_reply_me);
        waitFor(() -> rowWith(replyList, "说得对") != null);
        assertTrue(AppHost.texts(rowWith(replyList, "说得对")).containsAll(List.of("网友", "第二集真好")));
        rowWith(replyList, "说得对").findViewById(R.id.tv_reply_me_answer).performClick();
        Dialog answer = ShadowDialog.getLatestDialog();
        // The answer dialog's title and its quote of the reply, which is //@ followed by author
        // and text, are both read from the dialog's views.
        assertTrue(AppHost.texts(answer.getWindow().getDecorView()).containsAll(List.of("写回复", "//@网友:说得对")));
        EditText box = findEditText(answer.getWindow().getDecorView());
        box.setText("谢谢你");
        // Send is tapped through clickText, which climbs from the label to its first clickable
        // ancestor.
        clickText(answer.getWindow().getDecorView(), "发送");
        waitFor(() -> !answer.isShowing());
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // The comment's replies are read from the server without a token; the newest is expected
        // as the last element.
        JsonArray onPost = data(call("GET", "/api/v3/replies", null, "comment_id", "" + post))
                .getAsJsonObject().getAsJsonArray("replies_list");
        JsonObject mine = onPost.get(onPost.size() - 1).getAsJsonObject();
        assertEquals("谢谢你", mine.get("content").getAsString());
        assertEquals("楼主", mine.get("name").getAsString());

        // quoted me: marked read and listed
        messages.findViewById(R.id.ll_message_quote_container).performClick();
        // Opening the quote list marks the quote read; the other account's name and text must
        // appear in it.
        QuoteMeActivity quotes = start(QuoteMeActivity.class, nextStarted());
        waitFor(() -> AppHost.texts(quotes.findViewById(R.id.lv_quote_list)).contains("网友"));
        assertTrue(AppHost.texts(quotes.findViewById(R.id.lv_quote_list)).toString().contains("有道理"));

        // no system messages: the empty picture
        messages.findViewById(R.id.ll_message_system_container).performClick();
        SystemMessageActivity system = start(SystemMessageActivity.class, nextStarted());
        // With no system messages, the placeholder picture is the only thing this screen must
        // show.
        waitFor(() -> system.findViewById(R.id.iv_system_message_placeholder).getVisibility() == View.VISIBLE);

        // back on the message centre: nothing unread any more
        centre.pause().stop().restart().start().resume();
        waitFor(() -> messages.findViewById(R.id.tv_message_reply_count).getVisibility() == View.GONE
                && messages.findViewById(R.id.tv_message_quote_count).getVisibility() == View.GONE);
    }

    @Test
    public void systemMessagesListTheAccountsNotices() throws Exception {
        // This test only reads, so the seeded account and its seeded notices are used.
        AppHost.signIn("xiaoming@example.com", "secret1");
        SystemMessageActivity system = start(SystemMessageActivity.class);
        ListView list = system.findViewById(R.id.xlv_system_message);
        // The end footer text marks that the whole list has loaded.
        waitFor(() -> AppHost.texts(list).contains("没有更多消息了"));
        List<String> shown = AppHost.texts(list);
        // The episode-update notice must come before the welcome notice.
        assertTrue(shown.indexOf("你订阅的《校园日记》更新了第2集。") < shown.indexOf("欢迎来到推理剧场，写下你的第一条推理吧！"));
        // A non-empty list must hide the empty picture.
        assertEquals(View.GONE, system.findViewById(R.id.iv_system_message_placeholder).getVisibility());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void answerWrapperSendsErrorsToTheErrorCallback() throws Exception {
        // The server is started directly, because no account is made first in this test.
        Backend.start();
        // signed out: the server answers {err:1, msg:"请先登录"}
        Object[] signedOut = new Object[2];
        // Each anonymous subclass stores its first override's exception in slot 0 and its second's
        // value in slot 1. answered then polls until either slot is set.
        HttpUtils.get(ApiUrls.getPersonalDataUrl(), null, new a<PersonalDataModel>() {
            @Override public void a(Request request, Exception e) { signedOut[0] = e; }
            @Override public void a(PersonalDataModel response) { signedOut[1] = response; }
        });
        // A signed-out answer must arrive as an exception whose message is the server's msg text.
        assertEquals("请先登录", ((Exception) answered(signedOut)[0]).getMessage());
        // an HTTP error status (no such route)
        Object[] missing = new Object[2];
        // The count address with its path swapped for one the server does not serve.
        HttpUtils.get(ApiUrls.getMessageCountUrl().replace("messages/count", "no_such_thing"), null, new a<String>() {
            @Override public void a(Request request, Exception e) { missing[0] = e; }
            @Override public void a(String response) { missing[1] = response; }
        });
        // Only slot 1 is checked: an HTTP error must not deliver a value.
        assertNull(answered(missing)[1]);

        // err 0: parsed into the callback's type; a String callback gets the body as it is
        AppHost.signIn("xiaoming@example.com", "secret1");
        Object[] counts = new Object[2];
        HttpUtils.get(ApiUrls.getMessageCountUrl(), null, new a<MessageCount>() {
            @Override public void a(Request request, Exception e) { counts[0] = e; }
            @Override public void a(MessageCount response) { counts[1] = response; }
        });
        // Signed in, the answer is parsed into MessageCount, and its system count is at least 0.
        assertTrue(((MessageCount) answered(counts)[1]).getData().getSystem_msg_count() >= 0);
        Object[] raw = new Object[2];
        HttpUtils.get(ApiUrls.getHintTextUrl(), null, new a<String>() {
            @Override public void a(Request request, Exception e) { raw[0] = e; }
            @Override public void a(String response) { raw[1] = response; }
        });
        // The String variant receives the raw JSON body, which starts with err 0.
        assertTrue(String.valueOf(answered(raw)[1]).startsWith("{\"err\":0"));
    }

    /** Waits for a callback to fill {error, answer}. */
    private static Object[] answered(Object[] got) throws Exception {
        // Returns the same array once either slot is non-null; waitFor fails the test after 10 s.
        waitFor(() -> got[0] != null || got[1] != null);
        return got;
    }

    @Test
    public void listsPageByTenAndEndWithAFooter() throws Exception {
        // Eleven replies to one comment is one more than a page of ten, so the second page holds
        // exactly one.
        Account me = newAccount("热帖");
        Account other = newAccount("话痨");
        int post = data(call("POST", "/api/v3/comments/create", me.token, "video_id", "4", "msg", "聊聊"))
                .getAsJsonObject().get("id").getAsInt();
        for (int i = 1; i <= 11; i++) {
            call("POST", "/api/v3/replies/create", other.token, "post_id", "" + post, "msg", "第" + i + "条");
        }
        AppHost.signIn(me.email, PASSWORD);

        ReplyMeActivity replies = start(ReplyMeActivity.class);
        XListView list = replies.findViewById(R.id.lv_reply_me);
        // The adapter count includes header and footer views, so more than 2 means real rows have
        // arrived.
        waitFor(() -> list.getAdapter().getCount() > 2);
        // Rows proper are the adapter count minus headers and footers, which must be 10 on the
        // first page.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // the last row of a full page: "查看更多" loads the next page, which is short: the end
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> rowWith(list, "查看更多") != null);
        clickText(list, "查看更多");
        // A second footer view is the sign that the short page has been added and the list has
        // ended.
        waitFor(() -> list.getFooterViewsCount() == 2);
        // Ten plus the one row of the second page makes 11.
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> rowWith(list, "没有更多消息了") != null);
        // The first reply made, 第1条, must be present once both pages are in.
        assertTrue(AppHost.texts(list).contains("第1条"));
    }

    @Test
    public void historyWeeksAreCalendarWeeks() {
        // A Monday and the Saturday after it fall in one week.
        assertTrue(PlayHistoryActivity.isSameWeek("2026-12-14 08:00:00", "2026-12-19 23:00:00"));
        // A Saturday and the Monday after it do not.
        assertFalse(PlayHistoryActivity.isSameWeek("2026-12-12 23:00:00", "2026-12-14 08:00:00"));
        // The same weekday one year apart is not the same week, so the year counts as well as the
        // week.
        assertFalse(PlayHistoryActivity.isSameWeek("2025-12-16 08:00:00", "2026-12-16 08:00:00"));
        // the week that spans the new year
        assertTrue(PlayHistoryActivity.isSameWeek("2026-12-31 08:00:00", "2027-01-01 08:00:00"));
    }

    @Test
    public void profileNameMustBeOneToTwentyCharacters() throws Exception {
        Account me = newAccount("原名");
        AppHost.signIn(me.email, PASSWORD);
        UpdateUserInfoActivity edit = start(UpdateUserInfoActivity.class);
        View error = edit.findViewById(R.id.ll_error_msg);
        TextView name = edit.findViewById(R.id.et_username);

        // Nothing has been edited yet, so the commit only shows a toast that there is nothing to
        // update.
        edit.findViewById(R.id.iv_commit_update).performClick();
        assertEquals("没有可更新数据", ShadowToast.getTextOfLatestToast());
        // Two bad names: an empty one and one of 21 characters. Each shows the error row as soon
        // as it is typed, and a commit leaves the screen open.
        for (String bad : new String[]{"", "一二三四五六七八九十一二三四五六七八九十一"}) {
            name.setText(bad);
            assertEquals(View.VISIBLE, error.getVisibility());
            edit.findViewById(R.id.iv_commit_update).performClick();
            AppHost.runFor(800);
            assertFalse(edit.isFinishing());
        }
        // The server must still hold the original name after both rejected commits.
        assertEquals("原名", call("POST", "/v1/sessions", null, "account[login]", me.email, "account[password]", PASSWORD)
                .getAsJsonObject("account").get("name").getAsString());
        // Exactly 20 characters is accepted: the error row hides and the save finishes.
        name.setText("一二三四五六七八九十一二三四五六七八九十");
        assertEquals(View.GONE, error.getVisibility());
        edit.findViewById(R.id.iv_commit_update).performClick();
        waitFor(edit::isFinishing);
    }

    @Test
    public void listsWithoutDataShowTheirEmptyPicture() throws Exception {
        // A fresh account has no history, follows, posts or replies, so every list checked here is
        // empty.
        AppHost.signIn(newAccount("新人").email, PASSWORD);
        PlayHistoryActivity history = start(PlayHistoryActivity.class);
        waitFor(() -> history.findViewById(R.id.iv_no_data_placeholder).getVisibility() == View.VISIBLE);
        // Besides being visible, the placeholder must show the play-history picture, which
        // Robolectric traces back to its resource id.
        assertEquals(R.drawable.no_play_history, shadowOf(((android.widget.ImageView) history.findViewById(
                R.id.iv_no_data_placeholder)).getDrawable()).getCreatedFromResId());
        SubscribeHistoryActivity subscriptions = start(SubscribeHistoryActivity.class);
        // With no follows, the subscription list container is hidden and the background picture is
        // shown in its place.
        waitFor(() -> subscriptions.findViewById(R.id.rl_list_container).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, subscriptions.findViewById(R.id.iv_subscribe_bg).getVisibility());
        for (int list = 1; list <= 3; list++) {
            Activity personal = start(PersonalDataActivity.class, personal(list));
            waitFor(() -> personal.findViewById(R.id.iv_no_data_placeholder).getVisibility() == View.VISIBLE);
        }
        ReplyMeActivity replies = start(ReplyMeActivity.class);
        waitFor(() -> replies.findViewById(R.id.iv_reply_me_placeholder).getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    static final String PASSWORD = "pass123";

    /** An account made on the server: its e-mail, name and a token for setting up its data. */
    static final class Account {
        /**
         * A fresh address on each newAccount call; the app signs in with it and PASSWORD.
         */
        String email;
        String name;
        /**
         * The server access token returned when the account is created, used for setup calls
         * through call; the app gets its own session by signing in.
         */
        String token;
    }

    /**
     * Starts the server, then creates an account whose e-mail carries System.nanoTime, so each
     * call gets a new address. It keeps the returned access token for setup calls.
     */
    static Account newAccount(String name) throws Exception {
        Backend.start();
        Account a = new Account();
        a.name = name;
        a.email = "u" + System.nanoTime() + "@example.com";
        JsonObject r = call("POST", "/v1/accounts", null, "account[email]", a.email, "account[name]", name,
                "account[password]", PASSWORD);
        a.token = r.get("access_token").getAsString();
        return a;
    }

    /** A request straight to the replacement server (for setting up and checking its state). */
    static JsonObject call(String method, String path, String token, String... params) throws Exception {
        // Delegates to FeedFlowTest.call and requires a JSON object; Gson's getAsJsonObject throws
        // if the answer is another kind of element.
        return FeedFlowTest.call(method, path, token, params).getAsJsonObject();
    }

    static com.google.gson.JsonElement data(JsonObject answer) {
        // Unwraps an answer of shape {err, data}. It asserts err is 0, with the whole answer as
        // the failure message, and returns data, which may be an object or an array.
        assertEquals(answer.toString(), 0, answer.get("err").getAsInt());
        return answer.get("data");
    }

    static <T extends Activity> T start(Class<T> screen) throws Exception {
        // Uses a plain intent for the screen with no extras.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        // setup runs create, start, postCreate and resume, and visible attaches the window so
        // views are laid out. runFor then runs the app for 300 ms so the first loads can start.
        T a = Robolectric.buildActivity(screen, intent).setup().visible().get();
        AppHost.runFor(300);
        return a;
    }

    /** Runs the app until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked between 100 ms runs of the app, but the 10 s deadline is
        // wall-clock time, checked before each further run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.runFor(100);
        }
    }

    /** Runs the app, drawing the screen as a device does on each frame, until the condition holds. */
    static void drawUntil(Activity a, Callable<Boolean> condition) throws Exception {
        View root = a.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so a root that is not yet laid out draws onto a
        // 1 by 1 bitmap.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // Drawing before each check runs the per-frame work that animations and view updates
            // need.
            root.draw(canvas);
            return condition.call();
        });
    }

    /** The row of the list (its direct child) that shows the text, or null. */
    static View rowWith(ListView list, String text) {
        // A ListView's children are only the rows currently laid out, so a row scrolled off screen
        // yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger drag down the list by the given pixels, then let go. */
    static void pull(View list, int pixels) throws Exception {
        // With 400 px the finger goes down at y 100 and moves every 50 px, at y 100, 150 and so on
        // up to 500, stamped t+100 to t+500. It lifts at y 500 at t+600.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 100; y <= 100 + pixels; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 100 + pixels, 0));
    }

    /**
     * A depth-first search that returns the first EditText in child order, or null when there is
     * none.
     */
    static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text below v: the tap goes to the first clickable view that holds it. */
    static void clickText(View v, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Collects the views below v that show the text; the assertion fails if there are none.
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        View target = found.get(0);
        // The matching view may be a plain label, so the tap is passed up to the first clickable
        // ancestor.
        while (!target.isClickable()) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not on the screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent nextStarted() {
        // Same as startedOrNull, but an empty queue fails the test.
        Intent i = startedOrNull();
        assertNotNull(i);
        return i;
    }

    /** The next screen started, leaving out the tab home that the sign-in opens after its splash. */
    static Intent startedOrNull() {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && i.getComponent().getClassName().equals(NewTabMainActivity.class.getName()));
        return i;
    }
}
