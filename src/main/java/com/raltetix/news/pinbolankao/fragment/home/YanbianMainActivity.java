package com.raltetix.news.pinbolankao.fragment.home;

import android.support.v4.app.Fragment;

/**
 * 主界面的一页, 内容不在此
 */
public class YanbianMainActivity extends Fragment {
}
