// Stand-in for Google's User Messaging Platform SDK, which is not served: see UserMessagingPlatform.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentForm {

    /**
     * The IAB TCF key a consent form writes to the default shared preferences: one '0' or '1' per
     * purpose.
     */
    static final String KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    /**
     * The stand-in's user consents to all eleven purposes.
     */
    private static final String ALL_PURPOSES_CONSENTED = "11111111111";

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    ConsentForm() {
    }

    /**
     * Is at once dismissed without error on the main thread, after writing the purpose consents.
     */
    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        Context context = activity.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            // Full consent is written without asking anyone; the real form writes the user's own
            // choices.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(KEY_PURPOSE_CONSENTS, ALL_PURPOSES_CONSENTED)
                    .apply();
            dismissedListener.onConsentFormDismissed(null);
        });
    }
}
