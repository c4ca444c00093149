/*
 * Runs the first startup pager page, which asks the system to stop applying battery optimization
 * to this app before moving on. The next button calls requestBatteryExemption. On API 23 and up,
 * if the app is not yet exempt, that method opens the system request screen and sets
 * awaitingBatterySettings. When the user comes back, onResume clears the flag and runs the same
 * check again. The pager advances to page 1 only once the exemption is held, on older API levels,
 * or when the click handler catches an exception.
 */
package com.brarifen.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.brarifen.AppActivities.StartupScreenActivity;

import the.hexcoders.whatsdelete.R;

public class BatteryOptimizationFragment extends Fragment {

    private Button nextButton;
    /**
     * Set only right after the system request screen is launched, and cleared in onResume before
     * the re-check, so each return from that screen triggers one re-check.
     */
    private boolean awaitingBatterySettings = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_screen1, container, false);

        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    requestBatteryExemption();
                } catch (Exception e) {
                    // On any exception, for example when no activity handles the request intent,
                    // the pager still moves on so the user is not stuck on this page.
                    StartupScreenActivity.pager.setCurrentItem(1);
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("BatteryLife")
    private void requestBatteryExemption() {
        // Below API 23 there is no battery-optimization exemption to ask for, so control falls
        // through to advance the pager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent i = new Intent();
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // Without a PowerManager the method returns without advancing the pager.
            if (pm == null) return;
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                i.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                i.setData(Uri.parse("package:" + packageName));
                startActivity(i);
                awaitingBatterySettings = true;
                // Returning keeps the pager on this page; if the user declined, the re-check in
                // onResume launches the request again, so the prompt repeats until the exemption
                // is granted.
                return;
            }
        }
        StartupScreenActivity.pager.setCurrentItem(1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Re-check the exemption once the user is back from the settings screen
        if (awaitingBatterySettings) {
            awaitingBatterySettings = false;
            try {
                requestBatteryExemption();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
