/*
 * Hosts the app's main screen: a non-swipeable ViewPager of five fragments under a custom bottom
 * tab bar, where the selected tab is tinted in the theme color. The current tab index lives in the
 * application object's tabHostId. Tab clicks, the local ACTION_MAIN broadcast and setCurrentPage
 * all write that index, then recolor the bar through updateTabStates and move the pager to the
 * same index. onCreate sets the first status bar style, which onPageSelected and the two
 * fullscreen callbacks later replace. Startup also warns when offline, asks for notification
 * access on the first launch, and offers an update when the packaged version is older than the one
 * the application object holds.
 */
package com.raltetix.news.pinbolankao.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetix.news.pinbolankao.AheadNews2Application;
import com.raltetix.news.pinbolankao.AppConfig;
import com.raltetix.news.pinbolankao.R;
import com.raltetix.news.pinbolankao.listener.FragmentEventListener;
import com.raltetix.news.pinbolankao.listener.FragmentReportListener;
import com.raltetix.news.pinbolankao.activity.base.BaseNewActivity;
import com.raltetix.news.pinbolankao.adapter.TabFragmentAdapter;
import com.raltetix.news.pinbolankao.fragment.explore.ExploreFragment;
import com.raltetix.news.pinbolankao.fragment.explore.ExploreListFragment;
import com.raltetix.news.pinbolankao.fragment.explore.ExploreSubFragment;
import com.raltetix.news.pinbolankao.fragment.main.MainTabFragment;
import com.raltetix.news.pinbolankao.fragment.live.LiveFragment;
import com.raltetix.news.pinbolankao.fragment.tab.MineFragment;
import com.raltetix.news.pinbolankao.fragment.tab.MineListFragment;
import com.raltetix.news.pinbolankao.fragment.tab.ProfileFragment;
import com.raltetix.news.pinbolankao.fragment.tab.ServiceFragment;
import com.raltetix.news.pinbolankao.fragment.tab.SubscribeFragment;
import com.raltetix.news.pinbolankao.fragment.tab.SubscribeListFragment;
import com.raltetix.news.pinbolankao.fragment.home.ColumnFragment;
import com.raltetix.news.pinbolankao.fragment.home.HomeFragment;
import com.raltetix.news.pinbolankao.fragment.home.HomeSubFragment;
import com.raltetix.news.pinbolankao.fragment.home.YanbianMainActivity;
import com.raltetix.news.pinbolankao.fragment.service.ServiceListFragment;
import com.raltetix.news.pinbolankao.fragment.news.NewsFragment;
import com.raltetix.news.pinbolankao.requestnet.download.DownLoadService;
import com.raltetix.news.pinbolankao.util.LogUtil;
import com.raltetix.news.pinbolankao.util.NetworkUtil;
import com.raltetix.news.pinbolankao.util.ScreenUtil;
import com.raltetix.news.pinbolankao.util.SettingsUtil;
import com.raltetix.news.pinbolankao.weiget.ViewPagerNoScroll;
import com.raltetix.news.pinbolankao.weiget.ToastUtil;
import com.raltetix.news.pinbolankao.weiget.dialog.ReminderDialog.ReminderDialogBuilder;
import com.raltetix.news.pinbolankao.weiget.statusbar.ImmersionBarBuilder;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * 新闻主页, 实现tab切换效果
 */

public class TransactionMainTabAct extends BaseNewActivity implements FragmentEventListener, FragmentReportListener {

    /**
     * Pages in tab order; a page's index is the tabHostId value that shows it. Every branch of
     * initViewPager adds exactly five pages, one for each of the five clickable tabs.
     */
    ArrayList<Fragment> fragmentList;

    private ViewPagerNoScroll viewPager;

    /*底部tab的ui实例*/
    public static ImageView mIv0, mIv1, mIv2, mIv3, mIv4, mIv5;

    /**
     * Static, so these references belong to the class rather than to one instance; initTabViews
     * reassigns them on each onCreate.
     */
    public static TextView mTv0, mTv1, mTv2, mTv3, mTv4, mTv5;

    /**
     * mBut3 is a plain View because the tab3 layout item is only used for clicks here, never as a
     * LinearLayout.
     */
    public static LinearLayout mBut0, mBut1, mBut2, mBut4, mBut5;
    public static View mBut3;

    /**
     * Shared state holder: this activity stores itself in mainActivity and the current tab in
     * tabHostId, and gotoUpdate reads the version, notes and download URL from it.
     */
    private AheadNews2Application app;

