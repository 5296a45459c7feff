/*
 * ORs the flags into the current ones so earlier visibility settings stay; in sticky immersive
 * mode a swipe shows the bars only briefly.
 */
package com.raltetix.news.pinbolankao.util;

import android.app.Activity;
import android.view.View;

/**
 * 屏幕工具
 */
public class ScreenUtil {

    /**
     * 隐藏虚拟按键(沉浸式)
     */
    public static void hideNavigationBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
