/*
 * Lists installed apps in an adapter whose rows can all be checked or unchecked, with a switch
 * whose state is kept in shared preferences. onCreate styles the status bar, sets the layout and
 * calls setupViews. setupViews reads launch extras, wires the switch and next button, then starts
 * a background task that builds three parallel lists: labels, package names and icons. The three
 * lists stay in the same order, so index i in each describes the same app. onPostExecute hands the
 * lists to AppLockAdapter and closes the progress dialog that onPreExecute showed. The next button
 * and the back key return to MainActivity, depending on which extras were passed.
 */
package com.brarifen.AppActivities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.brarifen.MainActivity;
import com.brarifen.adapters.AppLockAdapter;

import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class AppListActivity extends AppCompatActivity {
    /**
     * Parallel to appNames and packageNames: the same index in all three lists is the same app;
     * all three are filled in doInBackground.
     */
    ArrayList<Drawable> appIcons;
    /**
     * Stays null until onPostExecute builds it from the finished lists.
     */
    AppLockAdapter adapter;
    ArrayList<String> appNames;
    ArrayList<String> packageNames;
    private ProgressDialog progressDialog;
    Switch allAppsSwitch;
    SharedPreferences prefs;
    /**
     * Launch markers from the intent extras; any nonzero value means the caller set that extra,
     * and both stay 0 when there are no extras.
     */
    int fromMainActivity, fromAudio;

    @SuppressLint("StaticFieldLeak")
    private void setupViews() {
        // getExtras returns null when the intent carries no extras, so both markers keep their
        // default of 0 and back uses the default behaviour.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromMainActivity = bundle.getInt("From_Main_Activity");
            bundle.getInt("From_Image");
            bundle.getInt("From_Video");
            bundle.getInt("From_Status");
            bundle.getInt("From_Voice");
            fromAudio = bundle.getInt("From_Audio");
            bundle.getInt("From_Document");
        }

        // The dialog cannot be cancelled by touch or back, so it stays up until onPostExecute
        // dismisses it.
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        final ListView listView = findViewById(R.id.list_view);
        RelativeLayout nextButton = findViewById(R.id.rl_next);
        allAppsSwitch = findViewById(R.id.btnallapps);
        // The preference file "active_All_Apps" holds the switch state under key "checked_1", so
        // the state survives restarts; it defaults to false when never written.
        prefs = getSharedPreferences("active_All_Apps", MODE_PRIVATE);

        // The saved state is restored before the listener is attached, so this setChecked call
        // does not run the listener, which would reach the adapter.
        if (prefs.getBoolean("checked_1", false)) {
            allAppsSwitch.setChecked(true);
        } else {
            allAppsSwitch.setChecked(false);
        }
        allAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Saves the new state with apply, which writes in the background, then pushes the
                // same state to every row through setAllChecked.
                if (allAppsSwitch.isChecked()) {
                    prefs = getSharedPreferences("active_All_Apps", MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("checked_1", true);
                    ed.apply();
                    adapter.setAllChecked(true);
                } else {
                    prefs = getSharedPreferences("active_All_Apps", MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("checked_1", false);
                    ed.apply();
                    adapter.setAllChecked(false);
                }

            }
        });

        // With a nonzero From_Main_Activity extra, this finishes and opens MainActivity; otherwise
        // onBackPressed decides, and it also checks fromAudio.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            public void onClick(View view) {
                if (fromMainActivity != 0) {
                    Intent intent = new Intent(AppListActivity.this, MainActivity.class);
                    finish();
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        });


        // onPreExecute runs on the UI thread before the scan, doInBackground on a worker thread,
        // and onPostExecute back on the UI thread once the scan returns.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The lists are created fresh for each run and only read in onPostExecute, after
                // the loop has finished.
                appNames = new ArrayList<>();
                packageNames = new ArrayList<>();
                appIcons = new ArrayList<>();
                PackageManager packageManager = getPackageManager();
                // Flag 0 asks for the basic ApplicationInfo of every installed package.
                List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(0);
                // Updated system apps and user apps (except this one) are listed; plain system apps only when well known
                for (ApplicationInfo applicationInfo : installedApps) {
                    // Example: a preinstalled app labelled "Camera" that was never updated passes
                    // the label check and is listed. A preinstalled app with another label is
                    // skipped. Once any system app is updated, FLAG_UPDATED_SYSTEM_APP is set and
                    // the last branch lists it whatever its label.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            // The label match is exact and case-sensitive against the label the
                            // package manager returns, so a system app whose label differs in any
                            // way from these strings is not listed.
                            if (((String) packageManager.getApplicationLabel(applicationInfo)).equals("Settings")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Contacts")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Messaging")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Messages")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Camera")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Gallery")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("YouTube")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Google")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Chrome")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Gmail")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Maps")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Drive")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Play Music")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Play Movies & TV")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Hangouts")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Photos")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Docs")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Sheets")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Slides")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Voice Search")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("Android Pay")
                                    || ((String) packageManager.getApplicationLabel(applicationInfo)).equals("File Manager")) {
                                // Each listed app appends to all three lists in the same step,
                                // which keeps their indices aligned for the adapter.
                                appNames.add((String) packageManager.getApplicationLabel(applicationInfo));
                                packageNames.add(applicationInfo.packageName);
                                appIcons.add(packageManager.getApplicationIcon(applicationInfo));
                            }
                        } else if (!applicationInfo.packageName.equals(getPackageName())) {
                            appNames.add((String) packageManager.getApplicationLabel(applicationInfo));
                            packageNames.add(applicationInfo.packageName);
                            appIcons.add(packageManager.getApplicationIcon(applicationInfo));
                            Log.e("Package Name: ", applicationInfo.packageName);
                        }
                    } else {
                        appNames.add((String) packageManager.getApplicationLabel(applicationInfo));
                        packageNames.add(applicationInfo.packageName);
                        appIcons.add(packageManager.getApplicationIcon(applicationInfo));
                        Log.e("Package Name: ", applicationInfo.packageName);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The adapter is built only here, after the lists are complete, so it never sees a
                // list that is half filled.
                adapter = new AppLockAdapter(getApplicationContext(), appNames, packageNames, appIcons);
                listView.setAdapter(adapter);

                // The dialog is dismissed only if it is still showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Both markers lead to the same result: this screen finishes and MainActivity opens with a
     * fade. Example: launched with From_Audio set to 1 and no From_Main_Activity, fromMainActivity
     * is 0, so the second branch runs; with neither extra, normal back navigation runs.
     */
    @Override
    public void onBackPressed() {
        if (fromMainActivity != 0) {
            Intent intent = new Intent(AppListActivity.this, MainActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (fromAudio != 0) {
            Intent intent = new Intent(AppListActivity.this, MainActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
        // be set for the window to paint the status bar in that colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        // This is enabled before setContentView so that vector drawables referenced by the layout
        // can be inflated from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_app_list);
        // setupViews comes after setContentView because its findViewById calls need the inflated
        // layout.
        setupViews();
    }
}
