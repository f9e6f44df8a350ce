// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump), which is not served:
// only the members this SDK calls. It answers on the main thread: a consent info update succeeds
// and a form is available; the status is REQUIRED until a form has been shown and dismissed, then
// OBTAINED; a request tagged under the age of consent gets NOT_REQUIRED.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    /**
     * A new object on each call; what lasts (whether consent was obtained) is kept in the app's
     * default shared preferences, as the form writes it.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        // Always loads at once; the real call fetches the form over the network and can fail.
        new Handler(Looper.getMainLooper()).post(() -> successListener.onConsentFormLoadSuccess(new ConsentForm()));
    }
}
