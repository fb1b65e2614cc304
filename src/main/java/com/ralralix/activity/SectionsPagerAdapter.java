/*
 * Builds a new fragment each time the pager asks for a position; getCount fixes the pager at four
 * pages.
 */
package com.ralralix.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralralix.fragment.HomeFragment;
import com.ralralix.fragment.LikeFragment;
import com.ralralix.fragment.ProfileFragment;
import com.ralralix.fragment.SearchFragment;

/**
 * The four home pages, in tab order: home, search, likes, profile.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1, 2 or 3, including 0, gives HomeFragment.
        switch (position) {
            case 1:
                return new SearchFragment();
            case 2:
                return new LikeFragment();
            case 3:
                return new ProfileFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
