// Stand-in for the Google Mobile Ads SDK, which is not served here; no ad service is rebuilt.
package com.google.android.gms.ads;

public class AdListener {

    public AdListener() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