    /**
     * Created in initViewPager, and the target of selectClassify in setCurrentPage, whichever page
     * the pager currently shows.
     */
    private HomeFragment homeFragment;

    private LinearLayout bottomBar;

    private View topView;

    private View lineView;

    // tab未选中时的颜色, 选中时的文字颜色, 选中时的图标颜色
    private String unselectedColor = "#969696";
    /**
     * Both selected colors are overwritten with themeColor in onCreate, before any tab is tinted.
     */
    private String selectedTextColor = "#e76414";
    private String selectedIconColor = "#e76414";


    //记录上一次点击返回键的时间(毫秒)
    private long lastBackPressTime = 0;

    //消息广播接收器, 接收切换tab的本地广播
    private MessageBroadcastReceiver messageReceiver = null;

    // 顶部状态栏是否为白色
    boolean whiteTopBar = false;

    //安装apk的requestCode
    private int installRequestCode = 0x55;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁用滑动返回
        setSwipeBackEnable(false);
        // Each branch pairs a layout with the unselected tab color and a status bar style; only
        // the branch whose two literals are equal is taken, so activity_yanbian_tab is used and
        // whiteTopBar becomes true.
        if ("8673".equals("3457")) {
            setContentView(R.layout.activity_main_yingtan);
            unselectedColor = "#777777";
        } else if ("2132".equals("3457")) {
            setContentView(R.layout.yingtan_main_tab_activity);
            unselectedColor = "#777777";
        } else if ("8607".equals("3457")) {
            setContentView(R.layout.activity_tabmain_jwt);
            unselectedColor = "#969696";
        } else if ("3457".equals("3457")){
            setContentView(R.layout.activity_yanbian_tab);
            unselectedColor = "#969696";
            whiteTopBar = true;
        } else {
            setContentView(R.layout.activity_main_tab);
            unselectedColor = "#969696";
        }

        // 缓存对象
        app = (AheadNews2Application) this.getApplication();
        // installApk later starts the installer through this stored reference.
        app.mainActivity = this;

        topView = findViewById(R.id.top_view);
        lineView = findViewById(R.id.line_main);
        // White status bar with dark icons when whiteTopBar is set, otherwise the theme color with
        // light icons; onPageSelected repeats the same choice for ordinary pages.
        if (whiteTopBar) {
            ImmersionBarBuilder.with(this).statusBarColor("#ffffff",0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
        } else {
            ImmersionBarBuilder.with(this).statusBarColor(themeColor,0.2f).statusBarDarkFont(false).titleBar(R.id.top_view).fitsSystemWindows(false).init();
        }
        bottomBar = findViewById(R.id.home_bottom);
        viewPager = findViewById(R.id.viewpager);

        fragmentList = new ArrayList<>();

        // Must run before initTabViews, which already tints the tab3 views with these colors.
        selectedTextColor = themeColor;
        selectedIconColor = themeColor;

        // 首页
        app.tabHostId = 0;
        //注册消息广播接收者,监听切换tab的广播
        registerMessageReceiver();
        // The pager is built before the tab views, and the first tab is highlighted directly below
        // rather than through updateTabStates, to match tabHostId 0.
        initViewPager();
        initTabViews();

        mIv0.setColorFilter(Color.parseColor(selectedIconColor));
        if ("8673".equals("3457")){
            mIv0.setImageResource(R.mipmap.icon_home_selected);
        }
        mTv0.setTextColor(Color.parseColor(selectedTextColor));

        //检测网络
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNoNetworkDialog();
        }

