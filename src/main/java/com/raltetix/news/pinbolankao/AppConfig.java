package com.raltetix.news.pinbolankao;

/**
 * 全局配置
 */
public class AppConfig {

    // 发现页是否需要刷新, 选中发现页时置0
    public static int exploreRefreshFlag = 0;

    // 版本信息的地址, 返回{"version": ..., "info": ..., "url": ...}
    public static String updateUrl = "http://localhost:8080/version.json";
}
