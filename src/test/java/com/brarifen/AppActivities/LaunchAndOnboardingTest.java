package com.brarifen.AppActivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.brarifen.LClasses.StorageDirs;
import com.brarifen.MainActivity;
import com.brarifen.fragments.BatteryOptimizationFragment;
import com.brarifen.fragments.NotificationAccessFragment;
import com.brarifen.fragments.StoragePermissionFragment;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import the.hexcoders.whatsdelete.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndOnboardingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void storage(boolean granted) {
        String[] p = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (granted) shadowOf(app).grantPermissions(p); else shadowOf(app).denyPermissions(p);
    }

    private void access(boolean on) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                on ? app.getPackageName() + "/com.brarifen.NotiService.NotiService_Sticky" : "");
    }

    private static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String nextClass(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Splash from the manifest's launcher intent, waits out the ad, returns where it went. */
    private String launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle(4200);
        return nextClass(a);
    }

    private ConnectivityManager cm() {
        return (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
    }

    private static void next(StartupScreenActivity a, Class<? extends Fragment> page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) f.requireView().findViewById(R.id.btn_next).performClick();
        idle(0);
    }

    /** The system's answer to the storage request the page made. */
    private static void answer(StartupScreenActivity a, int result) {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        String[] names = req.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(Arrays.asList(names).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int[] res = new int[names.length];
        Arrays.fill(res, result);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", res));
        idle(0);
    }

    private static ViewPager pager(StartupScreenActivity a) {
        return a.findViewById(R.id.vp_pages);
    }

    // With no network the splash waits out the 4 s ad timeout, then opens MainActivity and creates the folders.
    @Test public void launchWithStorageAndAccessOpensMainAfterAdWait() throws Exception {
        delete(StorageDirs.rootDir);
        storage(true);
        access(true);
        shadowOf(cm()).setActiveNetworkInfo(null);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        assertNotEquals(0, app.getPackageManager().getActivityInfo(launcher.getComponent(), 0).flags & ActivityInfo.FLAG_NO_HISTORY);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle(3900);
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(300);
        assertEquals(MainActivity.class.getName(), nextClass(a));
        for (File d : new File[]{StorageDirs.imagesDir, StorageDirs.videosDir, StorageDirs.documentsDir,
                StorageDirs.audioDir, StorageDirs.voiceNotesDir, StorageDirs.statusDir, StorageDirs.hiddenImagesDir,
                StorageDirs.hiddenStatusDir})
            assertTrue(d.getPath(), d.isDirectory());
    }

    // Launch routing: either grant missing leads to onboarding, and no folders are made off the main path.
    @Test public void launchWithAGrantMissingOpensOnboarding() {
        delete(StorageDirs.rootDir);
        String startup = StartupScreenActivity.class.getName();
        assertEquals(startup, launch());
        access(true);
        assertEquals(startup, launch());
        access(false);
        storage(true);
        assertEquals(startup, launch());
        assertFalse(StorageDirs.rootDir.exists());
    }

    // Battery page -> settings and back, storage page makes folders, access page opens AppListActivity.
    @Test public void onboardingPagesLeadToAppList() {
        delete(StorageDirs.rootDir);
        ActivityController<StartupScreenActivity> c = Robolectric.buildActivity(StartupScreenActivity.class).setup();
        StartupScreenActivity a = c.get();
        assertEquals(0, pager(a).getCurrentItem());
        next(a, BatteryOptimizationFragment.class);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(a).getNextStartedActivity().getAction());
        c.pause().resume(); // declined: the dialog is shown again
        idle(0);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(0, pager(a).getCurrentItem());
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        c.pause().resume();
        idle(0);
        assertEquals(1, pager(a).getCurrentItem());

        storage(true);
        next(a, StoragePermissionFragment.class);
        assertEquals(2, pager(a).getCurrentItem());
        assertTrue(StorageDirs.imagesDir.isDirectory() && StorageDirs.hiddenVoiceNotesDir.isDirectory());

        access(true);
        next(a, NotificationAccessFragment.class);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1000, list.getIntExtra("From_Main_Activity", 0));
        assertTrue(a.isFinishing());
    }

    // Storage page: a denial keeps the page and hints at Settings; a grant on the next request moves on.
    @Test public void storagePageDeniedThenGranted() {
        delete(StorageDirs.rootDir);
        StartupScreenActivity a = Robolectric.buildActivity(StartupScreenActivity.class).setup().get();
        pager(a).setCurrentItem(1);
        next(a, StoragePermissionFragment.class);
        answer(a, PackageManager.PERMISSION_DENIED);
        assertEquals("Go to Settings and Grant the permission to use this feature.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager(a).getCurrentItem());
        assertFalse(StorageDirs.rootDir.exists());

        next(a, StoragePermissionFragment.class);
        storage(true);
        answer(a, PackageManager.PERMISSION_GRANTED);
        assertEquals(2, pager(a).getCurrentItem());
        assertTrue(StorageDirs.imagesDir.isDirectory());
    }

    // Access page: off -> dialog -> settings; back still off -> dialog again; back with access on -> AppListActivity.
    @Test public void accessPageAsksUntilAccessIsOn() {
        access(false);
        ActivityController<StartupScreenActivity> c = Robolectric.buildActivity(StartupScreenActivity.class).setup();
        StartupScreenActivity a = c.get();
        pager(a).setCurrentItem(2);
        next(a, NotificationAccessFragment.class);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());

        c.pause().resume();
        idle(0);
        assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        access(true);
        c.pause().resume();
        idle(0);
        assertEquals(AppListActivity.class.getName(), nextClass(a));
    }

    // The interstitial never fills, so the splash moves on once (not after 4 s, not twice); settings shows a banner.
    @Test public void adsThatNeverFillHoldNothingUp() {
        shadowOf(cm()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(500);
        assertEquals(StartupScreenActivity.class.getName(), nextClass(a));
        idle(5000);
        assertNull(shadowOf(a).getNextStartedActivity());

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewGroup banner = s.findViewById(R.id.banner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
