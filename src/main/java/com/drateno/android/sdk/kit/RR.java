/*
 * Resolves a color resource by its name in the app's own package and returns the color int. An
 * unknown name gives id 0, which getColor rejects with Resources.NotFoundException.
 */
package com.drateno.android.sdk.kit;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Looks resources up by name in the app's own package.
 */
public class RR {

    public static int colorTo(Context context, String name) {
        return ContextCompat.getColor(context,
                context.getResources().getIdentifier(name, "color", context.getPackageName()));
    }
}
