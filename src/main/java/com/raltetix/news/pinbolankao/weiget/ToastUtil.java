/*
 * Builds a short toast from a string resource id; the caller must still call show().
 */
package com.raltetix.news.pinbolankao.weiget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToastUtil {

    public static Toast makeText(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }
}
