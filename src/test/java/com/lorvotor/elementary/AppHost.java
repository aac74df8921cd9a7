package com.lorvotor.elementary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvotor.elementary.utils.download.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host: starts the app as Android would (the Application first, then the manifest's launcher
 * activity, then each screen it moves to), prints the visible texts of the screen it reaches and
 * saves a PNG of it. Not a test by name: RunApp runs it; tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** The host machine's network: connected over Wi-Fi. */
    public static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static final java.util.Map<String, Service> services = new java.util.HashMap<>();
    private static Context servicesOf;

    /**
     * Android's part for services: each service the app starts is created and given the command,
     * one it stops is destroyed, and a bind to the download service connects to a running one.
     */
    public static void startServices() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) {
            servicesOf = app;
            services.clear();
            services.put(DownloadService.class.getName(), Robolectric.buildService(DownloadService.class).create().get());
            shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                    new ComponentName(app.getPackageName(), DownloadService.class.getName()),
                    services.get(DownloadService.class.getName()).onBind(new Intent()));
        }
        Intent started;
        while ((started = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
                service = Robolectric.buildService(c, started).create().get();
                services.put(name, service);
            }
            service.onStartCommand(started, 0, 1);
        }
        Intent stopped;
        while ((stopped = shadowOf((android.app.Application) app).getNextStoppedService()) != null) {
            Service service = services.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.onDestroy();
            }
        }
    }

    /**
     * Runs the main looper for the given real time, its clock kept in step, so background work
     * can post back and delayed steps come due as they would.
     */
    public static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            startServices();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Signs in through the app's own sign-in screen, as a user would, and returns the screen the
     * app moves to (SecondSplashActivity).
     */
    public static Activity signIn(String login, String password) throws Exception {
        Backend.start();
        useWifi();
        Activity screen = Robolectric.buildActivity(com.lorvotor.elementary.activity.LoginActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.activity_login_account)).setText(login);
        ((TextView) screen.findViewById(R.id.activity_login_password)).setText(password);
        screen.findViewById(R.id.activity_login_submit).performClick();
        waitFor(() -> com.lorvotor.elementary.activity.Application.getInstance().getSession() != null, 20000);
        return follow(screen, 100);
    }

    /** Runs the app until the condition holds, for at most the given real time; says whether it does. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runFor(100);
        }
        return true;
    }

    /** A request to the replacement server, as another client would send it; returns the body. */
    public static String server(String method, String path, String form) throws Exception {
        Backend.start();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + System.getProperty("elementary.server.http") + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (java.io.OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    public static Activity launcher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        return Robolectric.buildActivity(c, main).setup().visible().get();
    }

    /** Follows the screens that the given one starts, until none is started within the wait. */
    public static Activity follow(Activity current, long waitMillis) throws Exception {
        while (true) {
            runFor(waitMillis);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return current;
            }
            System.out.println("SCREEN " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(c, next).setup().visible().get();
        }
    }

    /** The texts of the visible TextViews below v, in drawing order. */
    public static List<String> texts(View v) {
        List<String> out = new java.util.ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public static void printTexts(View v, String indent) {
        for (String t : texts(v)) {
            System.out.println("TEXT " + indent + t);
        }
    }

    public static void save(View root, String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot.dir", "target"), name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("PNG " + out.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        Backend.start();
        useWifi();
        Activity screen = follow(launcher(), 3000);
        System.out.println("REACHED " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView(), "");
        save(screen.getWindow().getDecorView().getRootView(), "screen.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG");
            printTexts(dialog.getWindow().getDecorView(), "  ");
            save(dialog.getWindow().getDecorView().getRootView(), "dialog.png");
        }
    }
}
