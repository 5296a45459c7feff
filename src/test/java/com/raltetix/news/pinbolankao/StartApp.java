/*
 * Drives app startup under Robolectric. launch builds SplashActivity, pumps the main looper until
 * the splash starts another activity, checks that the target is TransactionMainTabAct, and builds
 * that screen from the same intent. The start test then reads the pager, top view, tab labels and
 * any open alert dialog from that screen, prints each one, and renders the window to a PNG.
 */
package com.raltetix.news.pinbolankao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.raltetix.news.pinbolankao.activity.SplashActivity;
import com.raltetix.news.pinbolankao.activity.TransactionMainTabAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, under Robolectric as its host: SplashActivity, then the main
 * screen it opens. Prints what the screen shows and saves it to target/start.png.
 * Run: mvn -B test -Dtest=StartApp (start stubs/server.py first to be offered the update).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Launches SplashActivity and returns the main screen it opens. */
    static ActivityController<TransactionMainTabAct> launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls at most 500 times with a 10 ms sleep each, about five seconds, so work the splash
        // hands to other threads has time to post back. If nothing starts in that time, next stays
        // null and the getComponent call below throws.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            // Running every queued main-looper task is what lets the splash's posted work reach
            // its startActivity call.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(TransactionMainTabAct.class.getName(), next.getComponent().getClassName());
        // Robolectric records the start in its for-result list as well
        shadowOf(splash).getNextStartedActivityForResult();
        // Building from next passes along the splash's intent extras, and setup drives the
        // activity through resume so its views exist.
        return Robolectric.buildActivity(TransactionMainTabAct.class, next).setup();
    }

    @Test
    public void start() throws Exception {
        TransactionMainTabAct main = launch().get();
        AheadNews2Application app = AheadNews2Application.getInstance();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The cast assumes the pager's adapter is a FragmentPagerAdapter, and getItem is called
        // for the current index only to read the class name.
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", selected tab " + app.tabHostId
                + ", page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount() + " ("
                + ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getClass().getSimpleName() + ")");
        // Masking with 0xffffff drops the alpha byte so %06x prints exactly six digits, for
        // example 0xff3f51b5 gives #3f51b5.
        System.out.println("Top view: " + main.findViewById(R.id.top_view).getPaddingTop() + " px padding, status bar "
                + String.format("#%06x", main.getWindow().getStatusBarColor() & 0xffffff));
        for (int id : new int[]{R.id.transaction_main_tab0_tv, R.id.transaction_main_tab1_tv,
                R.id.transaction_main_tab3_tv, R.id.transaction_main_tv4, R.id.transaction_main_tv5}) {
            TextView tab = (TextView) main.findViewById(id);
            System.out.println(String.format("Tab %s: #%06x", tab.getText(), tab.getCurrentTextColor() & 0xffffff));
        }
        // The shown-dialogs list can hold dialogs already dismissed, so isShowing keeps only the
        // open ones, and each is assumed to be an AlertDialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
                System.out.println("Dialog: " + shown.getTitle() + " / " + String.valueOf(shown.getMessage()).replace("\n", " | "));
            }
        }
        View window = main.getWindow().getDecorView();
        // The size comes from the layout done in setup, and a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream throws if target does not exist, and PNG is lossless, so the quality
        // argument has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
