/*
 * Pager adapter that serves fragments by position from a list the caller owns, keeping the
 * reference rather than a copy. FragmentPagerAdapter calls getItem only for pages it has not yet
 * created, so later edits to the list don't replace existing pages.
 */
package com.raltetix.news.pinbolankao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页tab的fragment适配器
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
