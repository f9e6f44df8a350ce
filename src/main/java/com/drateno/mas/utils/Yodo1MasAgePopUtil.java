/*
 * Helpers that apply an app-chosen colour to a dialog view only when it is non-zero, plus a reader
 * for the current locale's language.
 */
package com.drateno.mas.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Colours and language for the age dialog. A colour of 0 means the app set none, and the view keeps
 * the colour its layout gives it.
 */
public class Yodo1MasAgePopUtil {

    public static void setBackgroundColor(View view, int color) {
        // 0 is the unset value from Yodo1MasUserPrivacyConfig, so skipping it leaves the view
        // untouched.
        if (color != 0) {
            view.setBackgroundColor(color);
        }
    }

    public static void setTextColor(TextView view, int color) {
        if (color != 0) {
            view.setTextColor(color);
        }
    }

    /**
     * The language code of the app's current locale, e.g. "en"; empty when the locale names none.
     */
    public static String getCurrentLanguage(Context context) {
        // Reads the configuration's locale field, the primary locale of the app's resources.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }
}
