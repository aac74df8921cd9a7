/*
 * Drives the discovery tab and the search screen end to end: each test signs in through the app's
 * own sign-in screen, follows the app to its tab screen, opens the discovery tab and checks what
 * the server's data puts on it. Helpers find a shown TextView by its exact text, tap it through
 * the nearest ancestor that takes clicks, and call Activity's hidden pause and resume steps,
 * because AppHost.follow only builds the next screen and never pauses or resumes the one it
 * leaves. Started screens come from one queue on the application's shadow, so each read consumes
 * an intent and the reads must follow the order of the taps.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.activity.NewTabMainActivity;
import com.lorvotor.elementary.activity.SearchActivity;
import com.lorvotor.elementary.model.KeyWord_History;
import com.lorvotor.elementary.modelAdapter.JsonSearchSerie;
import com.lorvotor.elementary.viewitems.AdapterableLinearLayout;
import com.lorvotor.elementary.viewitems.autoscrollviewpager.AutoScrollViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The discovery tab, its categories and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /** Signs in as login and follows the app to its tabs. */
    static NewTabMainActivity tabs(String login, String password) throws Exception {
        // A wait of 2.5 s lets each screen after sign-in start the next one; follow stops at the
        // first screen that starts nothing in that time, which must be the tabs.
        Activity a = AppHost.follow(AppHost.signIn(login, password), 2500);
        assertTrue(a instanceof NewTabMainActivity);
        return (NewTabMainActivity) a;
    }

    /** The discovery tab of a signed-in user, its data shown. */
    private static NewTabMainActivity discovery() throws Exception {
        // Uses an account the server already has, so nothing is created here; the local search
        // history is not reset between tests.
        NewTabMainActivity main = tabs("xiaoming@example.com", "secret1");
        // The click only switches the tab; the discovery data arrives later from the server.
        main.findViewById(R.id.activity_new_tab_main_biao_3).performClick();
        AdapterableLinearLayout watching = main.findViewById(R.id.fragment_discovery_list_dajiadouzaikan);
        // The result of waitFor is ignored: if the list is still empty after 5 s, the caller's own
        // assertions are what fail.
        AppHost.waitFor(() -> watching.getChildCount() > 0, 5000);
        return main;
    }

    /** The shown TextView below root whose text is text, or null. */
    static TextView withText(View root, String text) {
        // An invisible view hides its whole subtree, so the search stops there, as AppHost.texts
        // does.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match; the walk is depth-first in child order, so the first match in
        // drawing order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on v: the nearest view from v up that takes taps gets the click. */
    static void tap(View v) {
        assertNotNull("nothing to tap", v);
        // Climbs until a view has a click listener, so v must sit under one that takes clicks; the
        // decor view's parent is not a View, and the cast would fail there.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Android's part when a screen goes behind another one. */
    static void pause(Activity a) {
        // Runs the screen's onPause as Android does when another screen covers it; callers pause
        // before following, so the order matches a device.
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performPause");
    }

    /** Android's part when the screen above it has closed. */
    static void resume(Activity a) {
        // The hidden method takes a flag and a reason string; false and "back" stand for a return
        // from the screen above.
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
    }

    /** The next screen the app asked for (null when none). */
    static Intent nextScreen() {
        // The intent is removed from the queue, so a second call gives the next request or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Asserts that intent opens the video screen on the given series and video. */
    private static void assertOpensVideo(Intent intent, int serieId, int videoId) {
        assertEquals(NewFeedFlowActivity.class.getName(), intent.getComponent().getClassName());
        // The video screen takes both ids inside one bundle under its own key.
        Bundle ids = intent.getBundleExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID");
        assertEquals(serieId, ids.getInt("KEY_4_SERIE_ID"));
        assertEquals(videoId, ids.getInt("KEY_4_VIDEO_ID"));
    }

    /** Follows the video screen that from asked for and waits until it shows text. */
    private static void assertVideoScreenShows(Activity from, String text) throws Exception {
        pause(from);
        // Builds the queued video screen and keeps following whatever it starts, waiting 100 ms
        // each time.
        Activity video = AppHost.follow(from, 100);
        assertTrue(video instanceof NewFeedFlowActivity);
        // The texts are read again on each round, since the video's data loads after the screen is
        // built.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(video.getWindow().getDecorView()).contains(text), 6000));
        // Finishing the video and resuming from puts the caller back in the state a back press
        // leaves.
        video.finish();
        resume(from);
    }

    /**
     * The pager lays page n out at n widths: with the current item 2 and a width of 360 px, the
     * shown child has left 720; null while no child sits there.
     */
    private static View slideShown(AutoScrollViewPager slider) {
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (slider.getChildAt(i).getLeft() == slider.getCurrentItem() * slider.getWidth()) {
                return slider.getChildAt(i);
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down-time and event-time are both now; the event goes through dispatchTouchEvent so the
        // view's own touch handling sees it, then returns to the pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void discoveryShowsItsBlocksAndEachTapOpensTheVideo() throws Exception {
        NewTabMainActivity main = discovery();
        View page = main.findViewById(R.id.fragment_discovery_scrollview);
        List<String> texts = AppHost.texts(page);
        // the blocks of the server's discoveries: one series' other episodes by tag, everything under "watching"
        assertTrue(texts.containsAll(List.of("Get", "都市奇缘 第2集", "神剧院", "校园日记 第2集", "拒绝宅", "侦探事务所 第2集", "大家都在看")));
        AdapterableLinearLayout watching = main.findViewById(R.id.fragment_discovery_list_dajiadouzaikan);
        // Each cell of "watching" shows two non-empty texts, so twelve texts make six cells.
        assertEquals(6, AppHost.texts(watching).size() / 2);

        // the slider: one icon per slide, the caption follows the slide shown
        AutoScrollViewPager slider = main.findViewById(R.id.fragment_discovery_viewpager_slider);
        assertEquals(3, slider.getAdapter().getCount());
        // The indicator holds one child per slide.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.fragment_discovery_viewpager_slider_indicator)).getChildCount());
        String[] slides = {"都市奇缘 第1集", "校园日记 第1集", "侦探事务所 第1集"};
        int shown = slider.getCurrentItem();
        // The caption is read for the item the pager shows at this moment.
        assertEquals(slides[shown], ((TextView) main.findViewById(R.id.fragment_discovery_viewpager_slider_txt)).getText().toString());

        // a cell of a block, a cell of "watching"
        tap(withText(main.findViewById(R.id.fragment_discovery_list_shenjuyuan), "校园日记 第2集"));
        // The second episode of the series under that block: series 2, video 4.
        assertOpensVideo(nextScreen(), 2, 4);
        tap(withText(watching, "侦探事务所 第1集"));
        assertOpensVideo(nextScreen(), 3, 5);

        // a tap on the slide shown (the pager lays slide n out at n widths)
        assertTrue(AppHost.waitFor(() -> slideShown(slider) != null, 2000));
        // Read again, since the pager can scroll by itself during the wait.
        shown = slider.getCurrentItem();
        View slide = slideShown(slider);
        tap(slide);
        // Peeks, leaving the intent queued so assertVideoScreenShows can still follow it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Slide n opens series n+1, video 2n+1: slide 0 gives 1 and 1, slide 1 gives 2 and 3,
        // slide 2 gives 3 and 5, the first episodes in slides.
        assertOpensVideo(opened, shown + 1, 2 * shown + 1);
        assertVideoScreenShows(main, slides[shown]);

        // pull to refresh: a drag down from the top, then let go
        AdapterableLinearLayout serial = main.findViewById(R.id.fragment_discovery_list_shenjuyuan);
        // Kept to show that the refresh installs a new adapter.
        Object before = serial.getAdapter();
        touch(page, MotionEvent.ACTION_DOWN, 100, 100);
        // Twenty moves of 20 px take the finger from y 100 to 500, a 400 px drag.
        for (int y = 120; y <= 500; y += 20) {
            touch(page, MotionEvent.ACTION_MOVE, 100, y);
        }
        // Before the finger lifts, the header already shows its release text.
        assertNotNull(withText(page, "松开刷新"));
        touch(page, MotionEvent.ACTION_UP, 100, 500);
        // The header returns to its pull text once the refresh has ended.
        assertTrue(AppHost.waitFor(() -> withText(page, "下拉刷新") != null, 5000));
        assertNotSame(before, serial.getAdapter());
        assertNotNull(withText(serial, "校园日记 第2集"));
    }

    @Test
    public void aCategoryListsItsSeriesAndBackReturnsToDiscovery() throws Exception {
        NewTabMainActivity main = discovery();
        View tab = main.findViewById(R.id.activity_new_tab_main_viewpager);
        tap(withText(main.findViewById(R.id.fragment_discovery_scrollview), "神剧院"));
        AppHost.runFor(1500);
        // The category page takes the place of the discovery page inside the same tab, so the
        // discovery scroll view is gone.
        assertEquals("神剧院", ((TextView) main.findViewById(R.id.fragment_catagory_head_txt)).getText().toString());
        View list = main.findViewById(R.id.fragment_catagory_content);
        List<String> rows = AppHost.texts(list);
        assertTrue(rows.containsAll(List.of("#校园日记", "校园日记 第1集")));
        // Only the series of this category are listed.
        assertTrue(!rows.contains("#都市奇缘") && !rows.contains("#侦探事务所"));
        assertNull(main.findViewById(R.id.fragment_discovery_scrollview));

        tap(withText(list, "#校园日记"));
        // A series row opens its first episode: series 2, video 3.
        assertOpensVideo(nextScreen(), 2, 3);

        // The back text is searched under the tab pager, where the category page shows it.
        tap(withText(tab, "返回"));
        AppHost.runFor(1000);
        View page = main.findViewById(R.id.fragment_discovery_scrollview);
        assertNotNull(withText(page, "校园日记 第2集"));
        assertNotNull(withText(main.findViewById(R.id.fragment_discovery_list_dajiadouzaikan), "侦探事务所 第2集"));

        tap(withText(page, "Get"));
        AppHost.runFor(1500);
        // The block titled "Get" heads its category page with a check mark appended.
        assertEquals("Get√", ((TextView) main.findViewById(R.id.fragment_catagory_head_txt)).getText().toString());
        assertNotNull(withText(main.findViewById(R.id.fragment_catagory_content), "#都市奇缘"));
    }

    /** Opens the search screen from the discovery tab's search box. */
    private static Activity openSearch(NewTabMainActivity main) throws Exception {
        main.findViewById(R.id.fragment_discovery_search).performClick();
        // The main screen pauses before the search screen is built, as on a device.
        pause(main);
        Activity search = AppHost.follow(main, 1000);
        assertTrue(search instanceof SearchActivity);
        return search;
    }

    private static void closeSearch(Activity search, NewTabMainActivity main) {
        search.findViewById(R.id.fragment_search_left).performClick();
        // isFinishing shows that the left button called finish; main is then resumed by hand.
        assertTrue(search.isFinishing());
        resume(main);
    }

    @Test
    public void searchSuggestsFindsOpensAndRemembers() throws Exception {
        NewTabMainActivity main = discovery();
        Activity search = openSearch(main);
        View hot = search.findViewById(R.id.fragment_search_hotkeyword_grid);
        assertEquals(List.of("都市奇缘", "校园日记", "侦探事务所"), AppHost.texts(hot));
        // With no saved searches, the history area shows its empty text.
        assertNotNull(withText(search.findViewById(R.id.fragment_search_container_parent), "搜索历史为空"));

        // typing asks the server for completions; one tap searches it
        EditText box = search.findViewById(R.id.fragment_search_center);
        box.setText("校园");
        // Typing sends a completion request; a second of app time lets its answer come back.
        AppHost.runFor(1000);
        View suggestions = search.findViewById(R.id.fragment_search_autocomplete_list);
        assertEquals(List.of("校园日记"), AppHost.texts(suggestions));
        tap(withText(suggestions, "校园日记"));
        AppHost.runFor(1000);
        assertEquals("校园日记", box.getText().toString());
        View results = search.findViewById(R.id.fragment_search_searchresult_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        // A chosen suggestion fills the box, shows results and hides the suggestions.
        assertEquals(View.GONE, suggestions.getVisibility());
        tap(withText(results, "校园日记"));
        Intent opened = nextScreen();
        assertEquals(NewFeedFlowActivity.class.getName(), opened.getComponent().getClassName());
        // The result reaches the video screen as a parcel inside a bundle, each under its own key.
        JsonSearchSerie found = opened.getBundleExtra(JsonSearchSerie.BECON_OF_BUNDLE).getParcelable(JsonSearchSerie.EXTRA);
        assertEquals(2, found.id);

        closeSearch(search, main);
        search = openSearch(main);
        View history = search.findViewById(R.id.fragment_search_history_list);
        // Reopened, the screen reads the history saved by the search above.
        assertEquals(List.of("校园日记"), AppHost.texts(history));
        // a hot keyword searches at once
        tap(withText(search.findViewById(R.id.fragment_search_hotkeyword_grid), "侦探事务所"));
        AppHost.runFor(1000);
        results = search.findViewById(R.id.fragment_search_searchresult_list);
        assertNotNull(withText(results, "侦探事务所"));
        // Results hold only the tapped keyword's series.
        assertNull(withText(results, "校园日记"));
        tap(withText(results, "侦探事务所"));
        assertVideoScreenShows(search, "侦探事务所 第1集");

        // the history lists both searches, newest first; a tap searches again
        closeSearch(search, main);
        search = openSearch(main);
        history = search.findViewById(R.id.fragment_search_history_list);
        // The newest search comes first.
        assertEquals(List.of("侦探事务所", "校园日记"), AppHost.texts(history));
        tap(withText(history, "校园日记"));
        AppHost.runFor(1000);
        assertNotNull(withText(search.findViewById(R.id.fragment_search_searchresult_list), "校园日记"));
    }

    @Test
    public void searchRefusesAnEmptyQuerySplitsSuggestionsAndKeepsHistory() throws Exception {
        NewTabMainActivity main = discovery();
        // four earlier searches, the oldest first
        String[] earlier = {"一", "二", "三", "四"};
        for (int i = 0; i < earlier.length; i++) {
            // Saved straight to the local table; the day is i+1 in one digit, so each later entry
            // is newer and "四" is the newest.
            new KeyWord_History(earlier[i], "2026-01-0" + (i + 1) + "T08:00:00Z").save();
        }
        Activity search = openSearch(main);

        // an empty or blank query is not sent, and not kept
        EditText box = search.findViewById(R.id.fragment_search_center);
        box.setText("   ");
        // A query of spaces only is refused at the submit button.
        search.findViewById(R.id.fragment_search_right).performClick();
        AppHost.runFor(500);
        assertEquals("搜索词不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.fragment_search_searchresult_list).getVisibility());
        // The blank query is not stored: the four rows written above remain.
        assertEquals(4, new Select().from(KeyWord_History.class).execute().size());

        // more than three: the three newest and "more"; "more" shows all, then clearing empties it
        View history = search.findViewById(R.id.fragment_search_history_list);
        box.setText("");
        // With more than three saved, three newest show, then the "more" entry.
        assertEquals(List.of("四", "三", "二"), AppHost.texts(history));
        tap(withText(search.findViewById(R.id.fragment_search_container_parent), "更多搜索历史"));
        AppHost.runFor(300);
        assertEquals(List.of("四", "三", "二", "一"), AppHost.texts(history));
        tap(withText(search.findViewById(R.id.fragment_search_container_parent), "清空搜索历史"));
        AppHost.runFor(500);
        assertEquals(View.GONE, history.getVisibility());
        // Clearing hides the list and deletes every stored row.
        assertEquals(0, new Select().from(KeyWord_History.class).execute().size());

        // the server's completions come back as one JSON array: one row per title
        box.setText("的");
        AppHost.runFor(1000);
        // One answer holding two titles gives two rows.
        assertEquals(List.of("都市奇缘", "校园日记"), AppHost.texts(search.findViewById(R.id.fragment_search_autocomplete_list)));
    }
}
