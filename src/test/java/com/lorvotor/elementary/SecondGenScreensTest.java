/*
 * Robolectric tests that drive the series detail, series articles, post detail, inference writing,
 * clue quoting and supplying, and reward-paid screens against a running backend. Each test signs
 * in or stays signed out, starts an activity with the extras it reads, and gives it time with
 * AppHost.runFor or polls with waitFor. It then checks what the views show and, through the api
 * and videoPosts helpers, what the server stored. Helpers shared with SecondGenPlayerTest launch
 * started intents, read list rows and icons, and find views by class or text. Server data and
 * follow state persist across clicks, so some tests read the starting value first and compare
 * against it instead of assuming one.
 */
package com.lorvotor.elementary;

import static com.lorvotor.elementary.SecondGenPlayerTest.api;
import static com.lorvotor.elementary.SecondGenPlayerTest.find;
import static com.lorvotor.elementary.SecondGenPlayerTest.icon;
import static com.lorvotor.elementary.SecondGenPlayerTest.row;
import static com.lorvotor.elementary.SecondGenPlayerTest.rows;
import static com.lorvotor.elementary.SecondGenPlayerTest.sharedToQq;
import static com.lorvotor.elementary.SecondGenPlayerTest.start;
import static com.lorvotor.elementary.SecondGenPlayerTest.started;
import static com.lorvotor.elementary.SecondGenPlayerTest.waitFor;
import static com.lorvotor.elementary.SecondGenPlayerTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.DetailCommentActivity;
import com.lorvotor.elementary.activity.LoginActivity;
import com.lorvotor.elementary.activity.MediaPlayer4ClueProvideActivity;
import com.lorvotor.elementary.activity.PaySuccessActivity;
import com.lorvotor.elementary.activity.QuoteInferenceActivity;
import com.lorvotor.elementary.activity.SerieDetailActivity;
import com.lorvotor.elementary.activity.SreieArticleActivity;
import com.lorvotor.elementary.activity.WriteInferenceActivity;
import com.lorvotor.elementary.entity.VideoComments;
import com.lorvotor.elementary.view.VideoView;
import com.lorvotor.elementary.view.XFooterView;
import com.lorvotor.elementary.view.loadingball.NewtonCradleLoading;
import com.lorvotor.elementary.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The second-generation screens besides the player: series detail and its articles, a post's
 * detail with its replies, writing an inference, the reward-paid screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondGenScreensTest {

    /**
     * Fetches the follows list through the api helper and scans its data array for a matching
     * serie_id. It returns false when the array is empty or nothing matches, and the toggle test
     * reads it before and after each click.
     */
    private static boolean follows(int serieId) throws Exception {
        for (com.google.gson.JsonElement f : api("follows").getAsJsonArray("data")) {
            if (f.getAsJsonObject().get("serie_id").getAsInt() == serieId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serieDetailShowsTheSeriesFollowsItAndListsItsArticles() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        Activity detail = start(SerieDetailActivity.class, new Intent().putExtra("serie_id", 1)).get();
        AppHost.runFor(1000);
        List<String> texts = AppHost.texts(detail.getWindow().getDecorView());
        // containsAll ignores order and extra texts, so the header, update count, description and
        // both episode rows only have to appear somewhere in the window; on failure the message
        // prints every text found.
        assertTrue(texts.toString(), texts.containsAll(List.of("「都市奇缘」", "更新到第2集", "城市里的年轻人，一段段奇妙的相遇。", "2",
                "第1集", "都市奇缘 第1集", "第2集", "都市奇缘 第2集")));

        ImageView subscribe = detail.findViewById(R.id.iv_serie_subscribe);
        // For was = false the loop expects followed = true after the first click and false after
        // the second, so the account ends in the state it started in.
        boolean was = follows(1);
        for (boolean followed : new boolean[] {!was, was}) {
            subscribe.performClick();
            // serie_detail_subscribe is the icon expected while followed, serie_detail_unsubscribe
            // while not; each round waits until both the icon and the server agree.
            int shown = followed ? R.drawable.serie_detail_subscribe : R.drawable.serie_detail_unsubscribe;
            assertTrue(waitFor(() -> icon(subscribe) == shown && follows(1) == followed));
        }

        detail.findViewById(R.id.ll_serie_detail_articleBtn).performClick();
        // The click only records an intent; started picks out the one for SreieArticleActivity and
        // start launches it by hand.
        Activity articles = start(started(SreieArticleActivity.class)).get();
        AppHost.runFor(800);
        // Rows come newest first, each giving the article title and then its date.
        assertEquals(List.of("导演阿杰谈结局", "2026-12-06", "《都市奇缘》幕后：第一集是怎么拍成的", "2026-12-03"),
                rows((ListView) articles.findViewById(R.id.lv_serie_article_list)));
    }

    @Test
    public void signedOutTheFollowAndReplyButtonsOpenTheSignIn() throws Exception {
        // Without signIn, the backend and network are set up explicitly and no session exists, so
        // both screens open as a guest.
        Backend.start();
        AppHost.useWifi();
        Activity detail = start(SerieDetailActivity.class, new Intent().putExtra("serie_id", 2)).get();
        AppHost.runFor(800);
        detail.findViewById(R.id.iv_serie_subscribe).performClick();
        assertNotNull(started(LoginActivity.class));

        Activity post = start(DetailCommentActivity.class, postIntent(comment(1, "第一集太好看了！", null, false), 1)).get();
        AppHost.runFor(800);
        post.findViewById(R.id.tv_detail_reply).performClick();
        assertNotNull(started(LoginActivity.class));
        // Passes when no dialog was ever created or the latest one is hidden: the reply button
        // must go to sign-in without first opening the reply dialog.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** What PersonalInferenceFragment hands on for a post. */
    private static VideoComments.VideoComment comment(int postId, String body, String title, boolean fat) {
        VideoComments.VideoComment c = new VideoComments.VideoComment();
        c.setPost_id(postId);
        c.setAccount_name("小明");
        c.setDate("2026-12-01 16:00:00");
        c.setTitle(title);
        c.setContent(body);
        // fat_content copies the body only when fat is true; every caller here passes false and a
        // null title.
        c.setFat_content(fat ? body : null);
        return c;
    }

    private static Intent postIntent(VideoComments.VideoComment c, int videoId) {
        // video_uri is empty and serie_id is always 1, so callers vary only the post and the video
        // id.
        return new Intent().putExtra("detail", c).putExtra("video_uri", "").putExtra("serie_id", 1).putExtra("video_id", videoId);
    }

    @Test
    public void postDetailShowsThePostItsRewardsAndRepliesAndTakesAReply() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        Activity post = start(DetailCommentActivity.class, postIntent(comment(1, "第一集太好看了！", null, false), 1)).get();
        AppHost.runFor(1000);
        ListView list = post.findViewById(R.id.lv_detail_inference);
        List<String> texts = rows(list);
        // rows flattens the list into texts: author, the 短评 label, body, the reward line and the
        // existing reply by 导演阿杰.
        assertTrue(texts.toString(), texts.containsAll(List.of("小明", "短评", "第一集太好看了！", "打赏：小明", "导演阿杰", "谢谢支持")));

        // answer the reply "谢谢支持": the dialog starts with its hint, the server stores the answer under it
        row(list, "谢谢支持").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText box = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
        // The hint names the person being answered, taken from the clicked reply.
        assertEquals("回复导演阿杰：", box.getHint().toString());
        box.setText("不客气，期待第二集");
        find(dialog.getWindow().getDecorView(), Button.class).performClick();
        // The dialog closes only after the reply is sent, so it is polled; the toast and the new
        // row are checked once it has gone.
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(list).contains("不客气，期待第二集"));
        JsonObject stored = null;
        // The loop keeps the last element, which the test takes to be the reply just sent; if
        // replies_list were empty, stored would stay null.
        for (com.google.gson.JsonElement r : api("replies?comment_id=1").getAsJsonObject("data").getAsJsonArray("replies_list")) {
            stored = r.getAsJsonObject();
        }
        assertEquals("不客气，期待第二集", stored.get("content").getAsString());
        assertEquals("小明", stored.get("name").getAsString());
        // it answers 导演阿杰's reply: it is among the replies to him
        boolean toHim = false;
        // The three-argument form passes a token, a path and a body; here it reads type 2 messages
        // as 导演阿杰 with his token and a null body.
        for (com.google.gson.JsonElement m : api("token-ajie", "messages?type=2", null).getAsJsonArray("data")) {
            toHim |= m.getAsJsonObject().getAsJsonObject("reply").get("body").getAsString().equals("不客气，期待第二集");
        }
        assertTrue(toHim);

        // share: the popup's WeChat moments reaches WeChat, which answers through WXEntryActivity
        post.findViewById(R.id.iv_detail_share).performClick();
        // The shadow application records the popup the share button opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        withText(popup.getContentView(), "朋友圈").performClick();
        // Choosing 朋友圈 closes the popup before anything is started.
        assertFalse(popup.isShowing());
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        // The reply from WeChat arrives as an intent to WXEntryActivity, which must finish itself
        // once it has handled it.
        assertTrue(start(started(WXEntryActivity.class)).get().isFinishing());
    }

    @Test
    public void postDetailsSharePopupSharesTheVideoToQzone() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        Activity post = start(DetailCommentActivity.class, postIntent(comment(1, "第一集太好看了！", null, false), 1)).get();
        AppHost.runFor(1000);
        // Clearing the recorded share parameters first means sharedToQq sees only what this click
        // sends.
        Tencent.lastShareParams = null;
        post.findViewById(R.id.iv_detail_share).performClick();
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "QQ空间").performClick();
        // The expected title joins the series name in brackets, the episode label and the episode
        // title.
        sharedToQq("qzone", 1, 1, "「都市奇缘」 第1集 都市奇缘 第1集", "都市奇缘的第1集。");
    }

    @Test
    public void postDetailPagesTheRepliesAndRefreshes() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        String token = Application.getInstance().getSession().access_token;
        // A new post on video 5 gives a reply list this test controls; its text goes in
        // URL-encoded because api sends form fields.
        int postId = api(token, "comments/create", "video_id=5&msg=" + enc("第11楼的人请留下")).getAsJsonObject("data").get("id").getAsInt();
        // Eleven replies, one more than the first page shows: 第10楼 must appear and 第11楼 must not.
        for (int i = 1; i <= 11; i++) {
            api(token, "replies/create", "post_id=" + postId + "&msg=" + enc("第" + i + "楼"));
        }
        ActivityController<DetailCommentActivity> screen = start(DetailCommentActivity.class,
                postIntent(comment(postId, "第11楼的人请留下", null, false), 5));
        ListView list = screen.get().findViewById(R.id.lv_detail_inference);
        assertTrue(waitFor(() -> rows(list).contains("第10楼")));
        assertFalse(rows(list).contains("第11楼"));

        // the footer loads the next page; one more finds nothing and says so
        list.setSelection(list.getCount() - 1);
        // Selecting the last row scrolls the footer into the list, so it is polled for rather than
        // looked up at once.
        assertTrue(waitFor(() -> find(list, XFooterView.class) != null));
        View more = find(list, XFooterView.class);
        // The first footer click loads the page holding 第11楼; the second finds nothing left and
        // the footer shows the end text.
        more.performClick();
        assertTrue(waitFor(() -> rows(list).contains("第11楼")));
        more.performClick();
        assertTrue(waitFor(() -> rows(list).contains("没有更多的内容啦")));

        // pulling down reloads the first page in place, the loading balls showing meanwhile
        NewtonCradleLoading loading = screen.get().findViewById(R.id.newton_loading);
        // The list is scrolled back to its top and given time to settle so that the drag below
        // counts as a pull-down.
        list.setSelection(0);
        AppHost.runFor(300);
        long t = SystemClock.uptimeMillis();
        // A synthetic drag over 100 ms from y = 10 down to y = 400, 390 pixels, with all three
        // events sharing downTime t.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // the list lets go 100 ms after the finger and the refresh starts: one task at a time, to
        // see the loading balls before the answer hides them again
        for (int i = 0; i < 200 && loading.getVisibility() != View.VISIBLE; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(waitFor(() -> loading.getVisibility() == View.GONE));
        List<String> rows = rows(list);
        // Exactly one 第1楼 shows that the first page replaced the rows instead of being appended to
        // them, and page two and the end text are gone.
        assertEquals(1, java.util.Collections.frequency(rows, "第1楼"));
        assertFalse(rows.contains("第11楼") || rows.contains("没有更多的内容啦"));
    }

    /**
     * Encodes s as UTF-8 form data for the request bodies; a space, for example, becomes +.
     */
    private static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    private static Intent writing(int serieId, int videoId) {
        // Extras WriteInferenceActivity reads; the draft tests vary only the video id to tell
        // drafts apart.
        return new Intent().putExtra("serie_id", serieId).putExtra("video_id", videoId).putExtra("video_uri", "");
    }

    private static String text(Activity screen, int id) {
        // Returns the current text of the TextView or EditText with that id as a String.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void writeAnInferenceQuotingCluesAndPublishIt() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        Activity writer = start(WriteInferenceActivity.class, writing(1, 1)).get();
        AppHost.runFor(800);
        assertTrue(AppHost.texts(writer.getWindow().getDecorView()).contains("小明"));

        // the title keeps 30 characters, and the counter turns red at 30
        EditText title = writer.findViewById(R.id.et_inference_title);
        // 31 characters are typed; the field keeps the first 30.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
        assertEquals(30, title.getText().length());
        assertEquals("标题最长30字 30/30", text(writer, R.id.tv_inference_title_count));
        // 0xffff2424 is the opaque red the counter takes at the limit.
        assertEquals(0xffff2424, ((TextView) writer.findViewById(R.id.tv_inference_title_count)).getCurrentTextColor());
        title.setText("房东");
        assertEquals("标题最长30字 2/30", text(writer, R.id.tv_inference_title_count));
        ((EditText) writer.findViewById(R.id.et_write_inference)).setText("我认为凶手是房东");

        // quoting: done counts only while a clue is picked; the picked ones come back in list order
        writer.findViewById(R.id.rl_quote_inference).performClick();
        // The quote screen's result is later delivered to the writer with receiveResult under this
        // same intent.
        Intent quoting = started(QuoteInferenceActivity.class);
        Activity quote = start(quoting).get();
        ListView clues = quote.findViewById(R.id.lv_quote_inference);
        ImageView done = quote.findViewById(R.id.iv_quote_success);
        row(clues, "门口闪过的黑影").performClick();
        // The done icon tracks whether any clue is picked: complete after one pick, uncomplete
        // after undoing it, and a click while nothing is picked leaves the screen open.
        assertEquals(R.drawable.write_inference_complete, icon(done));
        row(clues, "门口闪过的黑影").performClick();
        assertEquals(R.drawable.write_inference_uncomplete, icon(done));
        done.performClick();
        assertFalse(quote.isFinishing());
        row(clues, "门口闪过的黑影").performClick();
        // 门口闪过的黑影 is picked first, yet the body below numbers 咖啡杯上的口红印 first.
        row(clues, "咖啡杯上的口红印").performClick();
        done.performClick();
        assertTrue(quote.isFinishing());
        // Result code 2 is the code the writer is handed below.
        assertEquals(2, shadowOf(quote).getResultCode());
        shadowOf(writer).receiveResult(quoting, 2, shadowOf(quote).getResultIntent());
        // Each quoted clue is appended after the typed text as a braced line, numbered from 1,
        // holding its author and clue title and ending in a newline.
        String body = "我认为凶手是房东\n{{1#小明#12#20#咖啡杯上的口红印}}\n{{2#导演阿杰#45#52#门口闪过的黑影}}\n";
        assertEquals(body, text(writer, R.id.et_write_inference));

        writer.findViewById(R.id.iv_inference_success).performClick();
        assertTrue(waitFor(writer::isFinishing));
        JsonObject published = api("account/inferences").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("房东", published.get("title").getAsString());
        // The published body equals the composed text with its final newline trimmed; get(0) is
        // taken as the inference just published.
        assertEquals(body.trim(), published.get("body").getAsString());
        assertEquals(1, published.get("video_id").getAsInt());
    }

    @Test
    public void aDraftComesBackForTheSameAccountAndVideoOnly() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        Activity writer = start(WriteInferenceActivity.class, writing(1, 2)).get();
        ((EditText) writer.findViewById(R.id.et_inference_title)).setText("草稿");
        ((EditText) writer.findViewById(R.id.et_write_inference)).setText("还没想好");
        // Closing with text typed asks whether to save a draft, and 保存 finishes the writer.
        writer.findViewById(R.id.iv_inference_close).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(ask.getWindow().getDecorView()).containsAll(List.of("是否保存草稿？", "不保存", "保存")));
        withText(ask.getWindow().getDecorView(), "保存").performClick();
        assertTrue(writer.isFinishing());

        Activity again = start(WriteInferenceActivity.class, writing(1, 2)).get();
        // Reopening the same series and video restores both fields, while video 1 of the same
        // series opens empty.
        assertEquals("草稿", text(again, R.id.et_inference_title));
        assertEquals("还没想好", text(again, R.id.et_write_inference));
        Activity otherVideo = start(WriteInferenceActivity.class, writing(1, 1)).get();
        assertEquals("", text(otherVideo, R.id.et_write_inference));
        otherVideo.findViewById(R.id.iv_inference_close).performClick();
        // With nothing typed, close finishes the screen without asking.
        assertTrue(otherVideo.isFinishing());

        // "不保存" drops the draft
        again.findViewById(R.id.iv_inference_close).performClick();
        // 不保存 finishes the screen and drops the stored draft, so the next open has an empty title.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不保存").performClick();
        assertTrue(again.isFinishing());
        Activity dropped = start(WriteInferenceActivity.class, writing(1, 2)).get();
        assertEquals("", text(dropped, R.id.et_inference_title));

        // saved again, it is not shown to another account on the same video
        ((EditText) dropped.findViewById(R.id.et_write_inference)).setText("小明的推理");
        dropped.findViewById(R.id.iv_inference_close).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存").performClick();
        // Clearing the account info before signing in as 导演阿杰 switches the session; the name label
        // confirms it, and the body stays empty though 小明 saved a draft for this video.
        Application.getInstance().setAccountInfo(null);
        AppHost.signIn("ajie@example.com", "secret2");
        Activity ajie = start(WriteInferenceActivity.class, writing(1, 2)).get();
        assertEquals("导演阿杰", text(ajie, R.id.tv_inference_name));
        assertEquals("", text(ajie, R.id.et_write_inference));
    }

    @Test
    public void aClueSuppliedWhileQuotingIsSentAndThenListed() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        Activity writer = start(WriteInferenceActivity.class, writing(3, 6)).get();
        AppHost.runFor(800);
        writer.findViewById(R.id.rl_quote_inference).performClick();
        ActivityController<Activity> quote = start(started(QuoteInferenceActivity.class));
        // Series 3, video 6 starts with no clues, so the list is hidden.
        assertEquals(View.GONE, quote.get().findViewById(R.id.lv_quote_inference).getVisibility());

        // "提供线索" opens the clue screen on this video: it plays, and sends the marked stretch
        quote.get().findViewById(R.id.rl_supply_inference).performClick();
        // The quote screen is paused and stopped by hand, as if covered by the clue screen, and is
        // resumed later.
        quote.pause().stop();
        Activity clueScreen = start(started(MediaPlayer4ClueProvideActivity.class)).get();
        VideoView video = clueScreen.findViewById(R.id.video_view);
        assertTrue(waitFor(video::isPlaying));
        assertEquals("「侦探事务所」 第2集 侦探事务所 第2集", text(clueScreen, R.id.tv_media_title));
        clueScreen.findViewById(R.id.btn_provide_clue_commit).performClick();
        // Committing before both marks are set only shows a toast and keeps the screen open.
        assertEquals("请先标记线索的开始和结束", ShadowToast.getTextOfLatestToast());
        clueScreen.findViewById(R.id.btn_provide_clue_start).performClick();
        // About 2.2 seconds pass between the start and end marks, which the stored clue must
        // reflect as a span of at least 2.
        AppHost.runFor(2200);
        ((EditText) clueScreen.findViewById(R.id.et_provide_clue_title)).setText("抽屉里的钥匙");
        clueScreen.findViewById(R.id.btn_provide_clue_end).performClick();
        clueScreen.findViewById(R.id.btn_provide_clue_commit).performClick();
        assertTrue(waitFor(clueScreen::isFinishing));
        JsonObject clue = api("clues?video_id=6").getAsJsonObject("data").getAsJsonArray("clue_list").get(0).getAsJsonObject();
        assertEquals("抽屉里的钥匙", clue.get("title").getAsString());
        // Only a lower bound is checked, as the exact marks depend on the playback position.
        assertTrue(clue.get("end_time").getAsInt() - clue.get("start_time").getAsInt() >= 2);

        // back on the quote screen, which was opened with no clues, the new one is listed to pick
        quote.restart().start().resume();
        ListView clues = quote.get().findViewById(R.id.lv_quote_inference);
        assertTrue(waitFor(() -> clues.getVisibility() == View.VISIBLE && rows(clues).contains("抽屉里的钥匙")));
        row(clues, "抽屉里的钥匙").performClick();
        quote.get().findViewById(R.id.iv_quote_success).performClick();
        // quote_result carries the braced quote text, which must end with the picked clue's title.
        assertTrue(shadowOf(quote.get()).getResultIntent().getStringExtra("quote_result").contains("#抽屉里的钥匙}}"));
    }

    @Test
    public void rewardPaidShowsTheOrderAndSharesItAsAComment() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        // The reward count is read first so the end can show that sharing the order changed
        // nothing.
        int rewards = api("videos/show?id=2").getAsJsonObject("data").get("reward_count").getAsInt();
        // The extras stand for a finished payment; traNo has 25 characters and is expected to show
        // as its first 20 plus an ellipsis.
        Intent paid = new Intent().putExtra("price", "8.00").putExtra("serieName", "都市奇缘").putExtra("payPost", "")
                .putExtra("serie_id", 1).putExtra("video_id", 2).putExtra("subject", "打赏《都市奇缘》剧组")
                .putExtra("traTime", "2026-12-16 10:00:00").putExtra("traNo", "2026121610000012345678901");
        Activity screen = start(PaySuccessActivity.class, paid).get();
        // The exact texts under the content view, in order.
        assertEquals(List.of("打赏成功", "8.00", "打赏《都市奇缘》剧组", "2026-12-16 10:00:00", "20261216100000123456...", "分享到评论", "完成"),
                AppHost.texts(screen.findViewById(android.R.id.content)));
        screen.findViewById(R.id.btn_success).performClick();
        assertTrue(screen.isFinishing());
        // Result code 2 is set as the screen finishes.
        assertEquals(2, shadowOf(screen).getResultCode());
        // With the share row left on, 完成 posts a comment with the amount inside @{...}; the post
        // reaches the server later, so it is polled.
        assertTrue(waitFor(() -> videoPosts(2).contains("我已为《都市奇缘》剧组打赏@{8.00}元")));
        // a comment, nothing paid: the rewards stay as they were
        assertEquals(rewards, api("videos/show?id=2").getAsJsonObject("data").get("reward_count").getAsInt());

        // the share row turned off: no comment
        Activity quiet = start(PaySuccessActivity.class, paid.putExtra("price", "9.00")).get();
        // One click turns the share row off, which its first child's icon shows.
        quiet.findViewById(R.id.ll_success_share).performClick();
        assertEquals(R.drawable.reward_share_unselect, icon((ImageView) ((android.view.ViewGroup) quiet.findViewById(R.id.ll_success_share)).getChildAt(0)));
        quiet.findViewById(R.id.btn_success).performClick();
        // runFor gives any post time to arrive before checking that none carries @{9.00}.
        AppHost.runFor(800);
        assertFalse(videoPosts(2).contains("@{9.00}"));

        // signed out there is no share row
        Application.getInstance().setAccountInfo(null);
        Activity signedOut = start(PaySuccessActivity.class, paid).get();
        assertEquals(View.GONE, signedOut.findViewById(R.id.ll_success_share).getVisibility());
    }

    /** The bodies of the video's posts, as the server lists them. */
    private static String videoPosts(int videoId) throws Exception {
        // Reads the posts endpoint over HTTP at the address in the elementary.server.http system
        // property and returns the raw response body as UTF-8 text; callers only search it for
        // substrings.
        java.net.URL url = new java.net.URL("http://" + System.getProperty("elementary.server.http") + "/v1/videos/" + videoId + "/posts");
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
