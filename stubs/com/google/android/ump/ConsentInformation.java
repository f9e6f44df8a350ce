// Stand-in for Google's User Messaging Platform SDK, which is not served: see UserMessagingPlatform.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {

    /**
     * There is no UNKNOWN status here, though the real class has one for the time before any
     * update.
     */
    public @interface ConsentStatus {
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final Context context;
    private boolean tagForUnderAgeOfConsent;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Always succeeds, on the main thread.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        tagForUnderAgeOfConsent = params.isTagForUnderAgeOfConsent();
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    /**
     * Always true, whereas the real method gives false when no form is set up for the app.
     */
    public boolean isConsentFormAvailable() {
        return true;
    }

    /**
     * NOT_REQUIRED after a request tagged under the age of consent; otherwise OBTAINED once a
     * form has written its purpose consents, else REQUIRED.
     */
    public int getConsentStatus() {
        if (tagForUnderAgeOfConsent) {
            return ConsentStatus.NOT_REQUIRED;
        }
        boolean obtained = PreferenceManager.getDefaultSharedPreferences(context).contains(ConsentForm.KEY_PURPOSE_CONSENTS);
        return obtained ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }
}
