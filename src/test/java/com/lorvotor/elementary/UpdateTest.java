/*
 * Runs the in-app update flow under Robolectric, from the splash's update question to the finished
 * download. The first test lowers the installed version name and launches the splash, then accepts
 * the dialog. It checks the request the app handed to the download manager: its source URL,
 * allowed network and destination. download() then plays the download provider for that request,
 * writing the fetched bytes and broadcasting completion, after which the test checks the stored
 * file and that no activity was started. lastRequest() lets a test tell whether anything was
 * enqueued, and Backend.start and AppHost.useWifi run before the app starts in each test.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvotor.elementary.services.UpdateService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** App update: the splash's update dialog, UpdateService, Android's download manager, the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Robolectric's application for the current test; the helpers reach system services through
     * it, so they see the same shadows the app uses.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The id of the last request the app gave to Android's download manager (0 for none). */
    private static long lastRequest() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        long last = 0;
        // The shadow gives no request count, so ids 1 to 999 are scanned and the highest one
        // holding a request is kept; gaps do not stop the scan and ids from 1000 up are not seen.
        // With requests 1 and 3 queued the result is 3, with none it stays 0.
        for (long id = 1; id < 1000; id++) {
            last = dm.getRequest(id) != null ? id : last;
        }
        return last;
    }

    /**
     * Null when nothing was enqueued under the id, as the null check in lastRequest() relies on.
     */
    private static DownloadManager.Request request(long id) {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    /**
     * Android's download provider, the host's part: runs the download when the request allows the
     * current network, stores the file where the request says, names it (the title) after the file
     * as the provider does, and announces the completion.
     */
    private static boolean download(long id) throws Exception {
        DownloadManager.Request request = request(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        NetworkInfo net = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Maps the active network to the request's flag bits: no network gives 0, Wi-Fi gives
        // NETWORK_WIFI and any other type NETWORK_MOBILE. A Wi-Fi-only request on mobile data thus
        // gives NETWORK_WIFI & NETWORK_MOBILE = 0.
        int allowed = net == null ? 0 : net.getType() == ConnectivityManager.TYPE_WIFI
                ? DownloadManager.Request.NETWORK_WIFI : DownloadManager.Request.NETWORK_MOBILE;
        // A false return means the download is held back, so a test can see that the request's
        // network restriction is kept.
        if ((shadow.getAllowedNetworkTypes() & allowed) == 0) {
            return false;
        }
        File file = new File(shadow.getDestination().getPath());
        // The parent directories are made first because the write below needs them to exist.
        file.getParentFile().mkdirs();
        // The request's URI is fetched with the JDK, so the test server must be reachable from the
        // host at that address.
        try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        request.setTitle(file.getName());
        // Status is set before the broadcast so a receiver that queries the manager on
        // ACTION_DOWNLOAD_COMPLETE finds the download successful; the extra carries the id the app
        // got back from enqueue.
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return true;
    }

    @Test
    public void updateDownloadsThePackageOverWifiAndChecksItsSignature() throws Exception {
        Backend.start();
        AppHost.useWifi();
        // The package manager's own info is changed, before launch, so the app's version check
        // reads 0.9.0 as the installed version.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.versionName = "0.9.0";
        AppHost.launcher();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("程序将开始下载新版本,是否继续?", String.valueOf(shadowOf(dialog).getMessage()));
        // Accepting the dialog starts the update; the half second of run time lets the request
        // reach the download manager.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runFor(500);

        // The newest request is taken as the one the accept produced.
        long id = lastRequest();
        DownloadManager.Request request = request(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        // Built from the system property naming the test server, so the check holds for whichever
        // host the run uses.
        assertEquals("https://" + System.getProperty("elementary.server") + "/v1/app_downloads/show?id=1", shadow.getUri().toString());
        // Only the Wi-Fi bit is set, so download() would return false on mobile data.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadow.getAllowedNetworkTypes());
        assertTrue(shadow.getDestination().getPath(), shadow.getDestination().getPath().endsWith("/Download/lorvotor.apk"));

        // Succeeds because useWifi() above made the active network Wi-Fi.
        assertTrue(download(id));
        assertTrue(FeedFlowTest.toast("安装包已下载完成，将自动开始安装"));
        File apk = new File(shadow.getDestination().getPath());
        // The downloaded bytes must equal picture.png beside the server's data directory, byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(new File(new File(System.getProperty("server.data")).getParentFile(), "picture.png").toPath()),
                Files.readAllBytes(apk.toPath()));
        // the package is not signed like the installed app: it is not handed to the installer
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void updateWithoutADownloadAddressDownloadsNothing() throws Exception {
        Backend.start();
        AppHost.useWifi();
        // Taken before the service starts, so any request the service enqueues would show up as a
        // higher last id.
        long before = lastRequest();
        // The intent carries no extras, so the service is given no address to download from.
        app().startService(new Intent(app(), UpdateService.class));
        AppHost.runFor(300);
        // An unchanged last id shows nothing was enqueued.
        assertEquals(before, lastRequest());
    }
}
