/*
 * Hosts two pages of chat lists, a ChatListFragment and an OtherChatsFragment, in a ViewPager tied
 * to a TabLayout. setupTabs builds the pager with a TabPagerAdapter on the child fragment manager.
 * It then links the tabs, stretches them across the full width and draws thin white dividers
 * between them. When this fragment becomes visible it returns the pager to the first page. When
 * hidden, it finishes a static action mode of one of the two chat fragments.
 */
package com.brarifen.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class TabsFragment extends Fragment {

    /**
     * The pager of this fragment's view, set in setupTabs.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private void setupTabs(View v){

        viewPager = v.findViewById(the.hexcoders.whatsdelete.R.id.vp_pages);
        tabLayout = v.findViewById(the.hexcoders.whatsdelete.R.id.tbl_pages);

        // The adapter is created only from KitKat up; below that it stays null when handed to the
        // pager.
        TabPagerAdapter adapter = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // The child fragment manager ties both page fragments to this fragment's lifecycle
            // instead of the activity's.
            adapter = new TabPagerAdapter(getChildFragmentManager());
        }

        // A limit of 1 keeps the neighbouring page alive; with two pages, both stay created after
        // the first swipe.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });

        // Tab count and labels come from the adapter's getCount and getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        //stretch tabs over the full width
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // divider between the tabs
        LinearLayout tabStrip = (LinearLayout)tabLayout.getChildAt(0);
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable shape=  new GradientDrawable();
        shape.setColor(Color.WHITE); //white is color of divider
        // The 3 px width sets the divider thickness; its height follows the strip, minus the 10 px
        // divider padding at top and bottom.
        shape.setSize(3, 1);//width , height of divider
        tabStrip.setDividerPadding(10);
        tabStrip.setDividerDrawable(shape);

        // ViewPagerOnTabSelectedListener moves the pager to a selected tab; the overrides only
        // pass each call to it.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager)
        {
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
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });


    }

    /**
     * getItem and getPageTitle return null outside 0 and 1, but getCount of 2 keeps the pager's
     * requests within that range.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            Fragment frag = null;
            switch (i){
                // Position 0 is the first page, which setUserVisibleHint returns to when the
                // fragment is shown.
                case 0: frag = new ChatListFragment();break;
                case 1: frag = new OtherChatsFragment();break;
            }

            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String title = null;
            switch (position){
                case 0: title = "WhatsApp"; break;
                case 1: title = "Others"; break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // fragment_text must contain the vp_pages and tbl_pages views that setupTabs looks up.
        View v = inflater.inflate(the.hexcoders.whatsdelete.R.layout.fragment_text, container, false);

        setupTabs(v);

        return v;

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {

            // getView() guards against running before the view exists, since viewPager is set only in
            // setupTabs.
            if(getView() != null){
                // Each time the fragment is shown, the first tab is selected again.
                viewPager.setCurrentItem(0);

            }

        }
        else {
            // At most one mode is finished: when ChatListFragment has one open,
            // OtherChatsFragment's is not checked.
            if(ChatListFragment.activeActionMode!=null) {
                ChatListFragment.activeActionMode.finish();
            }
            else if(OtherChatsFragment.activeActionMode!=null) {
                OtherChatsFragment.activeActionMode.finish();
            }
        }

    }
}
