/*
 * Robolectric tests that drive the account tab and the screens it opens against a live test
 * server, reaching it through AppHost and the DiscoveryTest helpers. newAccount registers a fresh
 * account over HTTP, accountTab signs in with it and switches to the fourth tab, and open taps a
 * view, pauses the caller and follows the activity it started. serverAccount signs in again to
 * read what the server actually stored, so each test can compare the screens, the server and the
 * local database. The tests that edit an account make a new one, so the seeded accounts keep their
 * values for the other tests.
 */
package com.lorvotor.elementary;

import static com.lorvotor.elementary.DiscoveryTest.nextScreen;
import static com.lorvotor.elementary.DiscoveryTest.pause;
import static com.lorvotor.elementary.DiscoveryTest.resume;
import static com.lorvotor.elementary.DiscoveryTest.tabs;
import static com.lorvotor.elementary.DiscoveryTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvotor.elementary.activity.AccountBindActivity;
import com.lorvotor.elementary.activity.AccountEditActivity;
import com.lorvotor.elementary.activity.AccountEditAvatarActivity;
import com.lorvotor.elementary.activity.AccountEditNameActivity;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.ImageSelectActivity;
import com.lorvotor.elementary.activity.LoginActivity;
import com.lorvotor.elementary.activity.NewTabMainActivity;
import com.lorvotor.elementary.activity.SettingActivity;
import com.lorvotor.elementary.activity.WebviewActivity;
import com.lorvotor.elementary.api.AppConfig;
import com.lorvotor.elementary.jpush.JPushService;
import com.lorvotor.elementary.model.User;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.file.CacheCleaner;
import com.lorvotor.elementary.utils.file.FileSizeUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account tab, profile editing, avatar, binding, sign-out and settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Every account newAccount creates gets this password, and accountTab and serverAccount sign
     * in with it.
     */
    private static final String PASSWORD = "secret9";

    /**
     * The host's part: Android's media store, which Robolectric lacks. It lists the JPEG and PNG
     * files of the external storage, as the media scanner would, oldest first.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returning true marks the provider as loaded; it keeps no state, since query rescans the
         * storage on every call.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and sort order are ignored; only args is used, as a
            // list of MIME types to keep.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "mime_type", "date_modified"});
            List<File> found = new ArrayList<>();
            collect(Environment.getExternalStorageDirectory(), found);
            // List.sort is stable, so files with the same modification time keep the order collect
            // found them in.
            found.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            int id = 0;
            for (File f : found) {
                // The type comes from the extension alone: anything not ending in ".png" counts as
                // JPEG, so both .jpg and .jpeg files are reported as image/jpeg.
                String mime = f.getName().endsWith(".png") ? "image/png" : "image/jpeg";
                // With args {"image/jpeg"}, screen.png is dropped; ids count only the rows kept,
                // so they stay 1, 2, 3 without gaps.
                if (args == null || Arrays.asList(args).contains(mime)) {
                    // lastModified is in milliseconds, and date_modified is reported in seconds,
                    // e.g. 1700000000123 ms becomes 1700000000.
                    c.addRow(new Object[]{++id, f.getAbsolutePath(), mime, f.lastModified() / 1000});
                }
            }
            return c;
        }

        /**
         * Depth-first walk that appends matching files to out; it skips directories named
         * "mediaapp" and descends into all others.
         */
        private static void collect(File dir, List<File> out) {
            File[] files = dir.listFiles();
            // listFiles returns null for a path that is missing or is not a directory, so an empty
            // array stands in and the walk simply ends there.
            for (File f : files == null ? new File[0] : files) {
                if (f.isDirectory() && !f.getName().equals("mediaapp")) {
                    collect(f, out);
                } else if (f.getName().matches(".*\\.(jpg|jpeg|png)")) {
                    out.add(f);
                }
            }
        }

        /**
         * Only query is served; this method and the three below it change nothing and answer null
         * or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String enc(String s) throws Exception {
        // Form-encodes a value for the request bodies below, so Chinese names and the "@" of an
        // e-mail survive, e.g. "@" becomes "%40".
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A new account on the server (so the seeded ones stay as they are); returns its e-mail. */
    private static String newAccount(String name) throws Exception {
        // The first eight characters of a random UUID keep repeated runs against the same server
        // from colliding on an e-mail.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        AppHost.server("POST", "/v1/accounts", "account[email]=" + enc(email) + "&account[name]=" + enc(name) + "&account[password]=" + PASSWORD);
        return email;
    }

    /** The account as the server holds it now. */
    private static JsonObject serverAccount(String email) throws Exception {
        // Signing in anew returns the account as the server stores it now, not the copy held in
        // the app's session.
        String body = AppHost.server("POST", "/v1/sessions", "account[login]=" + enc(email) + "&account[password]=" + PASSWORD);
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("account");
    }

    private static NewTabMainActivity accountTab(String email) throws Exception {
        NewTabMainActivity main = tabs(email, PASSWORD);
        // The fourth tab is the account tab; the 300 ms run lets its fragment load before the test
        // reads it.
        main.findViewById(R.id.activity_new_tab_main_biao_4).performClick();
        AppHost.runFor(300);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a screen from a tap on from's view id and follows it, from going behind it. */
    private static Activity open(Activity from, int id) throws Exception {
        // pause mirrors Android pausing the caller before the new screen starts; follow then
        // builds the started activity and runs 300 ms.
        from.findViewById(id).performClick();
        pause(from);
        return AppHost.follow(from, 300);
    }

    @Test
    public void accountTabShowsTheUserCacheAndSwitches() throws Exception {
        NewTabMainActivity main = tabs("xiaoming@example.com", "secret1");
        File cache = new File(AppConfig.workDirs.get("WORK_DIR_IMG_CACHE"));
        // the covers and avatars the tabs show go to the image cache: wait until it stops growing
        long size = -1;
        // Polls at most 20 times, 500 ms apart (10 s), until the cache size is positive and equals
        // the previous reading; size starts at -1 so the first round always runs. For readings 0,
        // 8000, 12000, 12000 the loop stops on the fourth.
        for (int i = 0; i < 20 && (size <= 0 || size != FileSizeUtils.getDirSize(cache)); i++) {
            size = FileSizeUtils.getDirSize(cache);
            AppHost.runFor(500);
        }
        assertTrue(size > 0);
        main.findViewById(R.id.activity_new_tab_main_biao_4).performClick();
        AppHost.runFor(300);
        assertEquals("小明", text(main, R.id.fragment_account_name));
        assertEquals("爱看剧", text(main, R.id.fragment_account_desc));
        // The tab must show the size of the same directory, formatted the way FileSizeUtils does
        // it.
        assertEquals(FileSizeUtils.formatSize(FileSizeUtils.getDirSize(cache)), text(main, R.id.fragment_account_cache_dirsize));

        View clear = main.findViewById(R.id.fragment_account_clear_cache);
        clear.performClick();
        // The button stays disabled while the clearing runs and is enabled again once the label
        // reads "0B".
        assertFalse(clear.isEnabled());
        assertTrue(AppHost.waitFor(() -> text(main, R.id.fragment_account_cache_dirsize).equals("0B"), 5000));
        // Clearing empties the cache directory but keeps the directory itself.
        assertEquals(0, cache.list().length);
        assertTrue(cache.isDirectory());
        assertTrue(clear.isEnabled());

        // push: off stops the push service, on starts it again
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        View push = main.findViewById(R.id.fragment_account_slideswitch_tuisong);
        push.performClick();
        // The first tap stores 1 and stops JPushService; getNextStoppedService consumes the
        // record, while peekNextStartedService below only looks at it.
        assertEquals(1, SharedPrefsUtils.getInt(main, "ACCEPT_TUISONG"));
        assertEquals(JPushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        push.performClick();
        assertEquals(2, SharedPrefsUtils.getInt(main, "ACCEPT_TUISONG"));
        assertEquals(JPushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());

        View net = main.findViewById(R.id.fragment_account_slideswitch_net);
        net.performClick();
        // The network switch follows the same pattern: 1 after the first tap, 2 after the second.
        assertEquals(1, SharedPrefsUtils.getInt(main, "TWOG_THREEG_FOURG_NOTIFICATION"));
        net.performClick();
        assertEquals(2, SharedPrefsUtils.getInt(main, "TWOG_THREEG_FOURG_NOTIFICATION"));

        main.findViewById(R.id.account_activity_setting).performClick();
        // nextScreen only reads the started intent, so the tab stays in front for the next tap.
        assertEquals(SettingActivity.class.getName(), nextScreen().getComponent().getClassName());
        main.findViewById(R.id.fragment_account_enter_edit).performClick();
        assertEquals(AccountEditActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void profileEditsReachTheServerAndShowOnTheTab() throws Exception {
        String email = newAccount("阿青");
        NewTabMainActivity main = accountTab(email);
        Activity edit = open(main, R.id.fragment_account_enter_edit);
        assertEquals("阿青", text(edit, R.id.activty_account_edit_account_name_value));

        // name: an empty one can't be saved; a new one can
        Activity name = open(edit, R.id.activty_account_edit_account_name_value);
        assertTrue(name instanceof AccountEditNameActivity);
        EditText box = name.findViewById(R.id.activity_account_edit_name_edittext);
        View save = name.findViewById(R.id.activity_account_edit_name_save_button);
        // An empty name is refused: the screen stays open and the server keeps the old name.
        box.setText("");
        save.performClick();
        AppHost.runFor(300);
        assertFalse(name.isFinishing());
        assertEquals("阿青", serverAccount(email).get("name").getAsString());
        box.setText("青青");
        save.performClick();
        // A valid name closes the screen at once; the second of running lets the upload finish
        // before resume refreshes the editor.
        assertTrue(name.isFinishing());
        AppHost.runFor(1000);
        resume(edit);

        Activity gender = open(edit, R.id.activity_account_edit_account_gender_value);
        gender.findViewById(R.id.activity_account_edit_gender_female_text).performClick();
        assertTrue(gender.isFinishing());
        AppHost.runFor(1000);
        resume(edit);

        Activity autograph = open(edit, R.id.activity_account_edit_account_autograph_value);
        ((EditText) autograph.findViewById(R.id.activity_account_edit_autograph_autograph)).setText("周末追剧");
        autograph.findViewById(R.id.activity_account_edit_autograph_save_button).performClick();
        assertTrue(autograph.isFinishing());
        AppHost.runFor(1000);
        resume(edit);

        // Each edit is checked in three places: the editor's labels, the server's account, and the
        // local User row whose _id is the server's account id.
        assertEquals("青青", text(edit, R.id.activty_account_edit_account_name_value));
        assertEquals("女", text(edit, R.id.activity_account_edit_account_gender_value));
        assertEquals("周末追剧", text(edit, R.id.activity_account_edit_account_autograph_value));
        JsonObject stored = serverAccount(email);
        assertEquals("青青", stored.get("name").getAsString());
        assertEquals("女", stored.get("gender").getAsString());
        assertEquals("周末追剧", stored.get("autograph").getAsString());
        User user = new Select().from(User.class).where("_id = ?", stored.get("id").getAsInt()).executeSingle();
        assertEquals("青青", user.name);
        assertEquals("周末追剧", user.autograph);

        edit.findViewById(R.id.activity_account_edit_left).performClick();
        assertTrue(edit.isFinishing());
        // Resuming the tab makes it reload the account, so the name, signature and gender icon
        // show the new values.
        resume(main);
        assertEquals("青青", text(main, R.id.fragment_account_name));
        assertEquals("周末追剧", text(main, R.id.fragment_account_desc));
        ImageView icon = main.findViewById(R.id.fragment_account_gender_pic);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.account_index_icon_female, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** A picture taken on the device: a w x h image of one colour in the given folder. */
    private static File picture(String folder, String name, int w, int h) throws Exception {
        // Writes a one-colour bitmap to a folder of the external storage, as PNG for a ".png" name
        // and as JPEG at quality 90 otherwise.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which the size and colour checks below rely
     * on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anAvatarIsPickedCroppedAndUploaded() throws Exception {
        // Registering the provider under the authority "media" lets the selector's media queries
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Two pictures in Camera and one in Screenshots: three pictures in two folders.
        File taken = picture("DCIM/Camera", "holiday.jpg", 640, 480);
        picture("DCIM/Camera", "street.jpg", 480, 640);
        picture("Pictures/Screenshots", "screen.png", 300, 300);
        String email = newAccount("小照");
        NewTabMainActivity main = accountTab(email);
        Activity edit = open(main, R.id.fragment_account_enter_edit);

        edit.findViewById(R.id.activity_account_edit_avatar_area).performClick();
        pause(edit);
        // The intent is kept so the selector's result can be handed back to the editor later.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity select = AppHost.follow(edit, 1000);
        assertTrue(select instanceof ImageSelectActivity);
        // the folder with the most pictures first; one picture at most
        GridView grid = select.findViewById(R.id.id_gridView);
        // The grid opens on Camera, the folder with two pictures, while the total counts all
        // three.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("3张", text(select, R.id.id_total_count));
        // The grid's order is not fixed, so the index of holiday.jpg is looked up; the other index
        // is 1 - holiday.
        int holiday = grid.getAdapter().getItem(0).equals("holiday.jpg") ? 0 : 1;
        grid.getAdapter().getView(holiday, null, grid).performClick();
        grid.getAdapter().getView(1 - holiday, null, grid).performClick();
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        // another folder from the list below keeps the limit
        select.findViewById(R.id.id_bottom_ly).performClick();
        PopupWindow folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(folders.isShowing());
        // The popup's content is a view tree, and findList picks the first list in it.
        ListView rows = findList(folders.getContentView());
        assertEquals(2, rows.getAdapter().getCount());
        // The folder rows are not in a fixed order either, so the Screenshots row is found by its
        // name.
        int screenshots = ((com.zhy.a.a_2) rows.getAdapter().getItem(0)).c().equals("Screenshots") ? 0 : 1;
        rows.performItemClick(null, screenshots, screenshots);
        assertFalse(folders.isShowing());
        assertEquals("Screenshots", text(select, R.id.id_choose_dir));
        assertEquals(1, grid.getAdapter().getCount());
        // Resetting the toast makes sure the check below sees a toast from this tap: holiday.jpg
        // is still selected, so the limit of one applies across folders.
        ShadowToast.reset();
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.activity_imgselector_queding).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Confirming returns only holiday.jpg's path, the picture chosen in the first folder.
        assertEquals(List.of(taken.getAbsolutePath()), shadowOf(select).getResultIntent().getStringArrayListExtra("SelectMainActivity_Result"));

        // the crop screen uploads the cropped picture and hands back RESULT_OK
        shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity cropper = AppHost.follow(edit, 300);
        assertTrue(cropper instanceof AccountEditAvatarActivity);
        ImageView photo = cropper.findViewById(com.edmodo.cropper.R.id.ImageView_image);
        // The cropper shows the picture at its full 640-pixel width.
        assertEquals(640, ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // a pause (a glance at a notification) keeps the picture to crop
        pause(cropper);
        resume(cropper);
        cropper.findViewById(R.id.activity_avatar_edit_queding).performClick();
        // The upload runs in the background, so the test waits up to 5 s for the cropper to close.
        assertTrue(AppHost.waitFor(cropper::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // the server holds the new avatar: a square JPEG named after the picture
        String avatar = serverAccount(email).get("profile_image_url").getAsString();
        // The server names the stored avatar after the picture with digits appended, e.g.
        // ".../avatars/holiday42.jpg".
        assertTrue(avatar, avatar.matches(".*/avatars/holiday\\d+\\.jpg"));
        // getAvatar(100) appends "?size=x100" to the stored URL.
        assertEquals(avatar + "?size=x100", Application.getInstance().getSession().account.getAvatar(100));
        byte[] jpeg = downloaded(avatar);
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertNotNull(image);
        assertTrue(image.getWidth() > 0);
        // The cropped upload is square.
        assertEquals(image.getWidth(), image.getHeight());
        ImageView shown = edit.findViewById(R.id.activity_account_edit_account_avatar_img);
        // the account editor shows it: the picture's colour, not the placeholder's
        assertTrue(AppHost.waitFor(() -> {
            Bitmap b = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap();
            // The centre pixel must match the green and blue channels picture() painted, within 12
            // to allow for JPEG loss.
            int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            return Math.abs(android.graphics.Color.green(p) - 0x66) < 12 && Math.abs(android.graphics.Color.blue(p) - 0xCC) < 12;
        }, 5000));
    }

    private static byte[] downloaded(String url) throws Exception {
        // Only the path of the stored URL is kept; host and port come from the system property
        // elementary.server.http.
        String path = new URL(url).getPath();
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("elementary.server.http") + path).openConnection();
        assertEquals(200, c.getResponseCode());
        // A wrong status or content type fails here, before ImageIO tries to decode the bytes.
        assertEquals("image/jpeg", c.getContentType());
        return c.getInputStream().readAllBytes();
    }

    /**
     * Depth-first search for the first ListView in v's tree; it returns null if there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aGuestBindsWeChat() throws Exception {
        Backend.start();
        AppHost.useWifi();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_guest).performClick();
        Activity guest = AppHost.follow(login, 300);
        guest.findViewById(R.id.fragment_strangelogin_submit).performClick();
        // The guest sign-in takes longer, so the follow runs 2500 ms; the session must then mark
        // the account as a tourist.
        NewTabMainActivity main = (NewTabMainActivity) AppHost.follow(guest, 2500);
        assertTrue(Application.getInstance().getSession().account.tourist);
        main.findViewById(R.id.activity_new_tab_main_biao_4).performClick();
        AppHost.runFor(300);

        // a guest's profile button binds the account
        Activity bind = open(main, R.id.fragment_account_enter_edit);
        // For a guest the profile button opens the binding screen instead of the editor.
        assertTrue(bind instanceof AccountBindActivity);
        bind.findViewById(R.id.activity_account_bind_weixin).performClick();
        pause(bind);
        AppHost.follow(bind, 300); // WeChat answers through WXEntryActivity
        resume(bind);
        // Binding finishes the screen and turns the guest into a regular account with a generated
        // WeChat user name.
        assertTrue(AppHost.waitFor(bind::isFinishing, 5000));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        User account = Application.getInstance().getSession().account;
        assertFalse(account.tourist);
        assertTrue(account.name, account.name.startsWith("微信用户"));
        // Resuming the tab makes it show the bound account's name.
        resume(main);
        assertEquals(account.name, text(main, R.id.fragment_account_name));
        // bound now: the same button edits the profile
        main.findViewById(R.id.fragment_account_enter_edit).performClick();
        assertEquals(AccountEditActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void settingsShowTheVersionAndOpenTheServersPages() throws Exception {
        NewTabMainActivity main = accountTab(newAccount("小设"));
        Activity settings = open(main, R.id.account_activity_setting);
        assertTrue(settings instanceof SettingActivity);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The label is a fixed prefix and five spaces followed by the installed versionName.
        assertEquals("版本信息     " + version, text(settings, R.id.activity_setting_version_message));

        // links and titles are parallel arrays: each link's page must show the title at the same
        // index.
        int[] links = {R.id.activity_setting_user_protocol, R.id.activity_setting_privacy, R.id.activity_setting_about};
        String[] titles = {"服务协议", "隐私政策", "关于Example"};
        for (int i = 0; i < links.length; i++) {
            AppHost.runFor(1000); // the screen takes one tap a second
            Activity web = open(settings, links[i]);
            assertTrue(web instanceof WebviewActivity);
            assertNotNull(withText(web.getWindow().getDecorView(), titles[i]));
            // The page URL the WebView last loaded is fetched directly and must answer 200 with
            // HTML.
            String url = shadowOf((WebView) web.findViewById(R.id.activity_webview_webview)).getLastLoadedUrl();
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, page.getResponseCode());
            assertTrue(page.getContentType().startsWith("text/html"));
            // The back tap is spaced a second from the tap that opened the page, so the screen
            // accepts it.
            AppHost.runFor(1000);
            web.findViewById(R.id.activity_webview_left_nav_button).performClick();
            assertTrue(web.isFinishing());
            resume(settings);
        }
        // The settings back button likewise needs a second after the last tap.
        AppHost.runFor(1000);
        settings.findViewById(R.id.activity_setting_left_nav_button).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cacheSizeAddsUpNestedFilesAndClearingKeepsTheFolder() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "imgs");
        new File(dir, "a/b").mkdirs();
        Files.write(new File(dir, "one"), 1000);
        Files.write(new File(dir, "a/two"), 1536);
        Files.write(new File(dir, "a/b/three"), 2048);
        // 1000 + 1536 + 2048 = 4584 bytes, summed through both nested folders.
        assertEquals(4584, FileSizeUtils.getDirSize(dir));
        // 4584 / 1024 = 4.477, shown with two decimals as "4.48KB"; 1536 KB is 1.5 MB, shown
        // without a trailing zero.
        assertEquals("4.48KB", FileSizeUtils.formatSize(4584));
        assertEquals("0B", FileSizeUtils.formatSize(0));
        assertEquals("1.5MB", FileSizeUtils.formatSize(1536 * 1024));
        assertTrue(CacheCleaner.clean(dir.getAbsolutePath()));
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
        // Cleaning a path that does not exist also reports success.
        assertTrue(CacheCleaner.clean(new File(dir, "missing").getAbsolutePath()));
    }

    /** Test data files. */
    private static final class Files {
        /**
         * Writes a file of the given length, all zero bytes; only the length matters to the size
         * checks.
         */
        static void write(File f, int bytes) throws Exception {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[bytes]);
            }
        }
    }
}
