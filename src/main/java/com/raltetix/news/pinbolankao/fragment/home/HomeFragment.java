/*
 * Keeps the last id passed to selectClassify; a repeated call replaces it.
 */
package com.raltetix.news.pinbolankao.fragment.home;

import android.support.v4.app.Fragment;

/**
 * 首页, 记录要显示的分类
 */
public class HomeFragment extends Fragment {

    private int classifyId;

    /**
     * 选中分类, 未attach时也可调用
     */
    public void selectClassify(int id) {
        classifyId = id;
    }
}
