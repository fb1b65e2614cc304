/*
 * Starts HomeActivity through its full Robolectric lifecycle and checks that the home screen opens
 * with four tabs, a pager whose adapter has the same four pages, and the first page selected.
 */
package com.ralralix;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;
import com.ralralix.activity.FCViewPager;
import com.ralralix.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends BackendTestBase {

    @Test
    public void startsWithFourTabsOnHome() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout_home);
        FCViewPager pager = activity.findViewById(R.id.viewpager_home);
        assertEquals(4, tabs.getTabCount());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
