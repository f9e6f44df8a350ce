/*
 * Runs a staged consent check through Google's User Messaging Platform, reports one outcome to a
 * listener and then sends an analytics record of how far the check got. checkUMPGDPRPrivacy stops
 * early when the feature is disabled, the device is outside the EU or AdMob is absent. Otherwise
 * it requests a consent info update, and loadForm shows the form only when consent is still
 * REQUIRED. Each of these exits ends in handleUmpCompleted, which calls the listener and then
 * turns umpTrackData into JSON. umpTrackData, umpStartTime and consentInformation live on the
 * singleton and are shared with the asynchronous callbacks, so starting a second check before the
 * first finishes replaces them.
 */
package com.drateno.mas.ump;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.helper.Yodo1MasPrivacy;
import com.drateno.mas.ump.model.UmpTrackData;
import com.drateno.mas.ump.util.Yodo1MasUmpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1MasUMPHelper {

    private static final String TAG = "Yodo1MasUMPHelper";

    /**
     * Result type passed to the listener; the -7000xx constants mark this helper's own skip
     * reasons, while the FormError constructor carries the SDK's error codes through unchanged.
     */
    public static class Yodo1MasUMPError {
        /**
         * ump disabled
         */
        public final static int UMP_DISABLED = -700000;

        /**
         * not eu country
         */
        public final static int NOT_EU_COUNTRY = -700001;

        /**
         * admob sdk not exist
         */
        public final static int ADMOB_NOT_EXIST = -700002;

        /**
         * consent form unavailable
         */
        public final static int CONSENT_FORM_UNAVAILABLE = -700003;

        int code;
        String msg;

        public Yodo1MasUMPError(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * With a null formError nothing is assigned, so code stays 0 and msg stays null.
         */
        public Yodo1MasUMPError(FormError formError) {
            if (formError != null) {
                this.code = formError.getErrorCode();
                this.msg = formError.getMessage();
            }
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    public interface UmpPrivacyCheckListener {
        /**
         * error is null when the flow reached a consent status; showPop is true only after the
         * form was actually shown and then dismissed.
         */
        void onCompleted(Yodo1MasUMPError error, boolean showPop);
    }

    /**
     * volatile is required by the double-checked locking in getInstance, so a thread never sees a
     * partly constructed instance.
     */
    private volatile static Yodo1MasUMPHelper instance = null;

    public static Yodo1MasUMPHelper getInstance() {
        if (instance == null) {
            synchronized (Yodo1MasUMPHelper.class) {
                if (instance == null) {
                    instance = new Yodo1MasUMPHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Kept as a field so the load and dismiss callbacks can read the consent status after the
     * update request has returned.
     */
    private ConsentInformation consentInformation;

    private UmpTrackData umpTrackData;
    private long umpStartTime;

    /**
     * The checks run in a fixed order and each stores what it found in umpTrackData before
     * deciding, so the tracked JSON shows exactly where the flow stopped; any later stage that is
     * never reached keeps its field null and is left out of the record.
     */
    public void checkUMPGDPRPrivacy(final Activity activity, final UmpPrivacyCheckListener listener, String sessionId) {

        umpStartTime = System.currentTimeMillis();
        // A fresh record on every call; any record from an unfinished earlier run is dropped.
        umpTrackData = new UmpTrackData();
        umpTrackData.sessionId = sessionId;

        String umpOnLocal = Yodo1MasUmpUtil.getUmpLocalValue();
        String umpOnServer = Yodo1MasUmpUtil.getUmpServerValue(activity.getApplication());

        umpTrackData.umpOnLocal = umpOnLocal;
        umpTrackData.umpOnServer = umpOnServer;

        //First judge if the ump is enable
        boolean umpEnable = Yodo1MasUmpUtil.isUmpEnable(activity.getApplication());
        // Only the enable flag gates this step, and both source values go into the message so the
        // report explains why UMP was off.
        if (!umpEnable) {
            handleUmpCompleted(listener, new Yodo1MasUMPError(Yodo1MasUMPError.UMP_DISABLED, "Ump is disabled, umpOnLocal is " + umpOnLocal + " umpOnServer is " + umpOnServer), false);
            return;
        }

        //Second judge the device is in EU country
        boolean isEUCountry = Yodo1MasUmpUtil.isEUCountry();

        umpTrackData.isEUCountry = isEUCountry;
        if (!isEUCountry) {
            handleUmpCompleted(listener, new Yodo1MasUMPError(Yodo1MasUMPError.NOT_EU_COUNTRY, "Current device's country is not EU country,so no need to check ump logic"), false);
            return;
        }

        //Third judge the admob sdk is exist
        boolean isAdmobSDKExist = Yodo1MasUmpUtil.isAdmobSDKExist();
        umpTrackData.isAdmobSDKExist = isAdmobSDKExist;

        if (!isAdmobSDKExist) {
            handleUmpCompleted(listener, new Yodo1MasUMPError(Yodo1MasUMPError.ADMOB_NOT_EXIST, "The Admob SDK is not exist,so no need to check ump logic"), false);
            return;
        }


        //check the coppa logic
        boolean isCoppaAgeRestricted = Yodo1MasPrivacy.getInstance().getCOPPAAgeRestricted();

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(isCoppaAgeRestricted)
                .build();

        // Created before the request so either callback can fill it; a non-null object here is
        // what makes this stage appear in the JSON.
        umpTrackData.requestConsentInfoUpdate = new UmpTrackData.RequestConsentInfoUpdateResult();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Both listeners fire later and asynchronously, using the final activity and listener
        // captured from this call.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {

                        umpTrackData.requestConsentInfoUpdate.result = UmpTrackData.UmpProgressResult.SUCCESS.name;

                        // Availability is recorded before branching, so the record shows it even
                        // when the flow stops with CONSENT_FORM_UNAVAILABLE.
                        boolean isUmpFormAvailable = consentInformation.isConsentFormAvailable();
                        umpTrackData.requestConsentInfoUpdate.isUmpFormAvailable = isUmpFormAvailable;
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm(activity, listener);
                        } else {
                            // The consent form is not available
                            handleUmpCompleted(listener, new Yodo1MasUMPError(Yodo1MasUMPError.CONSENT_FORM_UNAVAILABLE, " The consent form is not available"), false);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.

                        umpTrackData.requestConsentInfoUpdate.result = UmpTrackData.UmpProgressResult.FAIL.name;
                        // Without a FormError the error fields keep their defaults, and the
                        // listener gets an error with code 0.
                        if (formError != null) {
                            umpTrackData.requestConsentInfoUpdate.errorCode = formError.getErrorCode();
                            umpTrackData.requestConsentInfoUpdate.errorMessage = formError.getMessage();
                        }

                        handleUmpCompleted(listener, new Yodo1MasUMPError(formError), false);
                    }
                });

    }

    /**
     * Relies on umpTrackData and consentInformation having been set by checkUMPGDPRPrivacy for the
     * same run.
     */
    public void loadForm(final Activity activity, final UmpPrivacyCheckListener listener) {

        umpTrackData.loadForm = new UmpTrackData.LoadFormResult();

        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {

                        umpTrackData.loadForm.result = UmpTrackData.UmpProgressResult.SUCCESS.name;
                        // The status is read right after the load, before any user action, so it
                        // shows whether a form will be shown.
                        umpTrackData.loadForm.consentStatus = getStringWithStatus(consentInformation.getConsentStatus());
                        // Show the form only when consent is still required
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {

                            // showForm exists only on this branch, so the tracked JSON has a
                            // showForm entry only when the form was actually presented.
                            umpTrackData.showForm = new UmpTrackData.ShowFormResult();

                            consentForm.show(
                                    activity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {

                                            // Read after dismissal, so it reflects the user's
                                            // choice, for example Obtained instead of Required.
                                            umpTrackData.showForm.consentStatus = getStringWithStatus(consentInformation.getConsentStatus());

                                            // On an error the result is FAIL, and userInteracted
                                            // and userPurposeConsents stay unset, so the JSON
                                            // leaves those keys out.
                                            if (formError != null) {
                                                umpTrackData.showForm.result = UmpTrackData.UmpProgressResult.FAIL.name;
                                                if (formError != null) {
                                                    umpTrackData.showForm.errorCode = formError.getErrorCode();
                                                    umpTrackData.showForm.errorMessage = formError.getMessage();
                                                }
                                            } else {
                                                umpTrackData.showForm.result = UmpTrackData.UmpProgressResult.SUCCESS.name;
                                                umpTrackData.userInteracted = getStringWithStatus(consentInformation.getConsentStatus());
                                                umpTrackData.userPurposeConsents = Yodo1MasUmpUtil.getUmpValueByIAB(activity);
                                            }

                                            // showPop is true and the error is null even when the
                                            // dismissal carried a FormError, because the form was
                                            // shown either way.
                                            handleUmpCompleted(listener, null, true);

                                            consentInformation.getConsentStatus();
                                        }
                                    }
                            );
                        } else {
                            // Consent is not REQUIRED here (NotRequired, Obtained or Unknown), so
                            // no form is shown, but the current status and the IAB consent values
                            // are still recorded.
                            umpTrackData.userInteracted = getStringWithStatus(consentInformation.getConsentStatus());
                            umpTrackData.userPurposeConsents = Yodo1MasUmpUtil.getUmpValueByIAB(activity);
                            handleUmpCompleted(listener, null, false);
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.

                        umpTrackData.loadForm.result = UmpTrackData.UmpProgressResult.FAIL.name;
                        if (formError != null) {
                            umpTrackData.loadForm.errorCode = formError.getErrorCode();
                            umpTrackData.loadForm.errorMessage = formError.getMessage();
                        }

                        // The load failure is passed to the listener as an error built from the
                        // FormError, with showPop false.
                        handleUmpCompleted(listener, new Yodo1MasUMPError(formError), false);
                    }
                }
        );

    }

    /**
     * Milliseconds since checkUMPGDPRPrivacy stored umpStartTime; a check that ends 1500 ms after
     * starting reports 1500.
     */
    private long getDuration() {
        return System.currentTimeMillis() - umpStartTime;
    }

    private void handleUmpCompleted(UmpPrivacyCheckListener listener, Yodo1MasUMPError error, boolean isUmpFormShow) {

        // The listener is called before any tracking work, so a JSON failure below never delays or
        // suppresses the callback.
        if (listener != null) {
            listener.onCompleted(error, isUmpFormShow);
        }

        // A null record means tracking for this run has already been sent, or no check was
        // started, so nothing is built.
        if (umpTrackData == null) {
            return;
        }


        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("sessionId", umpTrackData.sessionId);

            jsonObject.put("duration", getDuration());

            jsonObject.put("umpOnLocal", umpTrackData.umpOnLocal);
            jsonObject.put("umpOnServer", umpTrackData.umpOnServer);

            // These flags are set only when their stage ran, for example isEUCountry is absent
            // when UMP is disabled.
            if (umpTrackData.isEUCountry != null)
                jsonObject.put("isEUCountry", umpTrackData.isEUCountry);

            if (umpTrackData.isAdmobSDKExist != null)
                jsonObject.put("isAdmobSDKExist", umpTrackData.isAdmobSDKExist);

            if (umpTrackData.requestConsentInfoUpdate != null) {

                JSONObject requestConsentInfoUpdateObject = new JSONObject();
                requestConsentInfoUpdateObject.put("result", umpTrackData.requestConsentInfoUpdate.result);

                // A successful stage reports form availability, and a failed one reports the error
                // code and message instead.
                if (UmpTrackData.UmpProgressResult.SUCCESS.name.equals(umpTrackData.requestConsentInfoUpdate.result)) {
                    requestConsentInfoUpdateObject.put("isUmpFormAvailable", umpTrackData.requestConsentInfoUpdate.isUmpFormAvailable);
                } else {
                    requestConsentInfoUpdateObject.put("errorCode", umpTrackData.requestConsentInfoUpdate.errorCode);
                    requestConsentInfoUpdateObject.put("errorMessage", umpTrackData.requestConsentInfoUpdate.errorMessage);
                }

                jsonObject.put("requestConsentInfoUpdate", requestConsentInfoUpdateObject);
            }

            if (umpTrackData.loadForm != null) {

                JSONObject loadFormObject = new JSONObject();
                loadFormObject.put("result", umpTrackData.loadForm.result);

                // Same success-or-error split as the update stage, with the consent status seen at
                // load time.
                if (UmpTrackData.UmpProgressResult.SUCCESS.name.equals(umpTrackData.loadForm.result)) {
                    loadFormObject.put("consentStatus", umpTrackData.loadForm.consentStatus);
                } else {
                    loadFormObject.put("errorCode", umpTrackData.loadForm.errorCode);
                    loadFormObject.put("errorMessage", umpTrackData.loadForm.errorMessage);
                }

                jsonObject.put("loadForm", loadFormObject);
            }

            if (umpTrackData.showForm != null) {

                JSONObject showFormObject = new JSONObject();
                showFormObject.put("result", umpTrackData.showForm.result);

                // A shown form reports the status after dismissal, and a dismissal error reports
                // its code and message.
                if (UmpTrackData.UmpProgressResult.SUCCESS.name.equals(umpTrackData.showForm.result)) {
                    showFormObject.put("consentStatus", umpTrackData.showForm.consentStatus);
                } else {
                    showFormObject.put("errorCode", umpTrackData.showForm.errorCode);
                    showFormObject.put("errorMessage", umpTrackData.showForm.errorMessage);
                }

                jsonObject.put("showForm", showFormObject);
            }

            // userInteracted is set only on paths that reached a final consent status without an
            // error.
            if (!TextUtils.isEmpty(umpTrackData.userInteracted))
                jsonObject.put("userInteracted", umpTrackData.userInteracted);

            if (umpTrackData.userPurposeConsents != null)
                jsonObject.put("userPurposeConsents", umpTrackData.userPurposeConsents);

            Yodo1MasDataAnalytics.trackUmpPrivacy(jsonObject);

            // Cleared only after a successful send, so a second completion for the same run is not
            // tracked twice; if a JSONException is thrown, the record is kept.
            umpTrackData = null;
        } catch (JSONException e) {
            Yodo1MasLog.d(TAG, "handleUmpCompleted: track event error: " + e.getMessage());
        }
    }

    /**
     * Turns a ConsentStatus int into a readable label; any value not listed, such as
     * ConsentStatus.UNKNOWN, gives "Unknown".
     */
    private String getStringWithStatus(int status) {

        String result = "Unknown";
        switch (status) {
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                result = "NotRequired";
                break;

            case ConsentInformation.ConsentStatus.REQUIRED:
                result = "Required";
                break;

            case ConsentInformation.ConsentStatus.OBTAINED:
                result = "Obtained";
                break;


            default:
                break;

        }

        return result;

    }
}
