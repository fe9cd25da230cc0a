/*
 * Sets up a two-page pager, Recent at position 0 and Saved at 1, and keeps the fragment instances
 * the pager actually attaches, so page selection and the permission callback reach live fragments.
 * Selecting Recent always refreshes it. Selecting Saved refreshes it only when the shared
 * Utils.isSavedStatusUpdateRequired flag is set, and then clears that flag.
 */
package com.taltelin.sdownloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

/**
 * The launcher: the Recent and Saved pages. It refreshes a page when it is shown and hands the
 * storage permission result on to the Recent page.
 */
public class DashBoardActivity extends AppCompatActivity {

    /**
     * Assigned in instantiateItem rather than getItem, because the fragment manager can hand back
     * a fragment it already holds without calling getItem; it stays null until the pager
     * instantiates page 0.
     */
    private RecentStatusFragment recentStatusFragment;
    private SaveStatusFragment saveStatusFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        ViewPager statusViewPager = findViewById(R.id.status_view_pager);
        statusViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new RecentStatusFragment() : new SaveStatusFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns the attached fragment, reused or newly made by getItem; position
                // alone decides the cast, so position 0 must mean Recent here, in getItem and in
                // getPageTitle alike.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    recentStatusFragment = (RecentStatusFragment) fragment;
                } else {
                    saveStatusFragment = (SaveStatusFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Recent" : "Saved";
            }
        });
        statusViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    recentStatusFragment.refreshStatus();
                } else if (Utils.isSavedStatusUpdateRequired) {
                    saveStatusFragment.refreshStatus();
                    // Cleared only after a refresh, so a change made while Saved is off screen
                    // still causes exactly one reload on the next visit.
                    Utils.isSavedStatusUpdateRequired = false;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The Saved fragment never receives a permission result from here.
        recentStatusFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
