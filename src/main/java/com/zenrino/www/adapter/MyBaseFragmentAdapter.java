/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter, with optional tab
 * titles taken from a parallel array.
 */
package com.zenrino.www.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MyBaseFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] TITLE_ARRAY;

    public MyBaseFragmentAdapter(FragmentManager fm, List<Fragment > fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Titles are matched to fragments by index.
     */
    public MyBaseFragmentAdapter(FragmentManager fm, List<Fragment > fragments, String[] TITLE_ARRAY) {
        super(fm);
        this.fragments = fragments;
        this.TITLE_ARRAY = TITLE_ARRAY;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // A non-empty title array must be at least as long as the fragment list, or indexing
        // throws. With no titles, the base PagerAdapter title, null, is used.
        return TITLE_ARRAY != null && TITLE_ARRAY.length > 0 ? TITLE_ARRAY[position] : super.getPageTitle(position);
    }
}
