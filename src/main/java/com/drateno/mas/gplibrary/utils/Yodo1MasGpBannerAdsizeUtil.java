/*
 * Static helpers that size banners from the display metrics of the given activity or context,
 * converting between pixels and dp through the density.
 */
package com.drateno.mas.gplibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Banner sizes of the GP area, worked out from the screen.
 */
public class Yodo1MasGpBannerAdsizeUtil {

    /**
     * The anchored adaptive banner height in dp: 15% of the screen width, between 50 and 90 dp.
     */
    public static int getAdaptiveBannerHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: 1080 px at density 2.625 is about 411 dp; 15% is 61.7, inside the 50 to 90
        // range, and the cast truncates it to 61.
        float widthDp = metrics.widthPixels / metrics.density;
        return (int) Math.min(90, Math.max(50, widthDp * 0.15f));
    }

    public static int getSmartBannerWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 32 dp on screens up to 400 dp high, 50 dp up to 720 dp, 90 dp above.
     */
    public static int getSmartBannerHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        int bannerDp = heightDp <= 400 ? 32 : (heightDp <= 720 ? 50 : 90);
        // The +0.5 rounds to the nearest pixel: 50 dp at density 2.625 is 131.25, plus 0.5 gives
        // 131.75, cast to 131 px.
        return (int) (bannerDp * metrics.density + 0.5f);
    }
}
