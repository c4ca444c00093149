/*
 * Static helpers for player views: screen width in pixels, clock-style formatting of millisecond
 * durations, and looking up drawables through theme attributes.
 */
package com.brarifen.VideoPlayer.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlayerUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

	/**
	 * Each unit is converted from the full total, so the lower units subtract what the higher ones
	 * already cover. For example, 3,725,000 ms gives hours 1, mins 62 and secs 3725, printed as
	 * 01:02:05. Under an hour only mm:ss is shown, and negative only prepends a minus sign.
	 */
	public static String formatTime(long milsec, boolean negative) {
		long hours = TimeUnit.MILLISECONDS.toHours(milsec);
		long mins = TimeUnit.MILLISECONDS.toMinutes(milsec);
		long secs = TimeUnit.MILLISECONDS.toSeconds(milsec);

		if (hours > 0) {
			return String.format(Locale.getDefault(), "%s%02d:%02d:%02d", negative ? "-" : "", hours, mins - TimeUnit.HOURS.toMinutes(hours), secs - TimeUnit.MINUTES.toSeconds(mins));
		} else {
			return String.format(Locale.getDefault(), "%s%02d:%02d", negative ? "-" :"", mins, secs - TimeUnit.MINUTES.toSeconds(mins));
		}
	}

    public static Drawable getDrawable(Context context, int resId) {
        return resolveDrawable(context, resId, null);
    }

    private static Drawable resolveDrawable(Context context, int resId, Drawable def) {
        // resId is looked up as a theme attribute, and the TypedArray is recycled in finally even
        // when reading it throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{resId});
        try {
            Drawable d = a.getDrawable(0);
            if (d == null && def != null) {
                d = def;
            }
            return d;
        } finally {
            a.recycle();
        }
    }
}
