package com.raltetix.news.pinbolankao.fragment.tab;

import android.support.v4.app.Fragment;

/**
 * 主界面的一页, 内容不在此
 */
public class ProfileFragment extends Fragment {
}
