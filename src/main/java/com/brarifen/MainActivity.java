package com.brarifen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brarifen.AppActivities.ChatActivity;
import com.brarifen.AppActivities.HelpActivity;
import com.brarifen.AppActivities.SettingActivity;
import com.brarifen.AppActivities.StartupScreenActivity;
import com.brarifen.fragments.AudioFilesFragment;
import com.brarifen.fragments.DocumentsFragment;
import com.brarifen.fragments.ImageGridFragment;
import com.brarifen.fragments.StatusFragment;
import com.brarifen.fragments.TabsFragment;
import com.brarifen.fragments.VideoFragment;
import com.brarifen.fragments.VoiceNotesFragment;

import the.hexcoders.whatsdelete.R;

/**
 * Main screen: seven tabs (0 images, 1 videos, 2 chats, 3 status, 4 voice notes, 5 audio,
 * 6 documents). The pager is static so OpenSingleChatActivity can switch tabs.
 */
public class MainActivity extends AppCompatActivity {
    public static ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.vp_pages);
        TabLayout tabLayout = findViewById(R.id.tbl_pages);

        // The one-argument constructor keeps the setUserVisibleHint calls the pages refresh on.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_chats:
                startActivity(new Intent(MainActivity.this, ChatActivity.class));
                return true;
            case R.id.action_setting:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                return true;
            // Same as ChatActivity: back from the startup screen opens a new MainActivity.
            case R.id.action_configure:
                intent = new Intent(MainActivity.this, StartupScreenActivity.class);
                intent.putExtra("From_Main_Activity", 1000);
                finish();
                startActivity(intent);
                return true;
            case R.id.action_help:
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 7;
        }

        // A page refreshes its views when it is made visible, so it is made visible only once
        // its view exists; the pager calls this again after its next layout.
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (((Fragment) object).getView() != null) {
                super.setPrimaryItem(container, position, object);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return "Images";
                case 1: return "Videos";
                case 2: return "Chats";
                case 3: return "Status";
                case 4: return "Voice";
                case 5: return "Audio";
                case 6: return "Docs";
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new ImageGridFragment();
                case 1: return new VideoFragment();
                case 2: return new TabsFragment();
                case 3: return new StatusFragment();
                case 4: return new VoiceNotesFragment();
                case 5: return new AudioFilesFragment();
                case 6: return new DocumentsFragment();
            }
            return null;
        }
    }
}
