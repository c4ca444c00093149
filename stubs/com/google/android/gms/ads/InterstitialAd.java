// Stand-in for the Google Mobile Ads SDK, which is not served here; no ad service is rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no ad server: a load never fills, isLoaded() stays false and show() does nothing. A
 * listener set when a load fails hears onAdFailedToLoad (no fill) on the main looper, whether it
 * was set before the load or after it.
 */
public class InterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;
    private boolean loadFailed = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loadFailed = true;
        if (adListener != null) {
            reportNoFill(adListener);
        }
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
        if (loadFailed && listener != null) {
            reportNoFill(listener);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    private void reportNoFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
