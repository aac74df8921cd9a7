/*
 * Drives the app's older screens under Robolectric against a server whose address comes from the
 * elementary.server and elementary.server.http system properties, and checks what they show, store
 * and start. Most tests sign in and run the old splash through oldStart, then open the old home
 * through oldHome and read its list pages with page, list and titles. Work done off the main
 * thread is awaited by polling with waitFor instead of fixed sleeps. Tests expect the server to
 * hold series 1, 2 and 3 and the accounts used here, and the ones that change server data through
 * send undo it in a finally block or through the screen itself.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.FeedFlowActivity;
import com.lorvotor.elementary.activity.SerieListActivity;
import com.lorvotor.elementary.activity.SplashActivity;
import com.lorvotor.elementary.adapter.SerieListAdapter2;
import com.lorvotor.elementary.ApiManager.ApiBase;
import com.lorvotor.elementary.ApiManager.ApiInterface;
import com.lorvotor.elementary.activity.AccountActivity;
import com.lorvotor.elementary.activity.AccountEditActivity;
import com.lorvotor.elementary.activity.FollowListActivity;
import com.lorvotor.elementary.activity.OperatorActivity;
import com.lorvotor.elementary.model.AccountSerie;
import com.lorvotor.elementary.model.User;
import com.lorvotor.elementary.activity.SearchActivity;
import com.lorvotor.elementary.activity.SelectMainActivity;
import com.lorvotor.elementary.jpush.JPushService;
import com.lorvotor.elementary.api.AppConfig;
import com.lorvotor.elementary.fragment.BaseContainerFragment;
import com.lorvotor.elementary.fragment.KuaiKanFragment;
import com.lorvotor.elementary.fragment.SerieListFragment;
import com.lorvotor.elementary.wxapi.WXEntryActivity;
import com.lorvotor.elementary.model.Follow;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.XKConfig;
import com.lorvotor.elementary.utils.SharedPrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import zrc.widget.ZrcListView;

/** The first generation's screens, each started by intent against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OldScreensTest {

    /** Runs the main looper until the condition holds, at most the given time. */
    private static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The deadline is absolute wall-clock time, so time spent inside the condition and inside
        // runFor counts against it.
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the clock, so a condition that already holds returns at
        // once without advancing the looper; with 5000 ms the loop makes at most about fifty 100
        // ms steps, fewer when each step takes real time.
        while (!condition.call() && System.currentTimeMillis() < end) {
            AppHost.runFor(100);
        }
        // The condition is checked once more after the loop, so a timeout yields false for the
        // caller's assertTrue, and a condition that turned true during the last step still counts.
        return condition.call();
    }

    /**
     * The old start: signed in, the old splash fetches the config and the series it lists, stores
     * them and closes.
     */
    private static void oldStart(String login, String password) throws Exception {
        // The sign-in comes first because the old splash works on a signed-in session.
        AppHost.signIn(login, password);
        // setup() takes the splash through create, start and resume; its fetching goes on after
        // that, so its finish is polled rather than expected here.
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Ten seconds leaves time for the config request and one request per listed series.
        assertTrue(waitFor(() -> splash.isFinishing(), 10000));
        // the new generation's second splash, left behind by the sign-in, moves on to its tabs:
        // not followed here
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        // Dropping the pending start intents means later getNextStartedActivity calls in a test
        // see only intents started after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The old home, started by intent after the old start, once its first page lists rows. */
    private static SerieListActivity oldHome() throws Exception {
        // The default account shared by most tests.
        return oldHome("xiaoming@example.com", "secret1");
    }

    /**
     * Other tests pass their own account, such as the director's or a freshly created one.
     */
    private static SerieListActivity oldHome(String login, String password) throws Exception {
        oldStart(login, password);
        // visible() attaches the window, which the tests need before they read list rows through
        // getChildAt.
        final SerieListActivity home = Robolectric.buildActivity(SerieListActivity.class).setup().visible().get();
        // Loader id 0 is the first page; waiting until it lists a row keeps tests from reading an
        // adapter the loader has not filled yet.
        assertTrue(waitFor(() -> titles(page(home, 0)).size() > 0, 10000));
        return home;
    }

    /** A request of another client of the server, by plain HTTP. */
    private static void send(String method, String pathAndQuery) throws Exception {
        // Plain HttpURLConnection stands outside the app's own client, as another phone would.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://" + System.getProperty("elementary.server.http") + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        // getResponseCode sends the request and waits for the answer, so any status other than 200
        // fails the test before the app goes on.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static String read(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // The whole body is read and decoded as UTF-8, so the Chinese titles in the page can
            // be matched.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The list page of the old home whose loader id is the given one. */
    private static SerieListFragment page(FragmentActivity home, int loaderId) {
        // Every fragment the support manager holds is searched, and the first SerieListFragment
        // with the matching argument wins.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Only SerieListFragment arguments are read, and each one is expected to carry
            // Loader_ID.
            if (f instanceof SerieListFragment && f.getArguments().getInt("Loader_ID") == loaderId) {
                return (SerieListFragment) f;
            }
        }
        // null when no page with that id exists yet; list and titles would then throw, so callers
        // look pages up only after the home is set up.
        return null;
    }

    private static ZrcListView list(SerieListFragment page) {
        // The page's view must already exist; getView() is null before the fragment creates it.
        return (ZrcListView) page.getView().findViewById(R.id.fragment_serielist_list);
    }

    /** The series titles a list page holds, in order. */
    private static List<String> titles(SerieListFragment page) {
        return titles(list(page).getAdapter());
    }

    /** The titles of the series an adapter holds, in order. */
    private static List<String> titles(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not Serie are skipped, so rows of another kind do not show up among
            // the titles.
            if (adapter.getItem(i) instanceof Serie) {
                out.add(((Serie) adapter.getItem(i)).title);
            }
        }
        return out;
    }

    @Test
    public void oldHomeListsSeriesByPopularityAndByPhoneOrder() throws Exception {
        SerieListActivity home = oldHome();
        // the config lists popular series 1,2,3 and phone series 2,1
        assertEquals(List.of("都市奇缘", "校园日记", "侦探事务所"), titles(page(home, 0)));
        // a cell: its series, the episode switch (two episodes and more), the first episode's title
        List<String> cell = AppHost.texts(list(page(home, 0)).getChildAt(0));
        // containsAll ignores order and any other texts in the cell; the message prints the texts
        // found when the check fails.
        assertTrue(cell.toString(), cell.containsAll(List.of("都市奇缘", "1集", "2集", "更多", "第1集 都市奇缘 第1集")));
        // the series' share count as the server gives it
        assertEquals("3", ((SerieListAdapter2.SerieViewHolder) list(page(home, 0)).getChildAt(0).getTag()).shareCount.getText().toString());
        // a tap on the cell's series opens the feed on its first episode, also when the phone
        // holds fewer of its episodes than it has online
        new com.activeandroid.query.Delete().from(com.lorvotor.elementary.model.Video.class).where("_id = ?", 2).execute();
        ((View) ((SerieListAdapter2.SerieViewHolder) list(page(home, 0)).getChildAt(0).getTag()).serieTitle.getParent()).performClick();
        // The tap must have started the feed screen, which AppHost.follow hands back after 300 ms.
        assertTrue(AppHost.follow(home, 300) instanceof FeedFlowActivity);
        // Video row 2 was deleted locally just before, yet the feed still lands on episode 1, the
        // first episode.
        assertTrue(waitFor(() -> FeedFlowActivity.currentVideo != null && FeedFlowActivity.currentVideo.id == 1, 5000));
        home.findViewById(R.id.activity_serielist_zuire).performClick();
        AppHost.runFor(300);
        // After the tab button, the page with loader id 1 reports itself as the visible one.
        assertTrue(page(home, 1).getUserVisibleHint());
        // This page follows the config's phone_series order, 2 then 1, not the series ids.
        assertEquals(List.of("校园日记", "都市奇缘"), titles(page(home, 1)));
        // the home also stores the account's follows and the push tags built from them
        assertTrue(waitFor(() -> new Select().from(Follow.class).where("followable_id = ?", 2).count() > 0, 5000));
        // The push tag stored for this account is "2", the id of the series it follows.
        assertTrue(waitFor(() -> "2".equals(SharedPrefsUtils.getString(home, "JPUSH_TAG")), 5000));
    }

    /** The series of the given title that a list page holds. */
    private static Serie serie(SerieListFragment page, String title) {
        ListAdapter adapter = list(page).getAdapter();
        // Unlike titles, every item is cast to Serie here, so a page holding another kind of row
        // would throw instead of skipping it.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Serie) adapter.getItem(i)).title.equals(title)) {
                return (Serie) adapter.getItem(i);
            }
        }
        // null when no row has that title; callers read follows_count from the result directly.
        return null;
    }

    @Test
    public void pullingTheOldHomeReloadsTheConfigAndTheSeries() throws Exception {
        SerieListActivity home = oldHome();
        final SerieListFragment popular = page(home, 0);
        // the server's count may hold follows that other tests left
        final int before = serie(popular, "侦探事务所").follows_count;
        // The Config table is empty at this point, so a count of 1 later proves the refresh stored
        // a fresh config.
        assertEquals(0, new Select().from(com.lorvotor.elementary.model.Config.class).count());
        // meanwhile the director follows 侦探事务所 on another phone
        send("POST", "/v1/follows?token=token-ajie&follow[followable_type]=Serie&follow[followable_id]=3");
        // The finally block removes that follow even when an assertion fails, so the server is
        // left as it was found.
        try {
            // refresh() starts the list's pull-to-refresh path as a user's pull would.
            list(popular).refresh();
            // the config (older than an hour) is fetched again and stored, then the series
            assertTrue(waitFor(() -> new Select().from(com.lorvotor.elementary.model.Config.class).count() == 1, 5000));
            // The popular page's follows count goes up by exactly one, from before to before + 1.
            assertTrue(waitFor(() -> serie(popular, "侦探事务所").follows_count == before + 1, 5000));
            // The popular order stays 1, 2, 3 even though series 3 gained a follow.
            assertEquals(List.of("都市奇缘", "校园日记", "侦探事务所"), titles(popular));
        } finally {
            send("DELETE", "/v1/follows?token=token-ajie&follow[followable_id]=3");
        }
    }

    @Test
    public void oldHomeBannerOpensItsDialogAndADoubleBackLeavesWithoutEndingTheProcess() throws Exception {
        SerieListActivity home = oldHome();
        View bar = home.findViewById(R.id.activity_serielist_bar);
        // The bar shows only once the config with its banners has arrived.
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE, 5000));
        home.findViewById(R.id.activity_serielist_banner).performClick();
        AppHost.runFor(300);
        // The banner's dialog is found by its fragment tag after the click has been handled.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("HomeBannerDialogFragment"));
        home.findViewById(R.id.activity_serielist_banner_close).performClick();
        // The close button hides the bar at once, with no looper step needed.
        assertEquals(View.GONE, bar.getVisibility());

        // the back key, as a user presses it
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A down and an up are sent because a full key press is what triggers the first back,
        // which only warns.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After the first back the home is still open.
        assertFalse(home.isFinishing());
        // A second back straight after leaves.
        home.onBackPressed();
        Intent next = shadowOf(home).getNextStartedActivity();
        // It leaves by starting the launcher's home intent and then finishing, without ending the
        // process.
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aCellIsSharedToWeChat() throws Exception {
        SerieListActivity home = oldHome();
        View row = list(page(home, 0)).getChildAt(0);
        ((SerieListAdapter2.SerieViewHolder) row.getTag()).belowShareView.performClick();
        // The share hint dialog is added through a fragment transaction, which needs the looper to
        // run.
        AppHost.runFor(300);
        // the config has home banners: the share hint asks first; its left picture is WeChat
        DialogFragment hint = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("HDFenXiangDialog");
        // The left picture of the hint starts the WeChat share.
        hint.getView().findViewById(R.id.dialogfragment_hdfenxiang_img_left).performClick();
        // WeChat answers through WXEntryActivity, as Android starts it: first the sign-in code,
        // then (after the app's server made the page) the share
        List<Intent> answers = new ArrayList<>();
        // A hand-written loop takes the place of waitFor because each intent has to be launched as
        // soon as it appears.
        long end = System.currentTimeMillis() + 10000;
        while (answers.size() < 2 && System.currentTimeMillis() < end) {
            AppHost.runFor(100);
            // getNextStartedActivity takes the intent off the queue, so each answer is handled
            // only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // Any screen started during the share other than WXEntryActivity fails the test.
                assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
                answers.add(next);
                // Building WXEntryActivity with that intent plays WeChat's callback into the app.
                Robolectric.buildActivity(WXEntryActivity.class, next).setup();
            }
        }
        // Exactly two answers are expected, the sign-in code and then the share; fewer within ten
        // seconds fails.
        assertEquals(2, answers.size());
        // The static sharing flag is back to false once the share has completed.
        assertFalse(SerieListFragment.sharing);
        // the page shared is the first cell's video, with the WeChat user among its supporters
        String page = read("http://" + System.getProperty("elementary.server.http") + "/serie/1/videos/show/1");
        // The server's page for series 1, episode 1 must now show the episode title and list the
        // WeChat user.
        assertTrue(page, page.contains("都市奇缘 第1集") && page.contains("<li>微信用户"));
    }

    @Test
    public void oldHomeTabListsItsPagesAndOpensBannerAndSearch() throws Exception {
        // signIn hands back the second splash it leaves behind, which this test follows on to the
        // tab host.
        Activity second = AppHost.signIn("xiaoming@example.com", "secret1");
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(() -> splash.isFinishing(), 10000));
        // the tab host that now holds NewKuaiKanFragment in its container; the old tab stands there
        FragmentActivity tabs = (FragmentActivity) AppHost.follow(second, 2500);
        BaseContainerFragment container = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            // When several container fragments exist, the last one listed is used.
            if (f instanceof BaseContainerFragment) {
                container = (BaseContainerFragment) f;
            }
        }
        KuaiKanFragment tab = new KuaiKanFragment();
        // The old tab is swapped into the container in place of the one it holds.
        container.replaceFragment(tab, true);
        AppHost.runFor(300);
        View root = tab.getView();
        final View list = root.findViewById(R.id.fragment_first_tab_list);
        // The first tab's list shows episode 1 once its data has arrived.
        assertTrue(waitFor(() -> AppHost.texts(list).contains("都市奇缘 第1集"), 10000));
        root.findViewById(R.id.fragment_kuaikan_txt_2).performClick();
        // Tapping the second label moves the indicator from the first label to the second.
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_kuaikan_indicator_2).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.fragment_kuaikan_indicator_1).getVisibility());
        // The second list already holds episode 2 when its tab is shown, with no extra wait.
        assertTrue(AppHost.texts(root.findViewById(R.id.fragment_second_tab_list)).contains("都市奇缘 第2集"));

        final View bar = root.findViewById(R.id.fragment_kuaikan_bar);
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE, 5000));
        root.findViewById(R.id.fragment_kuaikan_banner).performClick();
        AppHost.runFor(300);
        assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag("HomeBannerDialogFragment"));

        // Earlier starts are cleared so that the next intent read is the one the search anchor
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        root.findViewById(R.id.fragment_kuaikan_navibar_right_anchor).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Android's part: starts the screen the given one started last. */
    private static Activity next(Activity from) throws Exception {
        // The intent is taken from the given screen's shadow, which records every start that
        // screen made.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is loaded from the intent's component name, so the intent must be explicit;
        // the screen is built with that same intent, so it sees the extras.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
    }

    @Test
    public void accountPageShowsTheAccountAndStoresItsSwitches() throws Exception {
        SerieListActivity home = oldHome();
        home.findViewById(R.id.activity_serielist_navibar_right_anchor).performClick();
        // The right anchor of the home's bar starts the account page.
        final Activity account = next(home);
        assertTrue(account instanceof AccountActivity);
        List<String> texts = AppHost.texts(account.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("小明", "爱看剧")));
        // the switches store 2 for on, 1 for off; push off stops the push service
        account.findViewById(R.id.activity_account_slideswitch_net).performClick();
        assertEquals(1, SharedPrefsUtils.getInt(account, "TWOG_THREEG_FOURG_NOTIFICATION"));
        account.findViewById(R.id.activity_account_slideswitch_tuisong).performClick();
        assertEquals(1, SharedPrefsUtils.getInt(account, "ACCEPT_TUISONG"));
        // Turning push off also stops JPushService, which the shadow records as a stopped service.
        assertEquals(JPushService.class.getName(), shadowOf(account).getNextStoppedService().getComponent().getClassName());
        // clearing the image cache empties its folder; the size shown follows
        final TextView size = (TextView) account.findViewById(R.id.activity_account_cache_dirsize);
        // The image cache folder's path comes from AppConfig's work folders.
        java.io.File cache = new java.io.File(AppConfig.workDirs.get("WORK_DIR_IMG_CACHE"));
        // A 2048-byte file gives the folder a non-zero size for the page to show.
        java.nio.file.Files.write(new java.io.File(cache, "picture").toPath(), new byte[2048]);
        // The shown size is polled because the page measures the folder off the main thread.
        assertTrue(waitFor(() -> !size.getText().toString().equals("0B"), 2000));
        account.findViewById(R.id.activity_account_clear_cache).performClick();
        assertTrue(waitFor(() -> size.getText().toString().equals("0B"), 2000));
        // The folder must be empty on disk, not just shown as 0B.
        assertEquals(0, cache.list().length);
        // edit opens the account editor
        account.findViewById(R.id.activity_account_enter_edit_btn).performClick();
        assertEquals(AccountEditActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountPageOfANewAccountShowsTheAutographPlaceholder() throws Exception {
        // nanoTime gives each run a new e-mail, so the sign-up never clashes with an account an
        // earlier run left on the same server.
        String email = "old" + System.nanoTime() + "@example.com";
        // The account is created on the server before the app signs in with it.
        AppHost.server("POST", "/v1/accounts", "account[email]=" + email + "&account[name]=newbie&account[password]=secret9");
        SerieListActivity home = oldHome(email, "secret9");
        home.findViewById(R.id.activity_serielist_navibar_right_anchor).performClick();
        List<String> texts = AppHost.texts(next(home).getWindow().getDecorView());
        // A fresh account has no autograph, so its placeholder text is shown.
        assertTrue(texts.toString(), texts.containsAll(List.of("newbie", "没有个人签名")));
    }

    @Test
    public void followListShowsTheFollowedSeriesAndUnfollowsOne() throws Exception {
        // This test signs in as the director, the same account whose token the send calls use.
        SerieListActivity home = oldHome("ajie@example.com", "secret2");
        // meanwhile the director follows 侦探事务所 on another phone
        send("POST", "/v1/follows?token=token-ajie&follow[followable_type]=Serie&follow[followable_id]=3");
        home.findViewById(R.id.activity_serielist_navibar_left_anchor).performClick();
        // The left anchor of the bar opens the follow list within 1000 ms.
        final Activity follows = AppHost.follow(home, 1000);
        assertTrue(follows instanceof FollowListActivity);
        final ListView list = (ListView) follows.findViewById(R.id.activity_main_content_list);
        // Only series 3 is followed, so the list holds exactly that one title.
        assertTrue(waitFor(() -> titles(list.getAdapter()).equals(List.of("侦探事务所")), 5000));
        // The row shows how far the series has been updated, as a text.
        assertTrue(AppHost.texts(list).contains("更新至第2集"));
        // a long press on the cover raises the curtain; its cancel button unfollows
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a cover anchor are passed over; the last row that has one is used.
            if (list.getChildAt(i).findViewById(R.id.adapter_mainlist_cover_anchor) != null) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.adapter_mainlist_cover_anchor).performLongClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.adapter_mainlist_curtain).getVisibility());
        row.findViewById(R.id.adapter_mainlist_cancel).performClick();
        // The toast confirms that the unfollow went through.
        assertTrue(waitFor(() -> "已滚粗列表".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Once the list is empty, its empty view is shown.
        assertTrue(waitFor(() -> follows.findViewById(R.id.activity_main_haimeiyouzhui).getVisibility() == View.VISIBLE, 5000));
        // The server's follow list for the director is now an empty JSON array.
        assertEquals("[]", read("http://" + System.getProperty("elementary.server.http") + "/v1/follows?token=token-ajie"));
    }

    /** The actor page for the given account serie, as its opener would start it. */
    private static Activity operator(AccountSerie accountSerie) {
        Bundle args = new Bundle();
        // The account serie goes into a Bundle, and that Bundle goes into the intent under the
        // same key.
        args.putParcelable("KEY_4_OPERATOR", accountSerie);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperatorActivity.class).putExtra("KEY_4_OPERATOR", args);
        return Robolectric.buildActivity(OperatorActivity.class, intent).setup().visible().get();
    }

    @Test
    public void actorPageListsTheSeriesTheActorPlaysIn() throws Exception {
        // oldStart leaves a signed-in session, whose token the cast requests below need.
        oldStart("xiaoming@example.com", "secret1");
        // the series' casts, as the server lists them (the app's own request and upsert)
        ApiInterface.ApiGetSeriesAccountSeries casts = ApiBase.getRestAdapter().create(ApiInterface.ApiGetSeriesAccountSeries.class);
        AccountSerie first = null;
        for (String serie : new String[]{"1", "2", "3"}) {
            // Each series' cast is fetched synchronously on the test thread with the session's
            // access token.
            for (AccountSerie cast : casts.getSeriesAccountSeries(serie, Application.getInstance().getSession().access_token)) {
                // update() stores each cast locally before the actor page is opened.
                cast.update();
                // The first cast member of series 1 is the one shown.
                first = first == null ? cast : first;
            }
        }
        final Activity actor = operator(first);
        final ListView list = (ListView) actor.findViewById(R.id.activity_operator_acting_experience);
        // Three entries, one for each series this person works on.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        List<String> texts = AppHost.texts(actor.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("导演阿杰", "拍好每一集", "都市奇缘 导演", "校园日记 导演", "侦探事务所 导演")));
    }

    @Test
    public void actorPageShowsHisOrHerIcon() throws Exception {
        // The cast is built by hand with no server; the empty picture URL keeps the page to its
        // own drawables.
        AccountSerie cast = new AccountSerie();
        cast.account = new User();
        cast.account.name = "演员";
        cast.account.profile_image_url = "";
        cast.account.gender = "男";
        Activity actor = operator(cast);
        // getCreatedFromResId tells which drawable the gender icon was made from.
        assertEquals(R.drawable.account_index_icon_male, shadowOf(((ImageView) actor.findViewById(R.id.activity_operator_gender)).getDrawable()).getCreatedFromResId());
        assertEquals("他的参演", ((TextView) actor.findViewById(R.id.activity_operator_list_title)).getText().toString());
        // The same object is changed and a new page built, so each page reads the gender it was
        // opened with.
        cast.account.gender = "女";
        actor = operator(cast);
        assertEquals(R.drawable.account_index_icon_female, shadowOf(((ImageView) actor.findViewById(R.id.activity_operator_gender)).getDrawable()).getCreatedFromResId());
        assertEquals("她的参演", ((TextView) actor.findViewById(R.id.activity_operator_list_title)).getText().toString());
    }

    @Test
    public void oldSplashStoresTheConfigAndTheSeriesItListsThenCloses() throws Exception {
        oldStart("xiaoming@example.com", "secret1");
        XKConfig stored = new Select().from(XKConfig.class).executeSingle();
        assertEquals("1,2,3", stored.popular_series);
        assertEquals("2,1", stored.phone_series);
        // The app also keeps the parsed config in memory, with the same phone order as the stored
        // one.
        assertEquals("2,1", Application.getInstance().getJsonConfig().phone_series);
        List<String> series = new ArrayList<>();
        // Sorting by _id makes the stored order 1, 2, 3 regardless of the order the fetches
        // finished in.
        for (Object serie : new Select().from(Serie.class).orderBy("_id").execute()) {
            series.add(((Serie) serie).title);
        }
        assertEquals(List.of("都市奇缘", "校园日记", "侦探事务所"), series);
    }

    @Test
    public void oldSplashOfAnUnlistedVersionDownloadsTheUpdate() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        // The version is changed after the sign-in and before the splash, so only the splash's
        // version check sees 0.9.0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9.0";
        // The controller is kept so the test can later play the user leaving the screen.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        final Activity splash = controller.get();
        final DownloadManager downloads = (DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued with the system DownloadManager.
        assertTrue(waitFor(() -> shadowOf(downloads).getRequestCount() == 1, 10000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.current_version_unuseable), ShadowToast.getTextOfLatestToast());
        // The download address uses https and the elementary.server property, and ends with the
        // session's token.
        assertEquals("https://" + System.getProperty("elementary.server") + "/v1/app_downloads/show?id=1&token="
                + Application.getInstance().getSession().access_token, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // no series are fetched; the splash closes once the user leaves it
        assertEquals(0, new Select().from(Serie.class).count());
        // An unusable version keeps the splash open instead of letting it move on.
        assertFalse(splash.isFinishing());
        // userLeaving() plays the user leaving the screen, which finishes the splash.
        controller.userLeaving();
        assertTrue(splash.isFinishing());
    }

    /** A picture taken on the phone: the file, known to the media store. */
    private static File picture(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // mkdirs also creates missing parent folders; its result is not checked, and a folder that
        // already exists is reused.
        dir.mkdirs();
        File f = new File(dir, name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            // A 40 by 30 bitmap is written as PNG for .png names and as JPEG for any other name;
            // the quality of 90 does not affect PNG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(
                    name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void oldImagePickerListsThePicturesByFolder() throws Exception {
        // The provider is registered under MediaStore's authority before the pictures are written
        // and before the picker asks for them.
        Robolectric.setupContentProvider(AccountTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        picture("DCIM/Camera", "a.jpg");
        picture("DCIM/Camera", "b.jpg");
        File shot = picture("Pictures/Screenshots", "c.png");
        // The extra passed is 0 for CLEAR_SELECTED_OR_NOT.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMainActivity.class).putExtra("CLEAR_SELECTED_OR_NOT", 0);
        final Activity picker = Robolectric.buildActivity(SelectMainActivity.class, intent).setup().visible().get();
        final GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        // the folder with most pictures comes first; the count is of all pictures
        assertTrue(waitFor(() -> grid.getAdapter() != null, 5000));
        assertEquals(2, grid.getAdapter().getCount());
        // A set compare is used because the order of the two Camera pictures is not checked.
        assertEquals(java.util.Set.of("a.jpg", "b.jpg"), java.util.Set.of(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
        // The total counts all three pictures, not just those of the folder shown.
        assertEquals("3张", ((TextView) picker.findViewById(R.id.id_total_count)).getText().toString());
        // the bottom bar opens the folders; picking one shows its pictures
        picker.findViewById(R.id.id_bottom_ly).performClick();
        // The folder list shows as a popup window, which the application's shadow records as the
        // latest one.
        PopupWindow folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(folders.isShowing());
        ListView rows = findList(folders.getContentView());
        assertEquals(List.of("Camera  (2张)", "Screenshots  (1张)"), List.of(texts(rows, 0), texts(rows, 1)));
        // Position 1 is the second row, Screenshots; the view passed is null because only the
        // position and id are used here.
        rows.performItemClick(null, 1, 1);
        assertFalse(folders.isShowing());
        assertEquals("Screenshots", ((TextView) picker.findViewById(R.id.id_choose_dir)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        // a tap selects the picture; confirm hands it back
        grid.getAdapter().getView(0, null, grid).performClick();
        picker.findViewById(R.id.activity_imgselector_queding).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result holds the absolute path of the single selected picture.
        assertEquals(List.of(shot.getAbsolutePath()), shadowOf(picker).getResultIntent().getStringArrayListExtra("SelectMainActivity_Result"));
        assertTrue(picker.isFinishing());
    }

    private static ListView findList(View v) {
        // The search is depth-first in child order and returns the first ListView it finds, which
        // may be the view itself.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // Views that are not ViewGroups have no children to search, so the loop does not run for
        // them.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // null when no ListView is found anywhere under the view.
        return null;
    }

    private static String texts(ListView list, int position) {
        // The row is built fresh from the adapter, and its texts are joined with no separator, so
        // any spaces in the expected string come from the texts themselves.
        return String.join("", AppHost.texts(list.getAdapter().getView(position, null, list)));
    }
}
