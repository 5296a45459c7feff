/*
 * Fluent builder for the status bar. with() wraps an activity, the setters only record choices,
 * and init() applies them to the window and to the title bar view, so init must run after the
 * content view is set. destroy() resets the colour and the visibility flags.
 */
package com.raltetix.news.pinbolankao.weiget.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏: 内容绘制到有颜色的状态栏下面
 */
public class ImmersionBarBuilder {

    private Activity activity;
    private int color = Color.TRANSPARENT;
    private boolean darkFont;
    private int titleBarId;
    private boolean fits;

    private ImmersionBarBuilder(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBarBuilder with(Activity activity) {
        return new ImmersionBarBuilder(activity);
    }

    /**
     * 状态栏颜色, alpha为向黑色混合的比例
     */
    public ImmersionBarBuilder statusBarColor(String colour, float alpha) {
        int c = Color.parseColor(colour);
        // Each channel is scaled by 1 - alpha, mixing toward black. White with alpha 0.2 gives 255
        // × 0.8 = 204 = 0xcc per channel, the opaque 0xffcccccc. The parsed colour's own alpha is
        // dropped, and a string that can't be parsed makes Color.parseColor throw.
        color = Color.rgb((int) (Color.red(c) * (1 - alpha)), (int) (Color.green(c) * (1 - alpha)),
                (int) (Color.blue(c) * (1 - alpha)));
        return this;
    }

    public ImmersionBarBuilder statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    /**
     * 该view的高度和顶部padding设为状态栏高度
     */
    public ImmersionBarBuilder titleBar(int viewId) {
        titleBarId = viewId;
        return this;
    }

    public ImmersionBarBuilder fitsSystemWindows(boolean fits) {
        this.fits = fits;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // This replaces all visibility flags instead of adding to them. Layout-fullscreen lets
        // content draw under the bar, and the light flag makes the bar's icons dark.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | (darkFont ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            // The fits setting goes to the root of the set layout; with no child yet, nothing
            // changes.
            content.getChildAt(0).setFitsSystemWindows(fits);
        }
        View titleBar = activity.findViewById(titleBarId);
        if (titleBar != null) {
            // Reads the platform's status bar height. Using it as both top padding and height
            // makes the view fill exactly the status bar area.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = activity.getResources().getDimensionPixelSize(id);
            titleBar.setPadding(titleBar.getPaddingLeft(), height, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            titleBar.getLayoutParams().height = height;
            titleBar.requestLayout();
        }
    }

    /**
     * 清除init对窗口的设置
     */
    public void destroy() {
        Window window = activity.getWindow();
        // Window flags and the title bar padding set by init stay as they are.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(0);
    }
}
