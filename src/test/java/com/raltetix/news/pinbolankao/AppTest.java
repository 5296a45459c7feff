/*
 * Robolectric tests that drive the app from launch through the main screen, the start-up prompts
 * and the update download. Before each test, serve starts a local HttpServer on a free port with
 * version.json and update.apk and points AppConfig.updateUrl at it; after each test the server
 * stops. StartApp.launch gives the main screen's ActivityController. Dialogs are read through
 * ShadowAlertDialog, started intents through activity shadows, and private members by reflection.
 */
package com.raltetix.news.pinbolankao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetix.news.pinbolankao.activity.TransactionMainTabAct;
import com.raltetix.news.pinbolankao.fragment.explore.ExploreListFragment;
import com.raltetix.news.pinbolankao.fragment.home.HomeFragment;
import com.raltetix.news.pinbolankao.fragment.home.YanbianMainActivity;
import com.raltetix.news.pinbolankao.fragment.main.MainTabFragment;
import com.raltetix.news.pinbolankao.fragment.tab.SubscribeFragment;
import com.raltetix.news.pinbolankao.fragment.tab.SubscribeListFragment;
import com.raltetix.news.pinbolankao.requestnet.download.DownLoadService;
import com.raltetix.news.pinbolankao.weiget.dialog.ReminderDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job of the app, from the launcher on: the main screen, the start-up prompts and the update.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Selected-tab text colour, parsed from the same string as BaseNewActivity.themeColor.
     */
    static final int THEME = Color.parseColor("#e76414");
    /**
     * Tab view ids in pager order: a click on TABS[i] must show page i, whatever the id names say.
     */
    static final int[] TABS = {R.id.main_tab0, R.id.main_tab1, R.id.main_tab3, R.id.main_tabf, R.id.main_tabv};
    /**
     * Body served as update.apk and compared byte for byte with the downloaded file.
     */
    static final byte[] APK = {'P', 'K', 5, 6, 0, 0};
    /**
     * Preference key under which DownLoadService stores the saved file's path, spelled exactly as
     * there.
     */
    static final String KEY = "PREF_KEY_INSTALL_APK_UIL";

    private HttpServer server;
    /**
     * Root address of the current server, including the port it was given.
     */
    private String base;
    private Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        // Version 1.0.0 is the default; tests that need a newer one stop the server and call serve
        // again.
        serve("1.0.0");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Stands in for the update server: version.json with this version, and update.apk. */
    private void serve(String version) throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        // In the JSON text, info holds a backslash followed by n, so the app stores that literal
        // pair; the dialog tests expect a real line break in its place.
        route("/version.json", ("{\"version\": \"" + version + "\", \"info\": \"Line one\\\\nLine two\", \"url\": \""
                + base + "/update.apk\"}").getBytes("UTF-8"));
        route("/update.apk", APK);
        server.start();
        // updateUrl is static and outlives a test, so each serve call points it at the current
        // server.
        AppConfig.updateUrl = base + "/version.json";
    }

    private void route(String path, final byte[] body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every request gets status 200 with the exact body length, and closing the
                // exchange finishes the response.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work posted by the button, such as the dismiss, before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    static void assertWhiteBar(TransactionMainTabAct main) {
        // Requires the opaque grey bar colour; under the mask, the light-icons flag must be set
        // and the fullscreen flag clear, and all other flags are ignored.
        assertEquals(0xffcccccc, main.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, main.getWindow().getDecorView().getSystemUiVisibility()
                & (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    // The main screen

    @Test
    public void launcherOpensFivePagesOnTheFirstTab() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        Class<?>[] pages = {YanbianMainActivity.class, SubscribeFragment.class, ExploreListFragment.class,
                SubscribeListFragment.class, MainTabFragment.class};
        // Page count and each page's class must match, in order.
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            assertSame(pages[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        assertEquals(0, pager.getCurrentItem());
        // At launch, the first tab's label carries the theme colour.
        assertEquals(THEME, ((TextView) main.findViewById(R.id.transaction_main_tab0_tv)).getCurrentTextColor());
        assertWhiteBar(main);
    }

    @Test
    public void tabShowsItsPageAndColoursOnlyItselfAndSwipesDoNothing() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Walking from the last tab down makes every click move away from the page already shown,
        // ending on page 0.
        for (int i = TABS.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            // The application's tabHostId follows the visible page.
            assertEquals(i, AheadNews2Application.getInstance().tabHostId);
            for (int j = 0; j < TABS.length; j++) {
                LinearLayout tab = (LinearLayout) main.findViewById(TABS[j]);
                // Only the selected label uses the theme colour; the others are grey.
                assertEquals(i == j ? THEME : Color.parseColor("#969696"), ((TextView) tab.getChildAt(1)).getCurrentTextColor());
                // the main_tab3 icon keeps its tint in this variant
                assertEquals(i == j || j == 2, ((ImageView) tab.getChildAt(0)).getColorFilter() != null);
            }
        }
        // a swipe from the left edge, which swipe-back would take, then one to the left
        for (int k = 0; k < 8; k++) {
            int action = k % 4 == 0 ? MotionEvent.ACTION_DOWN : k % 4 == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 10 ms apart at y = 100. The first gesture goes right through x = 5, 100,
            // 195, 290, starting inside the left edge; the second goes left through 300, 205, 110,
            // 15.
            main.dispatchTouchEvent(MotionEvent.obtain(0, 10 * k, action, k < 4 ? 5 + 95 * k : 680 - 95 * k, 100, 0));
        }
        // Neither swipe may change the page or close the activity.
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
    }

    @Test
    public void tabBroadcastSwitchesTabAndCategoryUntilDestroyed() throws Exception {
        ActivityController<TransactionMainTabAct> controller = StartApp.launch();
        TransactionMainTabAct main = controller.get();
        // Tab switch request: page 3 with category 7.
        Intent tab3 = new Intent("android.intent.action.MAIN").putExtra("tabIndex", 3).putExtra("classifyid", 7);
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(tab3).putExtra("msg", 1));
        // A copy carrying msg is ignored, so the tab stays at 0.
        assertEquals(0, AheadNews2Application.getInstance().tabHostId);
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(tab3);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(THEME, ((TextView) main.findViewById(R.id.transaction_main_tv4)).getCurrentTextColor());
        Field home = TransactionMainTabAct.class.getDeclaredField("homeFragment");
        Field classify = HomeFragment.class.getDeclaredField("classifyId");
        home.setAccessible(true);
        classify.setAccessible(true);
        // The category must reach the private classifyId of the activity's homeFragment, read by
        // reflection.
        assertEquals(7, classify.getInt(home.get(main)));
        // After destroy, a broadcast asking for tab 1 must leave tabHostId at 3.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(tab3).putExtra("tabIndex", 1));
        assertEquals(3, AheadNews2Application.getInstance().tabHostId);
    }

    @Test
    public void everyPageKeepsTheWhiteBarAndTopViewPadding() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        // i runs from 1 to 15, so i % 5 visits each tab three times, starting off page 0 and
        // ending back on it.
        for (int i = 1; i <= 3 * TABS.length; i++) {
            main.findViewById(TABS[i % TABS.length]).performClick();
            assertWhiteBar(main);
        }
        int barHeight = main.getResources().getDimensionPixelSize(
                main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        View top = main.findViewById(R.id.top_view);
        assertTrue(barHeight > 0);
        assertEquals(barHeight, top.getPaddingTop());
        assertEquals(barHeight, top.getLayoutParams().height);
    }

    @Test
    public void fullscreenCallbacksHideAndRestoreBars() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        for (int k = 0; k < 4; k++) {
            // k = 0..3 gives full = true, false, true, false; the first pair goes through
            // onFragmentInteraction and the second through onFragmentReportListener.
            boolean full = k % 2 == 0;
            if (k < 2) {
                main.onFragmentInteraction(full);
            } else {
                main.onFragmentReportListener(full);
            }
            for (int id : new int[]{R.id.home_bottom, R.id.top_view, R.id.line_main}) {
                // Fullscreen hides home_bottom, top_view and line_main; leaving it shows them
                // again.
                assertEquals(full ? View.GONE : View.VISIBLE, main.findViewById(id).getVisibility());
            }
            if (full) {
                // In fullscreen, the visibility must be exactly the fullscreen flag.
                assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, main.getWindow().getDecorView().getSystemUiVisibility());
            } else {
                assertWhiteBar(main);
            }
        }
    }

    @Test
    public void backOnceWarnsAndStays() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        // The first back press is consumed and only warns with a toast.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.warn_exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void rotationChangesNothingAndPauseLocksPortrait() throws Exception {
        ActivityController<TransactionMainTabAct> controller = StartApp.launch();
        TransactionMainTabAct main = controller.get();
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Getting the same instance after the change shows the activity was kept, not recreated.
        assertSame(main, controller.get());
        assertWhiteBar(main);
        controller.pause();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    // Start-up prompts

    @Test
    public void noNetworkShowsReminderWithWirelessSettings() throws Exception {
        // No active network for the launch to find.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Each button is tried on a fresh launch.
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            TransactionMainTabAct main = StartApp.launch().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog instanceof ReminderDialog);
            assertEquals(main.getString(R.string.new_reminder), shadowOf(dialog).getTitle());
            assertEquals(main.getString(R.string.no_net), shadowOf(dialog).getMessage());
            click(dialog, button);
            Intent started = shadowOf(main).getNextStartedActivity();
            // Only the positive button opens the wireless settings.
            assertEquals(button == BUTTON_POSITIVE, started != null && Settings.ACTION_WIRELESS_SETTINGS.equals(started.getAction()));
        }
    }

    @Test
    public void firstLaunchPromptsForNotificationsOnce() throws Exception {
        server.stop(0);
        // Serving 1.0.1 makes an update dialog follow the prompt.
        serve("1.0.1");
        // Notifications are off, so the launch asks to enable them.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            // Clearing preferences resets the saved first-launch flag for each round.
            prefs().edit().clear().commit();
            TransactionMainTabAct main = StartApp.launch().get();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.whether_to_open_notification_permission), shadowOf(prompt).getMessage());
            click(prompt, button);
            if (button == BUTTON_POSITIVE) {
                Intent settings = shadowOf(main).getNextStartedActivity();
                assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
                assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
                // No update dialog has replaced the prompt on this launch yet.
                assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
                // the flag is saved: the next launch goes straight to the update check
                StartApp.launch();
            }
            // Both rounds end with the update dialog, whose message shows a real line break.
            assertEquals("Line one\nLine two", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
    }

    // The update

    @Test
    public void splashReadsVersionInfoAndKeepsItWhenServerIsDown() throws Exception {
        StartApp.launch();
        // From here every version read fails, and the values from the first launch must survive.
        server.stop(0);
        AheadNews2Application app = AheadNews2Application.getInstance();
        for (int launch = 0; launch < 2; launch++) {
            assertEquals("1.0.0", app.appVersion);
            assertEquals("Line one\\nLine two", app.appUpdateInfo);
            assertEquals(base + "/update.apk", app.appUrl);
            // the same version offers no update
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // Launching with the server down must still leave the main screen open.
            assertFalse(StartApp.launch().get().isFinishing());
        }
    }

    @Test
    public void newerVersionOffersUpdateThatStartsDownload() throws Exception {
        server.stop(0);
        serve("1.0.1");
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            TransactionMainTabAct main = StartApp.launch().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The update dialog uses the app name as its title and the server's info as its
            // message.
            assertEquals(main.getString(R.string.app_name), shadowOf(dialog).getTitle());
            assertEquals("Line one\nLine two", shadowOf(dialog).getMessage());
            click(dialog, button);
            // Positive starts DownLoadService with the url from version.json; negative starts no
            // service.
            Intent service = shadowOf(main).getNextStartedService();
            if (button == BUTTON_POSITIVE) {
                assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
                assertEquals(base + "/update.apk", service.getStringExtra("url"));
            } else {
                assertNull(service);
            }
        }
        // versions compare part by part as numbers
        Method compare = TransactionMainTabAct.class.getDeclaredMethod("compareVersion", String.class, String.class);
        compare.setAccessible(true);
        // Compared part by part, 1 = 1 and then 9 < 10, so 1.9.0 is older; compared as text,
        // 1.10.0 would come first, since '1' sorts before '9'.
        assertTrue((Integer) compare.invoke(null, "1.9.0", "1.10.0") < 0);
        assertTrue((Integer) compare.invoke(null, "1.10.0", "1.9.0") > 0);
    }

    @Test
    public void downloadAsksForInstallPermissionThenInstalls() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        DownLoadService service = download(base + "/update.apk");
        // The service must have gone foreground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        File apk = new File(prefs().getString(KEY, ""));
        // The stored path must point at the served bytes.
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        // The service asks the main screen, under request code 0x55, to open this package's
        // unknown-sources setting.
        assertEquals(0x55, ask.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        assertEquals("package:" + main.getPackageName(), ask.intent.getDataString());

        // Granting leads to a view intent with the package-archive type and a content URI under
        // the download path.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.raltetix.news.pinbolankao.provider/download/update.apk", install.getDataString());
    }

    @Test
    public void failedDownloadOrRefusedResultInstallsNothing() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        // No handler serves /missing.apk, so HttpServer answers 404 and openStream throws; neither
        // the path nor a request follows.
        download(base + "/missing.apk");
        assertFalse(prefs().contains(KEY));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        download(base + "/update.apk");
        // The permission request is read back as the next started activity.
        Intent ask = shadowOf(main).getNextStartedActivity();
        // A cancelled result installs nothing.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        prefs().edit().clear().commit();
        // With the saved path cleared, even an OK result installs nothing.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Runs DownLoadService on the url until it stops itself, then the main thread's work. */
    private static DownLoadService download(String url) throws InterruptedException {
        // create already made the service foreground; startCommand hands the intent to the worker
        // thread.
        DownLoadService service = Robolectric.buildService(DownLoadService.class, new Intent().putExtra("url", url))
                .create().startCommand(0, 1).get();
        // Polls up to 500 times at 10 ms, about 5 s, for the service to stop itself after its one
        // intent.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        // Runs the permission request that the service posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private SharedPreferences prefs() {
        // Same file name as DownLoadService uses.
        return context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
    }
}
