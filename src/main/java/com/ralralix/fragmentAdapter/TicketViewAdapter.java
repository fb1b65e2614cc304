package com.ralralix.fragmentAdapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager over the ticket pages of one order, in the order they were added.
 */
public class TicketViewAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();

    public TicketViewAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adds a page; the bundle becomes the fragment's arguments.
     */
    public void addFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        mFragmentList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
