package com.raltetix.news.pinbolankao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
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
import com.raltetix.news.pinbolankao.weiget.dialog.ReminderDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs and its start-up prompts, each from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static final int THEME = Color.parseColor("#e76414");
    static final int GREY = Color.parseColor("#969696");
    static final int[] TABS = {R.id.main_tab0, R.id.main_tab1, R.id.main_tab3, R.id.main_tabf, R.id.main_tabv};

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start("1.0.0");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertWhiteBar(TransactionMainTabAct main) {
        assertEquals(0xffcccccc, main.getWindow().getStatusBarColor());
        int flags = main.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, flags & (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    @Test
    public void launcherOpensFivePagesOnTheFirstTab() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        Class<?>[] pages = {YanbianMainActivity.class, SubscribeFragment.class, ExploreListFragment.class,
                SubscribeListFragment.class, MainTabFragment.class};
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            assertSame(pages[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        assertEquals(0, pager.getCurrentItem());
        assertEquals(THEME, ((TextView) main.findViewById(R.id.transaction_main_tab0_tv)).getCurrentTextColor());
        assertWhiteBar(main);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void tabShowsItsPageAndColoursOnlyItselfAndSwipeDoesNot() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        for (int i = TABS.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(i, AheadNews2Application.getInstance().tabHostId);
            for (int j = 0; j < TABS.length; j++) {
                LinearLayout tab = (LinearLayout) main.findViewById(TABS[j]);
                assertEquals(i == j ? THEME : GREY, ((TextView) tab.getChildAt(1)).getCurrentTextColor());
                // the main_tab3 icon keeps its tint in this variant
                assertEquals(i == j || j == 2, ((ImageView) tab.getChildAt(0)).getColorFilter() != null);
            }
        }
        long t = SystemClock.uptimeMillis();
        float[] xs = {300, 200, 100, 10};
        for (int k = 0; k < xs.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, action, xs[k], 100, 0));
        }
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void tabBroadcastSwitchesTabAndCategoryUntilDestroyed() throws Exception {
        ActivityController<TransactionMainTabAct> controller = StartApp.launch();
        TransactionMainTabAct main = controller.get();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.sendBroadcastSync(tabIntent(1, 3, 7));
        assertEquals(0, AheadNews2Application.getInstance().tabHostId);
        broadcasts.sendBroadcastSync(tabIntent(0, 3, 7));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(THEME, ((TextView) main.findViewById(R.id.transaction_main_tv4)).getCurrentTextColor());
        Field home = TransactionMainTabAct.class.getDeclaredField("homeFragment");
        Field classify = HomeFragment.class.getDeclaredField("classifyId");
        home.setAccessible(true);
        classify.setAccessible(true);
        assertEquals(7, classify.getInt(home.get(main)));
        controller.pause().stop().destroy();
        broadcasts.sendBroadcastSync(tabIntent(0, 1, 0));
        assertEquals(3, AheadNews2Application.getInstance().tabHostId);
    }

    private static Intent tabIntent(int msg, int tabIndex, int classifyId) {
        return new Intent("android.intent.action.MAIN").putExtra("msg", msg).putExtra("tabIndex", tabIndex)
                .putExtra("classifyid", classifyId);
    }

    @Test
    public void everyPageKeepsTheWhiteBarAndTopViewPadding() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        int barHeight = main.getResources().getDimensionPixelSize(
                main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        for (int round = 0; round < 3; round++) {
            for (int i = 1; i <= TABS.length; i++) {
                main.findViewById(TABS[i % TABS.length]).performClick();
                assertWhiteBar(main);
            }
        }
        View top = main.findViewById(R.id.top_view);
        assertTrue(barHeight > 0);
        assertEquals(barHeight, top.getPaddingTop());
        assertEquals(barHeight, top.getLayoutParams().height);
    }

    @Test
    public void fullscreenCallbacksHideAndRestoreBars() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
        View[] bars = {main.findViewById(R.id.home_bottom), main.findViewById(R.id.top_view), main.findViewById(R.id.line_main)};
        for (int k = 0; k < 4; k++) {
            boolean full = k % 2 == 0;
            if (k < 2) {
                main.onFragmentInteraction(full);
            } else {
                main.onFragmentReportListener(full);
            }
            for (View bar : bars) {
                assertEquals(full ? View.GONE : View.VISIBLE, bar.getVisibility());
            }
            if (full) {
                assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, main.getWindow().getDecorView().getSystemUiVisibility());
            } else {
                assertWhiteBar(main);
            }
        }
    }

    @Test
    public void backOnceWarnsAndStays() throws Exception {
        TransactionMainTabAct main = StartApp.launch().get();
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
        assertSame(main, controller.get());
        assertWhiteBar(main);
        controller.pause();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void noNetworkShowsReminderWithWirelessSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            TransactionMainTabAct main = StartApp.launch().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog instanceof ReminderDialog);
            assertEquals(main.getString(R.string.new_reminder), shadowOf(dialog).getTitle());
            assertEquals(main.getString(R.string.no_net), shadowOf(dialog).getMessage());
            click(dialog, button);
            assertFalse(dialog.isShowing());
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(button == BUTTON_POSITIVE ? Settings.ACTION_WIRELESS_SETTINGS : null,
                    started == null ? null : started.getAction());
        }
    }

    @Test
    public void firstLaunchPromptsForNotificationsOnce() throws Exception {
        server.stop(0);
        server = TestServer.start("1.0.1");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        TransactionMainTabAct main = StartApp.launch().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.whether_to_open_notification_permission), shadowOf(prompt).getMessage());
        click(prompt, BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        // the flag is saved: the next launch goes straight to the update check
        StartApp.launch();
        assertEquals("Line one\nLine two", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        main.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
        StartApp.launch();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        click(prompt, BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertEquals("Line one\nLine two", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
