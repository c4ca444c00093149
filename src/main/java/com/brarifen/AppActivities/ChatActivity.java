/*
 * Hosts two fragment pages titled "WhatsApp" and "Others" in a ViewPager linked to a TabLayout,
 * plus an options menu. onCreate sets the layout and calls setupTabs. setupTabs turns the action
 * bar home icon into an up button and attaches ChatPagerAdapter. Menu items open settings, go
 * back, or replace this screen with StartupScreenActivity. Back on the second page returns to the
 * first page instead of leaving.
 */
package com.brarifen.AppActivities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brarifen.fragments.ChatListFragment;
import com.brarifen.fragments.OtherChatsFragment;

import the.hexcoders.whatsdelete.R;

public class ChatActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuforactivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // action_setting and action_configure report the item as handled. The home item calls
        // onBackPressed and then breaks, so super's result is returned for it and for any other
        // item.
        switch (item.getItemId()) {
            case R.id.action_setting: {
                intent = new Intent(ChatActivity.this, SettingActivity.class);
                startActivity(intent);
                return true;
            }
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_configure:
                intent = new Intent(ChatActivity.this, StartupScreenActivity.class);
                // Sends a nonzero From_Main_Activity marker, and finishes this activity first so
                // it is not left in the back stack.
                intent.putExtra("From_Main_Activity", 1000);
                finish();
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupTabs() {
        // Shows a custom up arrow without an action bar shadow; taps on it arrive in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.svg_back_icon);
        getSupportActionBar().setElevation(0.0f);

        viewPager = findViewById(R.id.vp_pages);
        tabLayout = findViewById(R.id.tbl_pages);

        ChatPagerAdapter pagerAdapter;
        // Below KITKAT the adapter stays null, so the pager has no pages on those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager());
        } else {
            pagerAdapter = null;
        }

        // With only two pages and a limit of 1, the page next to the visible one is kept alive, so
        // both fragments stay created.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds one tab per page, using getPageTitle for the text.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The base ViewPagerOnTabSelectedListener moves the pager to the tab that was selected;
        // each override calls super to keep that.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

    }

    /**
     * Serves exactly two pages; getPageTitle and getItem handle positions 0 and 1 and return null
     * for any other position, which getCount of 2 keeps the pager from asking for.
     */
    class ChatPagerAdapter extends FragmentPagerAdapter {

        ChatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "WhatsApp";
                case 1:
                    return "Others";
            }
            return null;
        }

        /**
         * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so
         * each call returns a new instance for the first display.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    return new ChatListFragment();
                case 1:
                    return new OtherChatsFragment();

            }
            return null;
        }

    }

    @Override
    public void onBackPressed() {
        // Back on the "Others" page switches to the first page; only on page 0 does back leave the
        // activity.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

}
