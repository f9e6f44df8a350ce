/*
 * Keeps the three privacy flags in one shared instance, each as a nullable Boolean so that an
 * unset flag differs from false. Setters store a value. The boolean getters fold an unset flag
 * into a default, and the string getters pass the raw flag to display.
 */
package com.drateno.mas.helper;

/**
 * The privacy values the app sets: COPPA age restriction, GDPR user consent and CCPA do-not-sell.
 * A value the app never set reads as "unknown" in its display string.
 */
public class Yodo1MasPrivacy {
    private static final Yodo1MasPrivacy instance = new Yodo1MasPrivacy();

    /**
     * Null until the matching setter runs; the setters take a primitive, so a flag once set can
     * never return to null.
     */
    private Boolean coppaAgeRestricted;
    private Boolean gdprUserConsent;
    private Boolean ccpaDoNotSell;

    public static Yodo1MasPrivacy getInstance() {
        return instance;
    }

    public void setCOPPAAgeRestricted(boolean ageRestricted) {
        coppaAgeRestricted = ageRestricted;
    }

    public void setGDPRUserConsent(boolean consent) {
        gdprUserConsent = consent;
    }

    public void setCCPADoNotSell(boolean doNotSell) {
        ccpaDoNotSell = doNotSell;
    }

    public boolean getCOPPAAgeRestricted() {
        // An unset flag reads as false here, and likewise for ccpaDoNotSell below.
        return Boolean.TRUE.equals(coppaAgeRestricted);
    }

    /**
     * False only when the app set it to false; consent is assumed until then.
     */
    public boolean getGDPRUserConsent() {
        return !Boolean.FALSE.equals(gdprUserConsent);
    }

    public boolean getCCPADoNotSell() {
        return Boolean.TRUE.equals(ccpaDoNotSell);
    }

    public String getCOPPAAgeRestrictedString() {
        return display(coppaAgeRestricted);
    }

    public String getGDPRUserConsentString() {
        return display(gdprUserConsent);
    }

    public String getCCPADoNotSellString() {
        return display(ccpaDoNotSell);
    }

    private static String display(Boolean value) {
        // A set flag shows as "true" or "false".
        return value == null ? "unknown" : String.valueOf(value);
    }
}
