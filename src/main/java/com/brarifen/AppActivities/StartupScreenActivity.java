/*
 * Onboarding pager with three pages: battery optimisation, storage permission and notification
 * access. The pager is stored in a public static field so other classes can reach it without a
 * reference to this activity. When the screen is opened with a non-zero "From_Main_Activity"
 * extra, back returns to MainActivity instead of doing the default back action.
 */
package com.brarifen.AppActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarifen.MainActivity;
import com.brarifen.fragments.BatteryOptimizationFragment;
import com.brarifen.fragments.NotificationAccessFragment;
import com.brarifen.fragments.StoragePermissionFragment;

import the.hexcoders.whatsdelete.R;

public class StartupScreenActivity extends AppCompatActivity {

    @SuppressLint("StaticFieldLeak")
    public static ViewPager pager;
    /**
     * Stays 0 unless the intent carries a non-zero "From_Main_Activity" value; it only changes how
     * back behaves.
     */
    int openedFromMain = 0;

    public void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        try {
            applyStatusBarColor();
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_startup_screen);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            openedFromMain = extras.getInt("From_Main_Activity");
        }
        SharedPreferences prefs = getSharedPreferences("Check_Info_Startup", Context.MODE_PRIVATE);
        try {
            prefs.getInt("Count", 0);
        } catch (Exception ignored) {
        }

        pager = findViewById(R.id.vp_pages);
        StartupPagerAdapter adapter = null;
        // Below KitKat no adapter is created, and setAdapter receives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adapter = new StartupPagerAdapter(getSupportFragmentManager());
        }

        pager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page's fragment alive from any position; for
        // example, from page 0, pages 1 and 2 are both within two steps.
        pager.setOffscreenPageLimit(2);
        // Listeners left from an earlier activity instance on the shared static pager are cleared
        // before a no-op listener is added.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The activity finishes itself before starting MainActivity, so it does not stay on the
        // back stack.
        if (openedFromMain != 0) {
            Intent intent = new Intent(this, MainActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            super.onBackPressed();
        }
    }

    class StartupPagerAdapter extends FragmentPagerAdapter {

        StartupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem; positions 0 to 2 are the only ones the pager
            // requests.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new BatteryOptimizationFragment();
                case 1:
                    return new StoragePermissionFragment();
                case 2:
                    return new NotificationAccessFragment();

            }
            return null;
        }
    }

}
