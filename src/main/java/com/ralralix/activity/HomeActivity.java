/*
 * Main screen with four tabs (home, search, likes, profile) backed by a pager of fragments. Tabs
 * are added by hand and not bound to the pager, so the tab listener moves the pager and swaps
 * icons itself. The likes and profile tabs need a stored token. Other screens set public static
 * flags, and onResume consumes each one once by asking the matching fragment to refresh.
 */
package com.ralralix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralralix.R;
import com.ralralix.helper.SessionManager;
import com.google.android.material.tabs.TabLayout;

public class HomeActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private FCViewPager mViewPager;
    /**
     * Raised by other activities and cleared in onResume before the matching fragment refreshes,
     * so each request triggers one refresh.
     */
    public static boolean isHomepage = false, islikepage = false, iseditprofile = false;
    private SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Indexed by tab position and parallel to tabSelectIcons: index 0 is home, 1 search, 2 likes,
     * 3 profile.
     */
    private int[] tabIcons = {
            R.drawable.home,
            R.drawable.seach,
            R.drawable.unlike,
            R.drawable.profile

    };
    private int[] tabSelectIcons = {
            R.drawable.select_home,
            R.drawable.select_search,
            R.drawable.select_like,
            R.drawable.select_profile

    };

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sessionManager = new SessionManager(HomeActivity.this);
        initUi();

        setupViewPager();

    }


    private void setupViewPager() {
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(sectionsPagerAdapter);
        // Unselected tab text is light grey and selected text is black.
        tabLayout.setTabTextColors(Color.parseColor("#d4d4d4"), Color.parseColor("#000000"));

        // With swiping off, the pager page changes only through setCurrentItem calls from the tab
        // code.
        mViewPager.setEnableSwipe(false);

        // Exactly four tabs, matching the icon arrays and the positions used in the listener and
        // in onResume.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        setupTabIcons();

        mViewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).setIcon(tabSelectIcons[0]);


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // All icons are reset to their plain form, then only the chosen tab gets its
                // selected icon.
                setupTabIcons();
                tabLayout.getTabAt(tab.getPosition()).setIcon(tabSelectIcons[tab.getPosition()]);
                if (tab.getPosition() == 0) {
                    mViewPager.setCurrentItem(0);
                }

                if (tab.getPosition() == 1) {
                    mViewPager.setCurrentItem(1);
                }

                if (tab.getPosition() == 2) {
                    // A guest picking the likes tab is sent to login and the pager stays where it
                    // was.
                    if (sessionManager.getToken().toString().equalsIgnoreCase("") || sessionManager.getToken() == null) {

                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // The tab follows the unmoved pager, so it can be chosen again after login.
                        tabLayout.getTabAt(mViewPager.getCurrentItem()).select();
                    } else {
                        mViewPager.setCurrentItem(2);
                    }

                }
                if (tab.getPosition() == 3) {
                    if (sessionManager.getToken().toString().equalsIgnoreCase("") || sessionManager.getToken() == null) {

                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // The tab follows the unmoved pager, so it can be chosen again after login.
                        tabLayout.getTabAt(mViewPager.getCurrentItem()).select();
                    } else {
                        mViewPager.setCurrentItem(3);
                    }

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    private void initUi() {
        tabLayout = findViewById(R.id.tablayout_home);
        mViewPager = findViewById(R.id.viewpager_home);
    }

    /**
     * getTabAt is called for positions 0 to 3, so it must run after the four tabs are added.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);

    }

    public void logout() {
        Intent intent = new Intent(HomeActivity.this, LogoutSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Selecting tab 0 already moves the pager through the listener; setting the item directly as
     * well keeps them in step.
     */
    public void backlike() {
        tabLayout.getTabAt(0).select();
        mViewPager.setCurrentItem(0);
    }


    public interface onUpdateHomepage {
        void onUpdate();
    }

    public interface onUpdateLike {
        void onUpdate();
    }

    public interface onProfileUpdate {
        void onUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isHomepage) {
            isHomepage = false;
            // instantiateItem returns the fragment the adapter holds for that position or creates
            // it, and the cast requires the home fragment to implement onUpdateHomepage, or a
            // ClassCastException follows.
            Fragment f = (Fragment) sectionsPagerAdapter.instantiateItem(mViewPager, 0);
            if (f != null) {
                ((onUpdateHomepage) f).onUpdate();

            }
        }
        if (islikepage) {
            islikepage = false;
            Fragment f = (Fragment) sectionsPagerAdapter.instantiateItem(mViewPager, 2);
            if (f != null) {
                ((onUpdateLike) f).onUpdate();

            }
        }
        if (iseditprofile) {
            iseditprofile = false;
            Fragment f = (Fragment) sectionsPagerAdapter.instantiateItem(mViewPager, 3);
            if (f != null) {
                ((onProfileUpdate) f).onUpdate();

            }
        }

        // After a settings change, home is re-selected and its icons are reset by hand, so the
        // home tab shows its selected icon.
        if (SettingActivity.isSettingUpdate) {
            SettingActivity.isSettingUpdate = false;
            tabLayout.getTabAt(0).select();

            mViewPager.setCurrentItem(0);
            setupTabIcons();
            tabLayout.getTabAt(0).setIcon(tabSelectIcons[0]);
        }
    }
}
