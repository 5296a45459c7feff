/*
 * Wrappers over android.util.Log at error and debug level; String.valueOf turns a null message
 * into the text null.
 */
package com.raltetix.news.pinbolankao.util;

import android.util.Log;

/**
 * 日志工具, 消息为null时也记录
 */
public class LogUtil {

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
