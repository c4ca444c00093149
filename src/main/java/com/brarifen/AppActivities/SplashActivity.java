/*
 * Splash screen that picks the next screen and may show a full-screen ad first. If storage
 * permission and notification-listener access are both granted, it creates the app's folders and
 * opens MainActivity; otherwise it opens StartupScreenActivity. Navigation can be started by the
 * 4-second timer, an ad closing or an ad failing to load. The launched flag ensures only the first
 * of these starts an activity. The paused flag holds an ad that loads while the screen is in the
 * background until onResume shows it.
 */
package com.brarifen.AppActivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.brarifen.LClasses.StorageDirs;
import com.brarifen.MainActivity;
import com.brarifen.fragments.NotificationAccessFragment;
import com.brarifen.fragments.StoragePermissionFragment;

import the.hexcoders.whatsdelete.R;

public class SplashActivity extends Activity {

    /**
     * Created only when the purchase flag is not "Purchased"; in that case it stays null and no ad
     * calls are made.
     */
    InterstitialAd interstitialAd;

    NotificationAccessFragment notificationAccessChecker;
    StoragePermissionFragment permissionChecker;

    /**
     * Set by the listener constructor so its callbacks know which screen to open.
     */
    boolean launchMainAfterAd;
    /**
     * Set once an ad loads; after that the 4-second timer no longer navigates, and onAdClosed
     * decides when to move on.
     */
    boolean adLoaded = false;
    boolean paused = false;

    /**
     * Creates each folder that does not exist yet; folders that already exist are left alone.
     */
    public static void createAppDirectories() {
        if (!StorageDirs.rootDir.exists())
            StorageDirs.rootDir.mkdirs();
        if (!StorageDirs.imagesDir.exists())
            StorageDirs.imagesDir.mkdirs();
        if (!StorageDirs.videosDir.exists())
            StorageDirs.videosDir.mkdirs();
        if (!StorageDirs.documentsDir.exists())
            StorageDirs.documentsDir.mkdirs();
        if (!StorageDirs.audioDir.exists())
            StorageDirs.audioDir.mkdirs();
        if (!StorageDirs.voiceNotesDir.exists())
            StorageDirs.voiceNotesDir.mkdirs();
        if (!StorageDirs.statusDir.exists())
            StorageDirs.statusDir.mkdirs();
        if (!StorageDirs.cacheDir.exists())
            StorageDirs.cacheDir.mkdirs();

        if (!StorageDirs.hiddenImagesDir.exists())
            StorageDirs.hiddenImagesDir.mkdirs();
        if (!StorageDirs.hiddenVideosDir.exists())
            StorageDirs.hiddenVideosDir.mkdirs();
        if (!StorageDirs.hiddenDocumentsDir.exists())
            StorageDirs.hiddenDocumentsDir.mkdirs();
        if (!StorageDirs.hiddenAudioDir.exists())
            StorageDirs.hiddenAudioDir.mkdirs();
        if (!StorageDirs.hiddenVoiceNotesDir.exists())
            StorageDirs.hiddenVoiceNotesDir.mkdirs();
        if (!StorageDirs.hiddenStatusDir.exists())
            StorageDirs.hiddenStatusDir.mkdirs();
    }

    private String getPurchaseValue() {
        SharedPreferences prefs = getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        return prefs.getString("Value", "");
    }

    /**
     * Starts an ad load only when unpurchased, connected as isPartiallyConnected defines it, and
     * not paused. The fallback timer is always posted.
     */
    private void showAdThenNavigate(boolean launchMain) {

        if (!getPurchaseValue().equals("Purchased")) {
            if (isPartiallyConnected(this) && !paused) {
                loadInterstitialAd(launchMain);
            }
        }
        //if ad is not completely loaded even after 4s, navigate anyway
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adLoaded) {
                    navigateAfterDelay(launchMain);
                }
            }
        }, 4000);
    }

    /**
     * Guards navigation so the timer and the ad callbacks together start at most one activity.
     */
    private boolean launched = false;

    private void navigateAfterDelay(final boolean launchMain) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!launched) {
                    launched = true;

                    // Folders are created only on the MainActivity path, which is reached only
                    // once storage permission has been granted.
                    if (launchMain) {
                        createAppDirectories();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), StartupScreenActivity.class));
                    }
                }
            }
        }, 100);
    }

    class SplashAdListener extends AdListener {
        SplashAdListener(boolean launchMain) {
            launchMainAfterAd = launchMain;
        }

        @Override
        public void onAdClosed() {
            navigateAfterDelay(launchMainAfterAd);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            navigateAfterDelay(launchMainAfterAd);
        }

        @Override
        public void onAdLoaded() {
            adLoaded = true;
            // An ad that loads while the activity is paused is shown when it resumes.
            if (!paused) {
                interstitialAd.show();
            }
        }
    }

    public void loadInterstitialAd(final boolean launchMain) {
        // Shows an already loaded ad straight away; otherwise it requests a new one. The listener
        // is attached after either call.
        if (interstitialAd.isLoaded() && !paused) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        interstitialAd.setAdListener(new SplashAdListener(launchMain));
    }

    public boolean isPartiallyConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Returns true when a network is connected or connecting and at least one of the Wi-Fi or
        // mobile networks is reported but not connected or connecting. It returns false when there
        // is no active network.
        if (ni != null && ni.isConnectedOrConnecting()) {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (mobile != null && !mobile.isConnectedOrConnecting()) ||
                    (wifi != null && !wifi.isConnectedOrConnecting());
        } else {
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        notificationAccessChecker = new NotificationAccessFragment();
        permissionChecker = new StoragePermissionFragment();

        if (!getPurchaseValue().equals("Purchased")) {
            MobileAds.initialize(this, getString(R.string.appid));

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));

            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // Both checks run here, and their combined result fixes the destination for the whole
        // splash flow.
        showAdThenNavigate(permissionChecker.isStoragePermissionGranted(this) &&
                notificationAccessChecker.isNotificationListenerEnabled(this));
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
        // Shows an ad that finished loading while paused, unless navigation has already happened.
        // When ads are off, adLoaded stays false and the null ad is never touched.
        if (adLoaded && !launched && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