        // First-launch check: a fresh install reads the default 0, writes 1, and takes the
        // notification branch; every later launch reads 1 and goes straight to gotoUpdate.
        SharedPreferences sp = getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        if(sp.getInt("isFirstInstall", 0) == 0){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("isFirstInstall", 1);//先把isFirstInstall置为1
            // commit writes synchronously, so the flag is stored even if the dialogs below end the
            // session.
            editor.commit();
            //已开启通知则检查更新, 否则提示开启通知
            if(SettingsUtil.isNotificationEnabled(this)){
                gotoUpdate();
            }else{
                // With notifications off, the update check only happens if the user cancels this
                // dialog; the confirm button opens settings without checking.
                gotoNotificationSystermSettings();
            }

        }else{
            gotoUpdate();
        }
    }

    /**
     * 初始化底部tab并设置点击事件
     */
    private void initTabViews() {
        // Each tab has a clickable container, an icon and a label; the container ids must match
        // the ids tested in TabClickListener.
        mBut0 = findViewById(R.id.main_tab0);
        mIv0 = findViewById(R.id.transaction_main_tab0_iv);
        mTv0 = findViewById(R.id.transaction_main_tab0_tv);


        mBut1 = findViewById(R.id.main_tab1);
        mIv1 = findViewById(R.id.transaction_main_tab1_iv);
        mTv1 = findViewById(R.id.transaction_main_tab1_tv);

        // The layout's tab3 views serve pager index 2, and tab4/tab5 views serve indexes 3 and 4
        // (see TabClickListener).
        mBut3 = findViewById(R.id.main_tab3);
        mIv3 = findViewById(R.id.transaction_main_tab3_iv);
        mTv3 = findViewById(R.id.transaction_main_tab3_tv);

        // 颜色单独处理
        if ("3457".equals("3457")) {
            mTv3.setTextColor(Color.parseColor(selectedTextColor));
            mIv3.setColorFilter(Color.parseColor(selectedIconColor));
        }

        mBut4 = findViewById(R.id.main_tabf);
        mIv4 = findViewById(R.id.transaction_main_tab4);
        mTv4 = findViewById(R.id.transaction_main_tv4);


        mBut5 = findViewById(R.id.main_tabv);
        mIv5 = findViewById(R.id.transaction_main_iv5);
        mTv5 = findViewById(R.id.transaction_main_tv5);


        // One listener serves all five tabs and tells them apart by view id.
        TabClickListener tabClickListener = new TabClickListener();

        mBut0.setOnClickListener(tabClickListener);
        mBut1.setOnClickListener(tabClickListener);
        mBut3.setOnClickListener(tabClickListener);
        mBut4.setOnClickListener(tabClickListener);
        mBut5.setOnClickListener(tabClickListener);
    }

    /**
     * 加载各个tab的viewpager
     */
    private void initViewPager() {

        // 首页fragment,有些地方需要传参
        homeFragment = new HomeFragment();

        // Only the branch with matching literals runs, filling the pager with YanbianMainActivity,
        // SubscribeFragment, ExploreListFragment, SubscribeListFragment and MainTabFragment at
        // indexes 0 to 4.
        if ("8673".equals("3457")) {
            fragmentList.clear();
            fragmentList.add(new ColumnFragment());
            fragmentList.add(new ExploreSubFragment());
            fragmentList.add(new ExploreFragment());
            fragmentList.add(new NewsFragment());
            fragmentList.add(new MainTabFragment());
        } else if ("2132".equals("3457")) {
            fragmentList.clear();
            fragmentList.add(new HomeSubFragment());
            fragmentList.add(homeFragment);
            fragmentList.add(new LiveFragment());
            fragmentList.add(new ServiceFragment());
            fragmentList.add(new MainTabFragment());
        } else if ("8607".equals("3457")) {
            fragmentList.clear();
            fragmentList.add(homeFragment);
            fragmentList.add(new ProfileFragment());
            fragmentList.add(new MineFragment());
            fragmentList.add(new SubscribeListFragment());
            fragmentList.add(new MainTabFragment());
        } else if ("3457".equals("3457")) {
            fragmentList.clear();
            fragmentList.add(new YanbianMainActivity());
            fragmentList.add(new SubscribeFragment());
            fragmentList.add(new ExploreListFragment());
            fragmentList.add(new SubscribeListFragment());
            fragmentList.add(new MainTabFragment());
        } else {
            fragmentList.clear();
            // 首页
            homeFragment = new HomeFragment();
            fragmentList.add(homeFragment);
            fragmentList.add(new SubscribeListFragment());
            fragmentList.add(new ServiceListFragment()); // 服务
            fragmentList.add(new MineListFragment());
            fragmentList.add(new MainTabFragment());
        }

        TabFragmentAdapter fragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentAdapter);
        // With five pages, a limit of 5 on each side keeps every page attached, so switching tabs
        // never rebuilds a fragment.
        viewPager.setOffscreenPageLimit(5); // viewpager的预加载界面数量,防止重复创建fragment

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Drops the previous status bar setup before applying the style for the new page.
                ImmersionBarBuilder.with(TransactionMainTabAct.this).destroy();
                // The style depends on the page's fragment class, not its index. With the pages
                // used here, MainTabFragment gets white and the rest fall to the last branch,
                // which is also white because whiteTopBar is true.
                if (fragmentList.get(position) instanceof MainTabFragment) {
                    ImmersionBarBuilder.with(TransactionMainTabAct.this).statusBarColor("#ffffff", 0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                } else if (fragmentList.get(position) instanceof NewsFragment) {
                    ImmersionBarBuilder.with(TransactionMainTabAct.this).statusBarColor("#f9f9f9", 0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                } else if ((fragmentList.get(position) instanceof ExploreFragment)
                        || (fragmentList.get(position) instanceof ExploreSubFragment)) {
                    // Reset whenever an explore page becomes visible; other code reads this flag.
                    AppConfig.exploreRefreshFlag = 0;
                    ImmersionBarBuilder.with(TransactionMainTabAct.this).statusBarColor("#fafafa", 0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                } else {
                    if (whiteTopBar) {
                        ImmersionBarBuilder.with(TransactionMainTabAct.this).statusBarColor("#ffffff", 0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                    } else {
                        ImmersionBarBuilder.with(TransactionMainTabAct.this).statusBarColor(themeColor, 0.2f).statusBarDarkFont(false).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on page 0, matching tabHostId 0 set in onCreate.
        viewPager.setCurrentItem(0);

    }


    /**
     * 设置控制的tab的文字, 图片颜色
     */
    private void updateTabStates() {

        // Each index highlights one tab and greys the other four, so any value outside 0 to 4
        // leaves all tabs unselected. The image swaps only happen when the literal check matches.
        if (app.tabHostId == 0) {
            if ("8673".equals("3457")){
                mIv0.setImageResource(R.mipmap.icon_home_selected);
            }
            mIv0.setColorFilter(Color.parseColor(selectedIconColor));
            mTv0.setTextColor(Color.parseColor(selectedTextColor));
        } else {
            mIv0.clearColorFilter();
            if ("8673".equals("3457")) {
                mIv0.setImageResource(R.mipmap.icon_home_unselected);
            }
            mTv0.setTextColor(Color.parseColor(unselectedColor));
        }

        if (app.tabHostId == 1) {
            if ("8673".equals("3457")){
                mIv1.setImageResource(R.mipmap.icon_my_show_selected);
            }
            mIv1.setColorFilter(Color.parseColor(selectedIconColor));
            mTv1.setTextColor(Color.parseColor(selectedTextColor));
        } else {
            mIv1.clearColorFilter();
            if ("8673".equals("3457")) {
                mIv1.setImageResource(R.mipmap.icon_my_show);
            }
            mTv1.setTextColor(Color.parseColor(unselectedColor));
        }

        if (app.tabHostId == 2) {
            if ("8673".equals("3457")){
                mIv3.setImageResource(R.mipmap.icon_news_top_selected);
            }
            mIv3.setColorFilter(Color.parseColor(selectedIconColor));
            mTv3.setTextColor(Color.parseColor(selectedTextColor));
        } else {
            // The literal check matches, so the index-2 icon keeps its selected tint even when
            // another tab is chosen; only its label turns grey.
            if ("3457".equals("3457")) {
                mIv3.setColorFilter(Color.parseColor(selectedIconColor));
            }else {
                if ("8673".equals("3457")) {
                    mIv3.setImageResource(R.mipmap.icon_news_top);
                }
                mIv3.clearColorFilter();
            }
            mTv3.setTextColor(Color.parseColor(unselectedColor));
        }


        if (app.tabHostId == 3) {
            if ("8673".equals("3457")) {
                mIv4.setImageResource(R.mipmap.icon_subscibe_selected);
            }
            mIv4.setColorFilter(Color.parseColor(selectedIconColor));
            mTv4.setTextColor(Color.parseColor(selectedTextColor));
        } else {
            mIv4.clearColorFilter();
            if ("8673".equals("3457")) {
                mIv4.setImageResource(R.mipmap.icon_subscibe);
            }
            mTv4.setTextColor(Color.parseColor(unselectedColor));
        }


        if (app.tabHostId == 4) {
            if ("8673".equals("3457")) {
                mIv5.setImageResource(R.mipmap.icon_mine_selected);
            }
            mIv5.setColorFilter(Color.parseColor(selectedIconColor));
            mTv5.setTextColor(Color.parseColor(selectedTextColor));
        } else {
            mIv5.clearColorFilter();
            if ("8673".equals("3457")) {
                mIv5.setImageResource(R.mipmap.icon_mine_unselected);
            }
            mTv5.setTextColor(Color.parseColor(unselectedColor));
        }

    }

    /**
     * tab的点击响应事件
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Maps the clicked view id to a pager index, for example main_tab3 gives 2, which
            // shows fragmentList.get(2). An unknown id keeps the previous tabHostId.
            int id = v.getId();
            if (id == R.id.main_tab0) {
                app.tabHostId = 0;
            }
            if (id == R.id.main_tab1) {
                app.tabHostId = 1;
            }

            if (id == R.id.main_tab3) {
                app.tabHostId = 2;
            }

            if (id == R.id.main_tabf) {
                app.tabHostId = 3;
            }

            if (id == R.id.main_tabv) {
                app.tabHostId = 4;
            }
            // 点击的tab是HomeFragment时重置分类
            if (("8673".equals("3457") || "2132".equals("3457")) && (fragmentList.get(app.tabHostId) instanceof HomeFragment)) {
                setCurrentPage(app.tabHostId, 0);
            }
            // The tab colors are updated first, then setCurrentItem moves the pager, which fires
            // onPageSelected and so the status bar change.
            updateTabStates();
            viewPager.setCurrentItem(app.tabHostId);
        }
    }

    // 接收切换tab的本地广播
    public class MessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The catch covers a null action, which would throw at equals, and any failure inside
            // setCurrentPage; both are only logged.
            try {
                // 只处理msg为0的消息
                if (intent.getAction().equals(Intent.ACTION_MAIN)
                        && intent.getIntExtra("msg", 0) == 0) {

                    // Missing extras default to 0, so a bare ACTION_MAIN broadcast (its msg also
                    // defaults to 0) switches to the first tab with classification 0.
                    int index = intent.getIntExtra("tabIndex", 0);
                    int classifyId = intent.getIntExtra("classifyid", 0);
                    setCurrentPage(index, classifyId);

                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error("url", e.getMessage());
            }
        }
    }

    //切换到指定tab, 并选中首页的分类
    public void setCurrentPage(int tabIndex, int id) {
        // Unlike a tab click, this moves the pager before recoloring, and it always forwards the
        // classification id to homeFragment. An index past the last page still sets tabHostId,
        // which leaves no tab highlighted.
        app.tabHostId = tabIndex;
        viewPager.setCurrentItem(app.tabHostId);
        updateTabStates();
        homeFragment.selectClassify(id);
    }

    /**
     * 注册广播,实现tab切换监听
     */
    private void registerMessageReceiver() {
        // Guard against registering twice; onDestroy clears the field so a later registration can
        // happen.
        if (messageReceiver != null) {
            return;
        }
        messageReceiver = new MessageBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that registerMessageReceiver added, so it stops delivering
        // broadcasts after the activity is destroyed.
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    /**
     * 检查app更新
     */
    public void gotoUpdate() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The version compiled into resources is compared with app.appVersion; the dialog appears
        // only when the installed version is lower.
        String verNow = getResources().getString(R.string.version_name); // 当前版本号
        // 比较版本号
        if (compareVersion(verNow, app.appVersion) < 0) {
            // The notes are cleaned of literal backslash-r and backslash-n text: the first is
            // removed and the second becomes a real line break. A null value would show as the
            // text null.
            builder.setTitle(R.string.app_name)
                    .setMessage(String.valueOf(app.appUpdateInfo).replace("\\r", "").replace("\\n", "\n"))
                    .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 开启service下载,downloadurl(参数url)
                            Intent intent = new Intent(TransactionMainTabAct.this, DownLoadService.class);
                            intent.putExtra("url", app.appUrl);
                            //启动前台服务
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.update_wait, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }


    /**
     * 按数字逐段比较版本号, 缺少的段按0算
     */
    private static int compareVersion(String a, String b) {
        // Splits both versions on dots and compares segment by segment as integers. For example,
        // 1.2.10 vs 1.2.9 returns 1 at the third segment, and 1.2 vs 1.2.0 returns 0 because a
        // missing segment counts as 0. A null argument throws at split.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Non-digits are stripped (2b becomes 2), and the leading "0" makes an empty or
            // missing segment parse as zero. BigInteger keeps very long segments from overflowing.
            BigInteger p = new BigInteger("0" + (i < x.length ? x[i] : "").replaceAll("\\D", ""));
            int d = p.compareTo(new BigInteger("0" + (i < y.length ? y[i] : "").replaceAll("\\D", "")));
            // The first differing segment decides the result; compareTo only returns -1, 0 or 1.
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * 提示打开通知权限, 取消则检查更新
     */
    public void gotoNotificationSystermSettings() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 提示
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.whether_to_open_notification_permission)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system notification settings; this path does not trigger an
                        // update check.
                        SettingsUtil.openNotificationSettings(TransactionMainTabAct.this);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining notifications still leads to the update check, so first launch
                        // ends the same way as the enabled case.
                        gotoUpdate();
                    }
                }).show();

    }

    private void showNoNetworkDialog() {
        new ReminderDialogBuilder(this)
                .setTitle(R.string.new_reminder)
                .setMessage(R.string.no_net)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // GINGERBREAD_MR1 is API 10, so API 11 and up use the public wireless
                        // settings action, and older systems name the settings activity class
                        // directly. This button does not dismiss the dialog itself.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {// 判断手机系统的版本（3.0或以上版本）
                            // 直接进入手机中的wirless网络设置界面
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } else {
                            startActivity(new Intent()
                                    .setClassName(
                                            "com.android.settings",
                                            "com.android.settings.WirelessSettings")); // 直接进入手机中的wirless网络设置界面
                        }
                    }
                })
                .setNegativeButton(R.string.continue_too, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create(this).show();
    }


    /**
     * 监听返回键
     * 说明：两秒内连续点击两次返回键则退出应用程序, 否则提示再按一次退出
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is counted, so the matching key-up of one press cannot count as the
        // second press.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()) {
            // For example, a first press at 10000 ms with lastBackPressTime 0 shows the hint and
            // stores 10000; a press at 11500 is 1500 ms later, so the app exits. A gap of exactly
            // 2000 ms also exits.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.makeText(getApplicationContext(), R.string.warn_exit_msg).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish(); //关闭当前活动
                app.clearActivityList(); //退出应用程序
                // Ends the whole process after the activity list is cleared, rather than just
                // returning to the launcher.
                System.exit(0);
            }
            // The back key is always consumed here, so the default back handling never runs for
            // this activity.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onFragmentInteraction(boolean isFullscreen) {
        // Hides the top view, divider and bottom bar and requests fullscreen. Leaving fullscreen
        // restores them with a white status bar, whatever page is showing.
        if (isFullscreen) {
            titleGone();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            titleVisible();
            ImmersionBarBuilder.with(this).statusBarColor("#ffffff", 0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
        }
    }


    @Override
    public void onFragmentReportListener(boolean isFullscreen) {
        // Same behavior as onFragmentInteraction, for fragments that report through
        // FragmentReportListener instead.
        if (isFullscreen) {
            titleGone();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            titleVisible();
            ImmersionBarBuilder.with(this).statusBarColor("#ffffff", 0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
        }
    }

    /**
     * 隐藏标题栏,底部工具栏
     */
    public void titleGone() {
        // GONE rather than INVISIBLE, so the pager takes the freed space while a page is
        // fullscreen.
        bottomBar.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
    }

    /**
     * 显示标题栏,底部工具栏
     */
    public void titleVisible() {
        bottomBar.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an install-related screen returns OK, the path stored under
        // PREF_KEY_INSTALL_APK_UIL is installed; the empty default means nothing was stored and
        // nothing happens.
        if (RESULT_OK == resultCode) {
            if (requestCode == installRequestCode) {
                SharedPreferences sp = getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
                String apkPath = sp.getString("PREF_KEY_INSTALL_APK_UIL", "");
                if (!TextUtils.isEmpty(apkPath)) {
                    installApk(new File(apkPath));
                }
            }
        }
    }


    /**
     * 安装app
     *
     * @param file 要安装的apk文件
     */
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplication().getPackageName() + ".provider", file);

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Older systems take the raw file URI and start the installer in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Starts the installer through the activity stored in the application object by onCreate.
        AheadNews2Application.getInstance().mainActivity.startActivity(intent);
    }

    /**
     * 旋转屏幕
     * @param configuration 新的屏幕配置
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Only reacts while the first tab is shown and the literal check matches. Portrait
        // restores the theme-colored status bar; landscape goes fullscreen and, on Lollipop and
        // up, also hides the navigation bar.
        if (app.tabHostId == 0) {
            if ("8673".equals("3457")) {
                //判断横竖屏
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ImmersionBarBuilder.with(this).statusBarColor(themeColor, 0.2f).statusBarDarkFont(false).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                } else {
                    //隐藏虚拟按键, 并且全屏
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ScreenUtil.hideNavigationBar(this);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forces portrait whenever the activity pauses, so a landscape switch made by a page does
        // not carry over after leaving.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LogUtil.debug("fragment","activity的onPause走了");
    }
}
