/*
 * One-method callback: true asks the host to go fullscreen, false asks it to leave.
 */
package com.raltetix.news.pinbolankao.listener;

/**
 * 页面通知主界面进入或退出全屏
 */
public interface FragmentEventListener {

    void onFragmentInteraction(boolean isFullscreen);
}
