/*
 * Base activity that registers itself in the application's activity list for its lifetime and
 * closes on a rightward fling starting near the left edge. Every touch passes through a
 * GestureDetector before normal dispatch, and setSwipeBackEnable turns the gesture off.
 */
package com.raltetix.news.pinbolankao.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.raltetix.news.pinbolankao.AheadNews2Application;

/**
 * activity基类, 登记到应用的activity列表, 支持从左边缘滑动返回
 */
public class BaseNewActivity extends FragmentActivity {

    // 主题色
    protected String themeColor = "#e76414";

    private boolean swipeBackEnable = true;

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AheadNews2Application) getApplication()).addActivity(this);
        // Edge width is 24 dp in pixels. At density 2 that is 48 px, so a fling must start under x
        // = 48 and travel more than 96 px to the right.
        final float edge = 24 * getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 从左边缘向右滑动则关闭
                if (swipeBackEnable && e1 != null && e1.getX() < edge && e2.getX() - e1.getX() > 2 * edge) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so views still receive every touch, even the touches
        // of a swipe-back.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AheadNews2Application) getApplication()).removeActivity(this);
    }
}
