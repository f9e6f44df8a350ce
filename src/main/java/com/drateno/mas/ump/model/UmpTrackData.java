/*
 * A mutable record filled stage by stage during a consent check: session and UMP settings first,
 * then one result object each for the request, load and show steps, then the user's choices. Boxed
 * Boolean fields and the result objects start null, so an unreached stage differs from a false or
 * failed one.
 */
package com.drateno.mas.ump.model;

/**
 * What one consent check records for its tracking event. Stages the check never reached stay
 * null and are left out of the event.
 */
public class UmpTrackData {

    /**
     * The public field called name holds the lowercase result text; Enum.name() still returns the
     * constant's own name, e.g. "SUCCESS".
     */
    public enum UmpProgressResult {
        SUCCESS("success"),
        FAIL("fail");

        public final String name;

        UmpProgressResult(String name) {
            this.name = name;
        }
    }

    public String sessionId;
    public String umpOnLocal;
    public String umpOnServer;
    public Boolean isEUCountry;
    public Boolean isAdmobSDKExist;

    public RequestConsentInfoUpdateResult requestConsentInfoUpdate;
    public LoadFormResult loadForm;
    public ShowFormResult showForm;

    public String userInteracted;
    public Boolean userPurposeConsents;

    public static class RequestConsentInfoUpdateResult {
        public String result;
        public boolean isUmpFormAvailable;
        /**
         * An int, so it reads 0 when no error was recorded.
         */
        public int errorCode;
        public String errorMessage;
    }

    public static class LoadFormResult {
        public String result;
        public String consentStatus;
        public int errorCode;
        public String errorMessage;
    }

    public static class ShowFormResult {
        public String result;
        public String consentStatus;
        public int errorCode;
        public String errorMessage;
    }
}
