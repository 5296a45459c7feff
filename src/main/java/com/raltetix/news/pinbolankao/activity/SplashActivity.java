/*
 * Launch screen that reads version data on a background thread, then, whatever the outcome, posts
 * back to the main thread to open TransactionMainTabAct and finish, so the main screen opens even
 * when the server is down.
 */
package com.raltetix.news.pinbolankao.activity;

import android.content.Intent;
import android.os.Bundle;

import com.raltetix.news.pinbolankao.AheadNews2Application;
import com.raltetix.news.pinbolankao.AppConfig;
import com.raltetix.news.pinbolankao.activity.base.BaseNewActivity;
import com.raltetix.news.pinbolankao.util.LogUtil;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * 启动页, 读取版本信息后打开主页
 */
public class SplashActivity extends BaseNewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure here is logged and leaves the stored values as they were,
                    // whether it comes from the network, an empty body or a missing key.
                    readVersion();
                } catch (Exception e) {
                    LogUtil.error("update", e.getMessage());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, TransactionMainTabAct.class));
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * 读取服务器的版本号, 更新说明, 下载地址
     */
    private void readVersion() throws Exception {
        JSONObject json;
        try (Scanner scanner = new Scanner(new URL(AppConfig.updateUrl).openStream(), "UTF-8")) {
            // With the \A delimiter, next() returns the whole body as one token.
            json = new JSONObject(scanner.useDelimiter("\\A").next());
        }
        // 三项都读到才保存
        String version = json.getString("version");
        String info = json.getString("info");
        AheadNews2Application app = AheadNews2Application.getInstance();
        // url is read last, and the assignment waits for getString to return, so a missing url
        // still leaves all three fields untouched.
        app.appUrl = json.getString("url");
        app.appUpdateInfo = info;
        app.appVersion = version;
    }
}
