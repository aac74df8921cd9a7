/*
 * Drives the tab screen reached after sign-in: tab buttons and page switches, the home lists with
 * paging and pull refresh, likes and follows kept in step with the server, the home banner dialog,
 * and the back button in full-screen video. Each test reaches the tabs through openTabs, which
 * starts the backend, sets Wi-Fi, launches the app and signs in on the login screen. Helpers
 * create fresh accounts and read what the server stores through direct AppHost.server calls.
 * Results are checked on views, on the session in the Application singleton, on EventBus events
 * and local broadcasts, and on the server's answers. The local waitFor runs the app in 100 ms
 * steps and fails the test if the condition still does not hold.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.LoginActivity;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.activity.NewTabMainActivity;
import com.lorvotor.elementary.event.ViewPagerSwitchEvent;
import com.lorvotor.elementary.modelAdapter.JsonTabConfigure;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A fixed 360 by 640 dp screen at xhdpi, 2 px per dp, is 720 by 1280 px, so drags such as x 600 to
 * 50 or y 900 to 100 stay inside the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabsTest {

    /** Starts the app from the launcher, signs in on the screen it reaches and follows to the tabs. */
    private static Activity openTabs(String login, String password) throws Exception {
        Backend.start();
        AppHost.useWifi();
        // The launcher's path must end on LoginActivity here, which the cast-free field lookups
        // below depend on.
        Activity screen = AppHost.follow(AppHost.launcher(), 3000);
        assertTrue(screen instanceof LoginActivity);
        ((TextView) screen.findViewById(R.id.activity_login_account)).setText(login);
        ((TextView) screen.findViewById(R.id.activity_login_password)).setText(password);
        screen.findViewById(R.id.activity_login_submit).performClick();
        // The test follows on only once the session exists in the Application singleton, so the
        // screen returned next comes after the sign-in.
        waitFor(() -> Application.getInstance().getSession() != null);
        Activity tabs = AppHost.follow(screen, 2500);
        assertTrue(tabs instanceof NewTabMainActivity);
        return tabs;
    }

    /** Runs the app until the condition holds (at most ten seconds). */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 100 steps of 100 ms, which is 10 s of app time. The assert evaluates the
        // condition once more, so a condition that becomes true on the last step still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHost.runFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A finger drag on the view from one point to another, as the touch screen reports it. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // All events share the DOWN time t. The ten MOVE events come 20 ms apart, and UP comes at
        // t + 220, 20 ms after the last move.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move goes a further tenth of the way. For x 600 to 50, step i lands at 600 - 55
            // i, so step 1 is at 545 and step 10 is at 50.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static String enc(String s) throws Exception {
        // Form values are URL-encoded as UTF-8, so the @ in an address becomes %40 and a non-ASCII
        // name becomes percent-encoded bytes.
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /** A new account on the server (no likes, no follows); returns its e-mail, password "secret9". */
    private static String newAccount() throws Exception {
        Backend.start();
        // System.nanoTime in the address gives each call an address unlike earlier ones in the
        // run, so the POST makes a new account. Its answer is not read; later sign-ins are the
        // only proof the account exists.
        String email = "tabs" + System.nanoTime() + "@example.com";
        AppHost.server("POST", "/v1/accounts", "account[email]=" + enc(email) + "&account[name]=" + enc("新人")
                + "&account[password]=secret9");
        return email;
    }

    /** What the server stores for the account: its personal ids, as a fresh sign-in returns them. */
    private static com.google.gson.JsonObject personalIds(String email) throws Exception {
        // Signs in with the fixed password secret9, so this works only for accounts made with that
        // password, such as those from newAccount.
        String body = AppHost.server("POST", "/v1/sessions", "account[login]=" + enc(email) + "&account[password]=secret9");
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("personal_ids");
    }

    private static String tokenOf(String email) throws Exception {
        // Signs in the same way as personalIds and returns access_token from the answer. The
        // follow requests pass this token as a query parameter.
        String body = AppHost.server("POST", "/v1/sessions", "account[login]=" + enc(email) + "&account[password]=secret9");
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("access_token").getAsString();
    }

    /** Records the page switches posted on the app's event bus. */
    public static class SwitchRecorder {
        final List<String> seen = new ArrayList<>();

        /**
         * EventBus of this de.greenrobot package delivers events to public methods named onEvent
         * whose parameter has the event's type.
         */
        public void onEvent(ViewPagerSwitchEvent e) {
            // Each tag is cut after its last dot, so a.b.NewTabMainActivity becomes
            // NewTabMainActivity. A tag with no dot stays whole, because lastIndexOf gives -1 and
            // substring then starts at 0.
            seen.add(e.ParentTag.substring(e.ParentTag.lastIndexOf('.') + 1) + ">"
                    + e.CurrentChildTag.substring(e.CurrentChildTag.lastIndexOf('.') + 1));
        }
    }

    /**
     * The pager opens on page 1, and the four tab buttons switch it to pages 0, 3, 2 and 1 while
     * the switch events are recorded. A swipe must not move the pager, and the discovery page must
     * push and pop a category page. The first back press only warns; the second sends the home
     * intent and finishes the activity.
     */
    @Test
    public void tabButtonsSwitchPagesAndBackTwiceLeaves() throws Exception {
        Activity tabs = openTabs("xiaoming@example.com", "secret1");
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.activity_new_tab_main_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.findViewById(R.id.fragment_new_kuaikan_viewpager).isShown());

        SwitchRecorder recorder = new SwitchRecorder();
        // Registered only after the tabs are open, so the clicks below cause the recorded
        // switches. Unregistering in finally keeps the recorder off the shared default bus for
        // later tests.
        EventBus.getDefault().register(recorder);
        try {
            tabs.findViewById(R.id.activity_new_tab_main_biao_1).performClick();
            AppHost.runFor(300);
            assertEquals(0, pager.getCurrentItem());
            assertTrue(tabs.findViewById(R.id.activity_new_tab_main_biao_img_1).isSelected());
            assertFalse(tabs.findViewById(R.id.activity_new_tab_main_biao_img_2).isSelected());
            // containsAll ignores order and extra entries; on failure the message shows the whole
            // recorded list.
            assertTrue(recorder.seen.toString(), recorder.seen.containsAll(List.of("NewTabMainActivity>FollowListFragment", "NewKuaiKanFragment>Null")));

            // the pages do not follow a swipe
            drag(pager, 600, 400, 50, 400);
            AppHost.runFor(300);
            assertEquals(0, pager.getCurrentItem());

            // Cleared so that the exact-sequence check below covers only the clicks from here on.
            recorder.seen.clear();
            tabs.findViewById(R.id.activity_new_tab_main_biao_4).performClick();
            AppHost.runFor(300);
            assertEquals(3, pager.getCurrentItem());
            tabs.findViewById(R.id.activity_new_tab_main_biao_3).performClick();
            AppHost.runFor(300);
            assertEquals(2, pager.getCurrentItem());
            // the discovery tab's container stacks a category page and pops it with its back button
            tabs.findViewById(R.id.fragment_discovery_shenjuyuan).performClick();
            // The category page's back button is present only while that page is pushed, so its
            // appearance marks the push and its disappearance after the click marks the pop.
            waitFor(() -> tabs.findViewById(R.id.fragment_catagory_left) != null);
            tabs.findViewById(R.id.fragment_catagory_left).performClick();
            waitFor(() -> tabs.findViewById(R.id.fragment_catagory_left) == null);
            assertTrue(tabs.findViewById(R.id.fragment_discovery_shenjuyuan) != null);
            tabs.findViewById(R.id.activity_new_tab_main_biao_2).performClick();
            AppHost.runFor(300);
            assertEquals(1, pager.getCurrentItem());
            // back on its tab, the home page names its current list again
            assertEquals(List.of("NewTabMainActivity>AccountFragment", "NewTabMainActivity>DiscoverFragment",
                    "NewTabMainActivity>NewKuaiKanFragment"),
                    recorder.seen.stream().filter(t -> t.startsWith("NewTabMainActivity>")).collect(java.util.stream.Collectors.toList()));
            assertTrue(recorder.seen.contains("NewKuaiKanFragment>FirstVListFragment"));
        } finally {
            EventBus.getDefault().unregister(recorder);
        }

        // The first back press must only show the toast checked below and keep the activity open.
        // The second must start an intent with CATEGORY_HOME and finish the activity.
        tabs.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        // The home intent is read from the application's shadow, where started activities are
        // recorded.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(tabs.isFinishing());
    }

    /**
     * Checks the stored tab configuration: three tabs, the first at /v1/tabs/first. On the first
     * list, page 1 shows 6 rows, scrolling to the end adds the older page to reach 9, the end
     * loads nothing more, and a pull at the top reloads page 1's 6 rows. The other two lists must
     * have rows, and a tap on a video row must open the feed screen for series 1.
     */
    @Test
    public void homeListsLoadPageRefreshAndOpenTheVideoScreen() throws Exception {
        Activity tabs = openTabs("xiaoming@example.com", "secret1");
        JsonTabConfigure config = JsonTabConfigure.getTabConfigureFromDB();
        assertEquals(3, config.mTabConfigureList.size());
        assertTrue(config.mTabConfigureList.get(0).page_detail.endsWith("/v1/tabs/first"));

        waitFor(() -> tabs.findViewById(R.id.fragment_first_tab_list) != null);
        ListView first = (ListView) tabs.findViewById(R.id.fragment_first_tab_list);
        waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() > 0);
        // page 1: two days (a section row and its videos each)
        assertEquals(6, first.getAdapter().getCount());
        List<String> shown = AppHost.texts(first);
        assertTrue(shown.toString(), shown.containsAll(List.of("都市奇缘", "都市奇缘 第1集", "02:00")));
        // Child 1 is read as a video row: its follow count must be digits only, and its cover
        // image must get a drawable.
        View video = first.getChildAt(1);
        assertTrue(((TextView) video.findViewById(R.id.adapter_video_recommend_list_follow_count)).getText().toString().matches("\\d+"));
        waitFor(() -> ((android.widget.ImageView) video.findViewById(R.id.adapter_video_recommend_list_cover)).getDrawable() != null);
        // scrolled to its end, the list loads the older page the link header names
        for (int i = 0; i < 8 && first.getAdapter().getCount() == 6; i++) {
            drag(first, 300, 900, 300, 100);
            AppHost.runFor(300);
        }
        waitFor(() -> first.getAdapter().getCount() == 9);
        // the last page names no older one: at the end nothing more loads
        for (int i = 0; i < 6; i++) {
            drag(first, 300, 900, 300, 100);
            AppHost.runFor(300);
        }
        assertEquals(8, first.getLastVisiblePosition());
        assertEquals(9, first.getAdapter().getCount());
        // back up to the top and pulled down further, the list loads page 1 again
        for (int i = 0; i < 10 && first.getAdapter().getCount() == 9; i++) {
            drag(first, 300, 100, 300, 900);
            AppHost.runFor(300);
        }
        waitFor(() -> first.getAdapter().getCount() == 6);

        // Found without opening their tabs; the second must have a row and the third more than
        // one.
        ListView second = (ListView) tabs.findViewById(R.id.fragment_second_tab_list);
        ListView third = (ListView) tabs.findViewById(R.id.fragment_third_tab_list);
        assertTrue(second.getAdapter().getCount() > 0);
        assertTrue(third.getAdapter().getCount() > 1);

        // Area b of the first video row must start NewFeedFlowActivity with the series id 1 in the
        // BUNDLE_WITH_SERIE_ID_ONLY bundle. peekNextStartedActivity does not remove the intent
        // from the queue, unlike getNextStartedActivity.
        first.getChildAt(1).findViewById(R.id.adapter_video_recommend_list_area_b).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(NewFeedFlowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getBundleExtra("BUNDLE_WITH_SERIE_ID_ONLY").getInt("KEY_4_SERIE_ID"));
        Activity feed = AppHost.follow(tabs, 3000);
        assertTrue(feed instanceof NewFeedFlowActivity);
        assertTrue(AppHost.texts(feed.getWindow().getDecorView()).containsAll(List.of("都市奇缘", "都市奇缘 第1集")));
    }

    /**
     * Taps the like button of a row: the like reaches the server, the count goes up by one and the
     * session likes the video; a second tap unlikes, a third likes again, the count following each.
     */
    private static void likeUnlikeLike(ListView list, int row, int buttonId, int countId, String email) throws Exception {
        View rowView = list.getChildAt(row);
        View button = rowView.findViewById(buttonId);
        TextView count = (TextView) rowView.findViewById(countId);
        // The row's tag is its adapter's view holder, which videoIdOf maps to the video's id.
        int videoId = videoIdOf(rowView.getTag());
        // The count text is parsed as a plain integer, so it must be digits only.
        int before = Integer.parseInt(count.getText().toString());
        // The session must not like the video yet, which holds for a fresh account made by
        // newAccount.
        assertFalse(Application.getInstance().getSession().isILikeThisVideo(videoId));

        button.performClick();
        // The button must be disabled right after the click and enabled again once the like has
        // been handled.
        assertFalse(button.isEnabled());
        waitFor(() -> button.isEnabled());
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        assertTrue(button.isActivated());
        assertTrue(Application.getInstance().getSession().isILikeThisVideo(videoId));
        // The server's record, read through a fresh sign-in, must list the id as a quoted string
        // inside like_videos. Quoting keeps id 1 from matching "12".
        assertTrue(personalIds(email).get("like_videos").toString().contains("\"" + videoId + "\""));

        button.performClick();
        // The second click flips the activated state at once. The session and the count are
        // checked only after the button is enabled again.
        assertFalse(button.isActivated());
        waitFor(() -> button.isEnabled());
        assertFalse(Application.getInstance().getSession().isILikeThisVideo(videoId));
        assertEquals(String.valueOf(before), count.getText().toString());
        assertFalse(personalIds(email).get("like_videos").toString().contains("\"" + videoId + "\""));

        button.performClick();
        // For the third click the wait is on the session instead of the button; the button must
        // then be both enabled and activated.
        waitFor(() -> Application.getInstance().getSession().isILikeThisVideo(videoId));
        assertTrue(button.isEnabled() && button.isActivated());
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        assertTrue(personalIds(email).get("like_videos").toString().contains("\"" + videoId + "\""));
    }

    /**
     * Maps each list's view holder to its video id: the recommend holder through
     * item.mXKJsonOddVideo, the rank holder through video. Any other tag is cast to the third
     * list's holder.
     */
    private static int videoIdOf(Object holder) {
        if (holder instanceof com.lorvotor.elementary.adapter.recommend.VideoRecommendAdapter.VideoHolder) {
            return ((com.lorvotor.elementary.adapter.recommend.VideoRecommendAdapter.VideoHolder) holder).item.mXKJsonOddVideo.id;
        }
        if (holder instanceof com.lorvotor.elementary.adapter.recommend.VideoRankAdapter.ViewHolder) {
            return ((com.lorvotor.elementary.adapter.recommend.VideoRankAdapter.ViewHolder) holder).video.id;
        }
        return ((com.lorvotor.elementary.adapter.recommend.ThirdVListAdapter.VideoViewHolder) holder).video.id;
    }

    /**
     * A fresh account, with no likes, likes, unlikes and likes again one video in each of the
     * three lists. It then unlikes all three, so the session and the server both have an empty
     * like list, and a rebind of the third list shows the plain heart icon.
     */
    @Test
    public void likeAndUnlikeFromTheThreeLists() throws Exception {
        String email = newAccount();
        Activity tabs = openTabs(email, "secret9");
        // the tab pages come with the tab configuration
        waitFor(() -> tabs.findViewById(R.id.fragment_first_tab_list) != null && tabs.findViewById(R.id.fragment_second_tab_list) != null
                && tabs.findViewById(R.id.fragment_third_tab_list) != null);
        ListView first = (ListView) tabs.findViewById(R.id.fragment_first_tab_list);
        ListView second = (ListView) tabs.findViewById(R.id.fragment_second_tab_list);
        ListView third = (ListView) tabs.findViewById(R.id.fragment_third_tab_list);
        // Waits until rows are laid out; the rows used below are child 1 of each list.
        waitFor(() -> first.getChildCount() > 1 && second.getChildCount() > 0 && third.getChildCount() > 1);
        likeUnlikeLike(first, 1, R.id.adapter_video_recommend_list_follow_btn, R.id.adapter_video_recommend_list_follow_count, email);
        // the like stays in the session: bound again by a pull, the row still shows it
        drag(first, 300, 50, 300, 600);
        AppHost.runFor(1000);
        assertTrue(first.getChildAt(1).findViewById(R.id.adapter_video_recommend_list_follow_btn).isActivated());
        // The first home tab text shows the second list and the second tab text the third, as the
        // clicks before each likeUnlikeLike show.
        tabs.findViewById(R.id.fragment_new_kuaikan_txt_1).performClick();
        likeUnlikeLike(second, 1, R.id.adapter_video_rank_list_follow_btn, R.id.adapter_video_rank_list_follow_count, email);
        tabs.findViewById(R.id.fragment_new_kuaikan_txt_2).performClick();
        likeUnlikeLike(third, 1, R.id.adapter_video_specified_serie_list_follow_btn, R.id.adapter_video_specified_serie_list_follow_count, email);

        // unliked again, so the counts other screens show are as seeded
        for (View button : new View[]{first.getChildAt(1).findViewById(R.id.adapter_video_recommend_list_follow_btn),
                second.getChildAt(1).findViewById(R.id.adapter_video_rank_list_follow_btn),
                third.getChildAt(1).findViewById(R.id.adapter_video_specified_serie_list_follow_btn)}) {
            button.performClick();
            waitFor(() -> !button.isActivated() && button.isEnabled());
        }
        // The session keeps like_videos as a comma-separated string, such as "12,1", so an empty
        // string means no likes are left.
        waitFor(() -> Application.getInstance().getSession().personal_ids.like_videos.isEmpty());
        // The server's like_videos JSON array prints as [] when it is empty.
        assertEquals("[]", personalIds(email).get("like_videos").toString());
        // bound again (as a scroll binds a row), the third list's unliked row shows the plain heart
        ((android.widget.BaseAdapter) third.getAdapter()).notifyDataSetChanged();
        AppHost.runFor(300);
        // getCreatedFromResId gives the resource the ImageView's drawable was made from, which
        // must be the plain like icon.
        assertEquals(R.drawable.serice_icon_like_normal, shadowOf(((android.widget.ImageView) third.getChildAt(1)
                .findViewById(R.id.adapter_video_specified_serie_list_follow_btn)).getDrawable()).getCreatedFromResId());
    }

    /**
     * NATIVE graphics mode gives real text measurement and layout, which the line-count, height
     * and position checks below depend on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void homeBannerShowsOpensItsPageAndCloses() throws Exception {
        // The banner bar must become visible with an image. Tapping the image must show
        // HomeBannerDialogFragment, whose buttons sit below its close button and whose web view
        // loads the banner page for serie_id=1. Close removes the fragment, and the bar's own
        // close hides the bar.
        Activity tabs = openTabs("xiaoming@example.com", "secret1");
        View bar = tabs.findViewById(R.id.fragment_new_kuaikan_bar);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertTrue(((android.widget.ImageView) tabs.findViewById(R.id.fragment_new_kuaikan_banner)).getDrawable() != null);

        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) tabs).getSupportFragmentManager();
        tabs.findViewById(R.id.fragment_new_kuaikan_banner).performClick();
        waitFor(() -> fragments.findFragmentByTag("HomeBannerDialogFragment") != null);
        android.support.v4.app.DialogFragment page = (android.support.v4.app.DialogFragment) fragments.findFragmentByTag("HomeBannerDialogFragment");
        assertTrue(page instanceof com.lorvotor.elementary.fragment.HomeBannerDialogFragment);
        assertTrue(page.getDialog().isShowing());
        // the page has a height; the buttons, side by side, keep their text on one line and clear of the close
        AppHost.runFor(300);
        View close = page.getDialog().findViewById(R.id.dialogfragment_hdbanner_serie_close);
        assertTrue(page.getDialog().findViewById(R.id.dialogfragment_hdbanner_serie_webview).getMeasuredHeight() > 0);
        // getLocationInWindow fills the array with x at index 0 and y at index 1.
        int[] closeAt = new int[2], buttonAt = new int[2];
        close.getLocationInWindow(closeAt);
        for (int id : new int[]{R.id.dialogfragment_hdbanner_serie_btn_left, R.id.dialogfragment_hdbanner_serie_btn_right}) {
            android.view.ViewGroup button = (android.view.ViewGroup) page.getDialog().findViewById(id);
            assertEquals(1, ((TextView) button.getChildAt(0)).getLineCount());
            button.getLocationInWindow(buttonAt);
            // A button's top must be at or below the close button's bottom. For example, with
            // close at y 40 and height 48, a button must start at y 88 or lower.
            assertTrue(buttonAt[1] >= closeAt[1] + close.getHeight());
        }
        android.webkit.WebView web = (android.webkit.WebView) page.getDialog().findViewById(R.id.dialogfragment_hdbanner_serie_webview);
        assertEquals("http://" + System.getProperty("elementary.server.http") + "/banner.html?serie_id=1",
                shadowOf(web).getLastLoadedUrl());

        page.getDialog().findViewById(R.id.dialogfragment_hdbanner_serie_close).performClick();
        waitFor(() -> fragments.findFragmentByTag("HomeBannerDialogFragment") == null);

        tabs.findViewById(R.id.fragment_new_kuaikan_banner_close).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * A fresh account follows series 1 and 3 on the server before signing in, and the follow list
     * must show both with two stored Follow rows. A third follow made on the server appears after
     * a pull without duplicating stored rows. Unfollowing series 3 on its feed page removes it
     * from the server and, after a pull, from the list. Without a network a pull only shows the
     * no-network toast.
     */
    @Test
    public void followedSeriesListRefreshesAndDropsAnUnfollowedSeries() throws Exception {
        String email = newAccount();
        String token = tokenOf(email);
        try {
            // Follow requests carry everything in the query, including the token, and send no
            // body.
            AppHost.server("POST", "/v1/follows?follow[followable_type]=Serie&follow[followable_id]=1&token=" + token, null);
            AppHost.server("POST", "/v1/follows?follow[followable_type]=Serie&follow[followable_id]=3&token=" + token, null);
            Activity tabs = openTabs(email, "secret9");
            tabs.findViewById(R.id.activity_new_tab_main_biao_1).performClick();
            ListView list = (ListView) tabs.findViewById(R.id.activity_main_content_list);
            // each row: the series, its update note and its two newest videos
            waitFor(() -> AppHost.texts(list).stream().map(String::trim).collect(java.util.stream.Collectors.toList())
                    .containsAll(List.of("都市奇缘", "侦探事务所", "更新至第2集", "都市奇缘 第1集", "侦探事务所 第2集")));
            assertEquals(2, list.getAdapter().getCount());
            // One stored Follow row per followed series.
            assertEquals(2, new com.activeandroid.query.Select().from(com.lorvotor.elementary.model.Follow.class).execute().size());
            assertTrue(Application.getInstance().getSession().isIFollowThisSerie(3));

            // followed elsewhere: a pull brings it in
            AppHost.server("POST", "/v1/follows?follow[followable_type]=Serie&follow[followable_id]=2&token=" + token, null);
            drag(list, 300, 50, 300, 600);
            waitFor(() -> list.getAdapter().getCount() == 3);
            // stored once each: a refresh updates the rows it already has
            assertEquals(3, new com.activeandroid.query.Select().from(com.lorvotor.elementary.model.Follow.class).execute().size());

            // unfollowed on the series' page, opened from its row: gone from the server and, after a pull, from the list
            int row = -1;
            // Picks the last child whose texts include that series' title; every child is checked.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.texts(list.getChildAt(i)).contains("侦探事务所")) {
                    row = i;
                }
            }
            list.getChildAt(row).findViewById(R.id.adapter_followlist_head_anchor).performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // Unlike the home list's id-only bundle, this row passes the whole Serie as a
            // parcelable under KEY_4_SERIE, with id 3.
            assertEquals(3, ((com.lorvotor.elementary.model.Serie) open.getBundleExtra("BUNDLE_WITH_SERIE_ONLY").getParcelable("KEY_4_SERIE")).id);
            Activity feed = AppHost.follow(tabs, 3000);
            assertTrue(feed instanceof NewFeedFlowActivity);
            TextView followText = (TextView) feed.findViewById(R.id.fragment_new_detail_content_follow_anchor)
                    .findViewById(R.id.fragment_new_detail_content_follow_txt);
            assertEquals("已追", followText.getText().toString());
            feed.findViewById(R.id.fragment_new_detail_content_follow_anchor).performClick();
            waitFor(() -> !Application.getInstance().getSession().isIFollowThisSerie(3));
            assertFalse(personalIds(email).get("follow_series").toString().contains("\"3\""));
            // Back must finish the feed screen, so the next pull happens on the tabs' list.
            feed.onBackPressed();
            assertTrue(feed.isFinishing());

            drag(list, 300, 50, 300, 600);
            waitFor(() -> list.getAdapter().getCount() == 2 && !AppHost.texts(list).contains("侦探事务所"));

            // without a network a pull only says so, and the list stays
            shadowOf((android.net.ConnectivityManager) tabs.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // (a pull while the last refresh still ends is not taken: the user pulls again)
            waitFor(() -> {
                // Each attempt drags again until the no-network toast has been shown, up to 100
                // times, so a pull that is not taken is simply repeated.
                drag(list, 300, 50, 300, 600);
                return ShadowToast.showedToast(tabs.getString(R.string.no_available_network));
            });
            // The rows from the last refresh stay: still 2.
            assertEquals(2, list.getAdapter().getCount());
        } finally {
            // the series' follow counts as seeded for the screens tested after this one
            for (int id = 1; id <= 3; id++) {
                // Sends DELETE for ids 1, 2 and 3 whatever the test reached, and the answers are
                // not checked.
                AppHost.server("DELETE", "/v1/follows?follow[followable_id]=" + id + "&token=" + token, null);
            }
        }
    }

    /**
     * The link header of /v1/tabs/first names page 2 as prev, the older page, and page 1 as next,
     * the newest, with per_page 2. Page 2's header has no prev. A missing header makes
     * parsePagelizeUrls throw. The rest checks a fresh Session's comma-separated like and follow
     * lists.
     */
    @Test
    public void pagingLinkAndLikeFollowStateRules() throws Exception {
        Backend.start();
        // the server's link header: an older page (prev) and the newest (next); the last page names only the newest
        java.net.HttpURLConnection page1 = (java.net.HttpURLConnection) new java.net.URL(
                "http://" + System.getProperty("elementary.server.http") + "/v1/tabs/first").openConnection();
        // The header is named "Link" here and "link" for page 2, while "link" is passed as the
        // name to find each time. Both must parse, so the lookup cannot depend on case.
        org.apache.http.Header[] headers = {new org.apache.http.message.BasicHeader("Link", page1.getHeaderField("link"))};
        com.lorvotor.elementary.modelAdapter.kuaikan.PagelizeUrls urls = com.lorvotor.elementary.utils.net.HeaderParser.parsePagelizeUrls(headers, "link");
        assertTrue(urls.preUrl, urls.preUrl.endsWith("/v1/tabs/first?page=2&per_page=2"));
        assertTrue(urls.nextUrl, urls.nextUrl.endsWith("/v1/tabs/first?page=1&per_page=2"));
        java.net.HttpURLConnection page2 = (java.net.HttpURLConnection) new java.net.URL(
                urls.preUrl.replace("https://" + System.getProperty("elementary.server"), "http://" + System.getProperty("elementary.server.http"))).openConnection();
        urls = com.lorvotor.elementary.utils.net.HeaderParser.parsePagelizeUrls(
                new org.apache.http.Header[]{new org.apache.http.message.BasicHeader("link", page2.getHeaderField("link"))}, "link");
        assertEquals(null, urls.preUrl);
        assertTrue(urls.nextUrl.endsWith("page=1&per_page=2"));
        try {
            com.lorvotor.elementary.utils.net.HeaderParser.parsePagelizeUrls(new org.apache.http.Header[0], "link");
            org.junit.Assert.fail("a list answer without a link header is refused");
        } catch (RuntimeException expected) {
            // the lists keep the pages they have
        }

        // like and follow lists of the session: whole ids only, each once
        com.lorvotor.elementary.model.Session session = new com.lorvotor.elementary.model.Session();
        // Each id is kept once, in the order of its first like, so 12, 1, 1 gives "12,1", and
        // removing 1 leaves "12" with no stray comma. Following 13 and 3 and then dropping 13 must
        // leave "3", so removing 13 does not touch the 3.
        assertFalse(session.isILikeThisVideo(1));
        session.likeThisVideo(12);
        session.likeThisVideo(1);
        session.likeThisVideo(1);
        assertEquals("12,1", session.personal_ids.like_videos);
        assertTrue(session.isILikeThisVideo(1));
        assertFalse(session.isILikeThisVideo(2));
        session.dislikeThisVideo(1);
        assertEquals("12", session.personal_ids.like_videos);
        assertTrue(session.isILikeThisVideo(12));
        session.dislikeThisVideo(12);
        assertFalse(session.isILikeThisVideo(12));
        session.followThisSerie(13);
        session.followThisSerie(3);
        session.disFollowThisSerie(13);
        assertEquals("3", session.personal_ids.follow_series);
        assertTrue(session.isIFollowThisSerie(3));
        assertFalse(session.isIFollowThisSerie(13));
    }

    /** Plays a row's video by tapping it, turns the screen to landscape (full screen) and taps the row's back button. */
    private static void backFromFullScreen(Activity tabs, ListView list, int row, int videoAreaId, int topLeftId) throws Exception {
        View rowView = list.getChildAt(row);
        Object holder = rowView.getTag();
        // Both the rank-list holder and the third list's holder keep the row's player container as
        // playerParent.
        ViewGroup player = holder instanceof com.lorvotor.elementary.adapter.recommend.VideoRankAdapter.ViewHolder
                ? ((com.lorvotor.elementary.adapter.recommend.VideoRankAdapter.ViewHolder) holder).playerParent
                : ((com.lorvotor.elementary.adapter.recommend.ThirdVListAdapter.VideoViewHolder) holder).playerParent;
        View back = rowView.findViewById(topLeftId);
        rowView.findViewById(videoAreaId).performClick();
        // Playback counts as started once the container holds a TextureVideoView in a playback
        // state.
        waitFor(() -> player.getChildCount() > 0
                && ((com.lorvotor.elementary.media.video.TextureVideoView) player.getChildAt(0)).isInPlaybackState());
        // setQualifiers changes the configuration, and onConfigurationChanged is called by hand to
        // hand the turn to the activity. The row's back button must still be attached in
        // landscape.
        RuntimeEnvironment.setQualifiers("+land");
        tabs.onConfigurationChanged(tabs.getResources().getConfiguration());
        AppHost.runFor(300);
        assertTrue(back.isAttachedToWindow());
        back.performClick();
        AppHost.runFor(300);
        // Turning back to portrait leaves the tab screen ready for the next list's run.
        RuntimeEnvironment.setQualifiers("+port");
        tabs.onConfigurationChanged(tabs.getResources().getConfiguration());
        AppHost.runFor(300);
    }

    /**
     * A local receiver records the FULLSCREEN_INTENT extra of each full-screen broadcast, or -1
     * when it is absent. Back from full screen in the second list must send one 0 and leave
     * portrait requested; the third list must then send another 0.
     */
    @Test
    public void backInFullScreenListsReachesTheirFragments() throws Exception {
        Activity tabs = openTabs("xiaoming@example.com", "secret1");
        List<Integer> sent = new ArrayList<>();
        android.support.v4.content.LocalBroadcastManager.getInstance(tabs).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                sent.add(intent.getIntExtra("FULLSCREEN_INTENT", -1));
            }
        }, new android.content.IntentFilter("com.lorvotor.elementary.activity.NewTabMainActivityFULLORNOT"));

        tabs.findViewById(R.id.fragment_new_kuaikan_txt_1).performClick();
        ListView second = (ListView) tabs.findViewById(R.id.fragment_second_tab_list);
        waitFor(() -> second.getChildCount() > 0);
        backFromFullScreen(tabs, second, 0, R.id.adapter_video_rank_list_area_a, R.id.adapter_video_rank_list_area_a_top_left_btn);
        assertEquals(List.of(0), sent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tabs.getRequestedOrientation());

        tabs.findViewById(R.id.fragment_new_kuaikan_txt_2).performClick();
        ListView third = (ListView) tabs.findViewById(R.id.fragment_third_tab_list);
        waitFor(() -> third.getChildCount() > 1);
        backFromFullScreen(tabs, third, 1, R.id.adapter_video_specified_serie_list_area_a, R.id.adapter_video_specified_serie_list_area_a_top_left_btn);
        assertEquals(List.of(0, 0), sent);
    }
}
