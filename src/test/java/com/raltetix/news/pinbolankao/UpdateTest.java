package com.raltetix.news.pinbolankao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.raltetix.news.pinbolankao.activity.TransactionMainTabAct;
import com.raltetix.news.pinbolankao.requestnet.download.DownLoadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update job, from the version info read at launch to the install.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final String KEY = "PREF_KEY_INSTALL_APK_UIL";

    @Test
    public void splashReadsVersionInfoAndKeepsItWhenServerIsDown() throws Exception {
        HttpServer server = TestServer.start("1.0.0");
        StartApp.launch();
        server.stop(0);
        AheadNews2Application app = AheadNews2Application.getInstance();
        for (int launch = 0; launch < 2; launch++) {
            assertEquals("1.0.0", app.appVersion);
            assertEquals("Line one\\nLine two", app.appUpdateInfo);
            assertEquals(TestServer.base + "/update.apk", app.appUrl);
            // the same version offers no update
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(StartApp.launch().get().isFinishing());
        }
    }

    @Test
    public void newerVersionOffersUpdateThatStartsDownload() throws Exception {
        HttpServer server = TestServer.start("1.0.1");
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            TransactionMainTabAct main = StartApp.launch().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.app_name), shadowOf(dialog).getTitle());
            assertEquals("Line one\nLine two", shadowOf(dialog).getMessage());
            MainScreenTest.click(dialog, button);
            assertFalse(dialog.isShowing());
            Intent service = shadowOf(main).getNextStartedService();
            if (button == BUTTON_POSITIVE) {
                assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
                assertEquals(TestServer.base + "/update.apk", service.getStringExtra("url"));
            } else {
                assertNull(service);
            }
        }
        server.stop(0);
    }

    @Test
    public void downloadAsksForInstallPermissionThenInstalls() throws Exception {
        HttpServer server = TestServer.start("1.0.0");
        TransactionMainTabAct main = StartApp.launch().get();
        DownLoadService service = download(TestServer.base + "/update.apk");
        server.stop(0);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        File apk = new File(prefs(main).getString(KEY, ""));
        assertEquals(new File(main.getFilesDir(), "download"), apk.getParentFile());
        assertArrayEquals(TestServer.APK, Files.readAllBytes(apk.toPath()));
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0x55, ask.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        assertEquals("package:" + main.getPackageName(), ask.intent.getDataString());

        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.raltetix.news.pinbolankao.provider/download/update.apk", install.getDataString());
    }

    @Test
    public void failedDownloadOrRefusedResultInstallsNothing() throws Exception {
        HttpServer server = TestServer.start("1.0.0");
        TransactionMainTabAct main = StartApp.launch().get();
        download(TestServer.base + "/missing.apk");
        assertFalse(prefs(main).contains(KEY));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        download(TestServer.base + "/update.apk");
        server.stop(0);
        Intent ask = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        prefs(main).edit().clear().commit();
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Runs DownLoadService on the url until it stops itself, then the main thread's work. */
    private static DownLoadService download(String url) throws InterruptedException {
        DownLoadService service = Robolectric.buildService(DownLoadService.class, new Intent().putExtra("url", url))
                .create().startCommand(0, 1).get();
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
    }
}
