/*
 * Reads the activity's current orientation from its resources' configuration, with no caching.
 */
package com.drateno.mas.utils;

import android.app.Activity;

public class Yodo1MasSystemUtil {

    /**
     * 1 for portrait, 2 for landscape, as Configuration.orientation gives them.
     */
    public static int getCurOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }
}
