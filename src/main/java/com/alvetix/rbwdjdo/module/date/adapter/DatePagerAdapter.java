/*
 * Serves a fixed list of fragments to a ViewPager and makes each page rebuild whenever
 * notifyDataSetChanged is called.
 */
package com.alvetix.rbwdjdo.module.date.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class DatePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public DatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    // 页面可被替换(约会页换成网页): 每个fragment有自己的id, 刷新时重建页面
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so
        // together with the identity-based ids it fetches fresh fragments from getItem.
        return POSITION_NONE;
    }
}
