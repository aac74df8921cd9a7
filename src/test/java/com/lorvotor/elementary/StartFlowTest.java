/*
 * Drives the app's start path under Robolectric: the launcher splash with its version and network
 * checks, the start picture recorded through ActiveAndroid, password, guest and e-mail sign-up
 * screens, the agreement page, and sign-out from the account editor. Before each test a backend is
 * started and the network is set to Wi-Fi, and single tests then replace the connectivity or the
 * package version before launching. Screens are driven by typing into their fields and clicking.
 * Results are read from toasts, alert dialogs, started intents and services, the database,
 * preferences and the session in the Application singleton. The helpers run the app in steps until
 * a dialog appears or a submit button is enabled again, so background work ends before the
 * asserts.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.activity.AccountEditActivity;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.Email_Reg_Activity;
import com.lorvotor.elementary.activity.LoginActivity;
import com.lorvotor.elementary.activity.SecondSplashActivity;
import com.lorvotor.elementary.activity.WebviewActivity;
import com.lorvotor.elementary.model.Session;
import com.lorvotor.elementary.model.startup.MyFile;
import com.lorvotor.elementary.services.UpdateService;
import com.lorvotor.elementary.utils.download.DownloadService;
import com.lorvotor.elementary.utils.task_manager.LocalTaskService;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.ValidationUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** The start flow: splash, version gate, start picture, sign-in, registration, pages, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Robolectric's application context, used to reach the package manager, connectivity, activity
     * manager and shared preferences that the tests change or read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts with the backend started here and a Wi-Fi
     * connection; tests that need another network state replace it after this.
     */
    @Before
    public void server() throws Exception {
        Backend.start();
        AppHost.useWifi();
    }

    /**
     * Polls for an AlertDialog for up to millis of wall-clock time, because the loop compares
     * System.currentTimeMillis, and runs the app for 100 ms between checks. It returns the latest
     * dialog cast to AlertDialog: null if no dialog appeared, and a ClassCastException if the
     * latest dialog is of another kind.
     */
    private static AlertDialog dialogAfter(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < end) {
            AppHost.runFor(100);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * String.valueOf turns a dialog without a message into the text "null" instead of throwing, so
     * the equality check fails with a readable value.
     */
    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * With the default package version and Wi-Fi, following the launcher's splash must reach
     * LoginActivity, and the latest toast must be the exact text checked below.
     */
    @Test
    public void listedVersionGoesOnToSignIn() throws Exception {
        Activity reached = AppHost.follow(AppHost.launcher(), 3000);
        assertTrue(reached instanceof LoginActivity);
        assertEquals("当前无可用的用户会话，请先登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Lowers the installed version to 0.9.0 and expects an update prompt within 20 s. Accepting it
     * must start UpdateService with a download URL built from the elementary.server system
     * property.
     */
    @Test
    public void unlistedVersionOffersTheUpdate() throws Exception {
        // getInternalMutablePackageInfo gives the stored PackageInfo itself, so the versionName
        // set here is what the app reads when the launcher starts next.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "0.9.0";
        AppHost.launcher();
        AlertDialog dialog = dialogAfter(20000);
        assertEquals("程序将开始下载新版本,是否继续?", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click queued, so the service start is recorded
        // before it is peeked.
        ShadowLooper.idleMainLooper();
        Intent update = shadowOf((android.app.Application) app).peekNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        String url = update.getBundleExtra("URL_UPDATE_SERVICE").getString("INFO_UPDATE_SERVICE");
        assertEquals("https://" + System.getProperty("elementary.server") + "/v1/app_downloads/show?id=1", url);
    }

    @Test
    public void mobileDataAsksBeforeGoingOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, type TYPE_MOBILE, subtype 0, available true and state
        // CONNECTED: a live mobile connection that is not Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Activity splash = AppHost.launcher();
        AlertDialog dialog = dialogAfter(10000);
        assertEquals("不是Wifi网络，继续么？", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button is clicked, the same splash must still go on to sign-in.
        assertTrue(AppHost.follow(splash, 3000) instanceof LoginActivity);
    }

    @Test
    public void noNetworkOffersOnlyExit() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-connection case; the launcher is started only after it
        // is set.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.launcher();
        AlertDialog dialog = dialogAfter(10000);
        assertEquals("现在没有可用的网络", message(dialog));
        // Checking against VISIBLE accepts both GONE and INVISIBLE for the positive button.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
    }

    /**
     * A launch must record a MyFile row within 30 s, set the IS_START_PIC_FROM_NET preference and
     * store a file whose MD5 matches the row. The second splash then shows the picture, hides it
     * once the recorded checksum is changed, and a later launch must record the file again.
     */
    @Test
    public void startPictureIsDownloadedRecordedAndShown() throws Exception {
        AppHost.launcher();
        // executeSingle returns the first row or null, so this waits until at least one file has
        // been recorded.
        assertTrue(AppHost.waitFor(() -> new Select().from(MyFile.class).executeSingle() != null, 30000));
        MyFile file = new Select().from(MyFile.class).executeSingle();
        assertTrue(SharedPrefsUtils.getBoolean(app, "IS_START_PIC_FROM_NET"));
        // DigestUtils.md5Hex gives 32 lowercase hex characters, so md5_value must be stored in
        // that form to compare equal.
        try (FileInputStream in = new FileInputStream(file.local_uri)) {
            assertEquals(DigestUtils.md5Hex(in), file.md5_value);
        }
        Activity second = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        // One second of app time lets the new splash finish its start before the image's
        // visibility is read.
        AppHost.runFor(1000);
        assertEquals(View.VISIBLE, second.findViewById(R.id.activity_splash_second_img).getVisibility());

        // a picture whose checksum no longer matches is not shown
        file.md5_value = "0";
        // "0" can never equal a 32-character MD5 hex string, so the saved row no longer matches
        // the file on disk.
        file.save();
        second = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        AppHost.runFor(1000);
        assertEquals(View.GONE, second.findViewById(R.id.activity_splash_second_img).getVisibility());

        // the next start, while both services still run idle, fetches and records it again
        java.util.List<android.app.ActivityManager.RunningServiceInfo> running = new java.util.ArrayList<>();
        // The running-services list given to the shadow ActivityManager holds entries for
        // LocalTaskService and DownloadService only, so a lookup of running services reports
        // exactly those two.
        for (Class<?> service : new Class<?>[]{LocalTaskService.class, DownloadService.class}) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app, service);
            running.add(info);
        }
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        AppHost.launcher();
        // The launch has fetched and saved the picture again once the recorded checksum is
        // something other than "0".
        assertTrue(AppHost.waitFor(() -> !"0".equals(((MyFile) new Select().from(MyFile.class).executeSingle()).md5_value), 30000));
    }

    /**
     * Builds a fresh LoginActivity, types the credentials and clicks submit. It then runs the app
     * until the submit button is enabled again, for at most 20 s. The waitFor result is not
     * checked; the callers' toast and session asserts decide the outcome.
     */
    private static Activity submitLogin(String login, String password) throws Exception {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.activity_login_account)).setText(login);
        ((TextView) screen.findViewById(R.id.activity_login_password)).setText(password);
        View submit = screen.findViewById(R.id.activity_login_submit);
        submit.performClick();
        AppHost.waitFor(submit::isEnabled, 20000);
        return screen;
    }

    /**
     * A wrong password and an unknown account must each leave the server's message as the latest
     * toast, and neither attempt may leave a session behind.
     */
    @Test
    public void signInErrorsShowTheServersMessage() throws Exception {
        submitLogin("xiaoming@example.com", "wrong1");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        submitLogin("nobody@example.com", "secret1");
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(Application.getInstance().getSession());
    }

    /**
     * The guest submit must create a session within 20 s. The screen that follows is the second
     * splash, and the session's account is flagged as a tourist.
     */
    @Test
    public void guestSignInMakesATouristSession() throws Exception {
        Activity guest = Robolectric.buildActivity(com.lorvotor.elementary.activity.StrangeLoginActivity.class).setup().get();
        guest.findViewById(R.id.fragment_strangelogin_submit).performClick();
        assertTrue(AppHost.waitFor(() -> Application.getInstance().getSession() != null, 20000));
        assertTrue(AppHost.follow(guest, 100) instanceof SecondSplashActivity);
        assertTrue(Application.getInstance().getSession().account.tourist);
    }

    /**
     * Same pattern as submitLogin for the e-mail sign-up screen: it fills address, nickname and
     * password, clicks submit and waits up to 20 s for the button to be enabled again.
     */
    private static Activity register(String email, String name, String password) throws Exception {
        Activity screen = Robolectric.buildActivity(Email_Reg_Activity.class).setup().get();
        ((TextView) screen.findViewById(R.id.fragment_email_reg_email)).setText(email);
        ((TextView) screen.findViewById(R.id.fragment_email_reg_nickname)).setText(name);
        ((TextView) screen.findViewById(R.id.fragment_email_reg_password)).setText(password);
        View submit = screen.findViewById(R.id.fragment_email_reg_submit);
        submit.performClick();
        AppHost.waitFor(submit::isEnabled, 20000);
        return screen;
    }

    /**
     * A new address signs up, reaches the second splash and gets a session with the chosen name.
     * The same address and password must then work through the normal sign-in.
     */
    @Test
    public void registrationCreatesTheAccountAndSession() throws Exception {
        Activity screen = register("xiaohong@example.com", "小红", "secret_3");
        assertTrue(AppHost.follow(screen, 100) instanceof SecondSplashActivity);
        Session session = Application.getInstance().getSession();
        assertEquals("小红", session.account.name);

        // the new account signs in again with its password
        session.delete();
        submitLogin("xiaohong@example.com", "secret_3");
        assertEquals("xiaohong@example.com", Application.getInstance().getSession().account.email);
    }

    /**
     * An empty field, a malformed address and a three-character password are each refused with
     * their own toast, and an address already in use gets a refusal as well. None of the four
     * attempts may create a session.
     */
    @Test
    public void registrationRefusesBadInput() throws Exception {
        register("", "小红", "secret_3");
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        register("not-an-email", "小红", "secret_3");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        register("xiaohong@example.com", "小红", "abc");
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        // One second of app time passes before the duplicate-address attempt, so the earlier
        // attempts' work has ended before the toast below is read.
        AppHost.runFor(1000);
        register("xiaoming@example.com", "小明", "secret_3");
        assertEquals("邮箱已被注册", ShadowToast.getTextOfLatestToast());
        assertNull(Application.getInstance().getSession());
    }

    /**
     * Clicking the agreement text must start WebviewActivity with the page URL as the intent's
     * action rather than as an extra. The activity built from that intent must load the same URL
     * into its WebView, and a direct HTTP request to the page must return 200.
     */
    @Test
    public void agreementPageLoadsFromTheServer() throws Exception {
        Activity screen = Robolectric.buildActivity(Email_Reg_Activity.class).setup().get();
        screen.findViewById(R.id.fragment_email_reg_agreement_txt).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // The page uses plain HTTP on the host from elementary.server.http, unlike the HTTPS
        // elementary.server host that the update download uses.
        String url = "http://" + System.getProperty("elementary.server.http") + "/about.html";
        assertEquals(url, page.getAction());
        Activity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        // The WebView has no id to look up, so it is found by walking the decor view.
        WebView view = findWebView(web.getWindow().getDecorView());
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Depth-first search that checks a view before its children, and children in index order. It
     * returns the first WebView found, or null when the tree holds none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * After a sign-in, the logout button on the account editor opens a dialog, and the test
     * confirms with its negative button. The session must be gone, and following on must reach
     * LoginActivity.
     */
    @Test
    public void signOutLeavesTheUserAtSignIn() throws Exception {
        AppHost.signIn("xiaoming@example.com", "secret1");
        Activity edit = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        edit.findViewById(R.id.activity_account_edit_logout_button).performClick();
        AlertDialog dialog = dialogAfter(10000);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The looper is idled so the work queued by the click runs before the session is checked.
        ShadowLooper.idleMainLooper();
        assertNull(Application.getInstance().getSession());
        assertTrue(AppHost.follow(edit, 2500) instanceof LoginActivity);
    }

    /**
     * compareVersions returns 0 for equal versions, -1 when the first is lower and 1 when it is
     * higher, as the three cases show. isVersionFormat refuses two-part versions, and a
     * non-numeric version makes compareVersions throw IllegalArgumentException with the message
     * checked below.
     */
    @Test
    public void versionRulesOfTheWhitelist() {
        assertEquals(0, ValidationUtils.compareVersions("1.0.0", "1.0.0"));
        assertEquals(-1, ValidationUtils.compareVersions("0.9.0", "1.0.0"));
        assertEquals(1, ValidationUtils.compareVersions("1.0.1", "1.0.0"));
        assertFalse(ValidationUtils.isVersionFormat("1.0"));
        try {
            ValidationUtils.compareVersions("v1", "1.0.0");
            // Reached only if no exception was thrown; AssertionError is not an
            // IllegalArgumentException, so the catch below does not swallow it.
            throw new AssertionError("a version that is not x.y.z must be refused");
        } catch (IllegalArgumentException expected) {
            assertEquals("输入的参数不合法", expected.getMessage());
        }
    }
}
