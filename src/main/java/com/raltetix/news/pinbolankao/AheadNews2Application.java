/*
 * Application singleton holding state shared by screens and services, plus the list of open
 * activities; BaseNewActivity adds each activity in onCreate and removes it in onDestroy, and
 * clearActivityList finishes every listed one.
 */
package com.raltetix.news.pinbolankao;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用对象, 保存全局状态和打开的activity
 */
public class AheadNews2Application extends Application {

    private static AheadNews2Application instance;

    public Activity mainActivity;

    // 当前选中的tab
    public int tabHostId;

    // 服务器返回的版本号, 更新说明, 下载地址
    public String appVersion = "";
    public String appUpdateInfo;
    public String appUrl;

    private List<Activity> activityList = new ArrayList<>();

    public static AheadNews2Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        instance = this;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有activity
     */
    public void clearActivityList() {
        // Loops over a copy so that removals made while activities finish can't disturb the loop;
        // clear then empties the list at once.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
