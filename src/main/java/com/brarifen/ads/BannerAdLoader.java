/*
 * Creates a banner ad view under the configured ad unit and attaches it to the given layout. It
 * sizes the view as an anchored adaptive banner for the full screen width, then requests an ad.
 */
package com.brarifen.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import the.hexcoders.whatsdelete.R;

public class BannerAdLoader {

    private Context context;

    public BannerAdLoader(Context context) {
        this.context = context;
    }

    public void loadBanner(RelativeLayout layout) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.banner_adds_key));
        layout.addView(adView);

        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);

        // The unit id and size are both set before the ad is loaded.
        AdRequest adRequest = createAdRequest();
        adView.loadAd(adRequest);
    }

    private AdSize createAdSize() {
        // The context must be an Activity, since its window manager supplies the display metrics.
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, truncating the fraction; for example, 1080 px at density 2.75
        // gives 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Ad size for the screen width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    private AdRequest createAdRequest() {

        return new AdRequest.Builder().build();
    }

}
