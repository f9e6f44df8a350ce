/*
 * Fluent build settings: each setter stores one value and returns the same config, so calls chain,
 * e.g. new Yodo1MasAdBuildConfig().enableUserPrivacyDialog(true).privacyPolicyUrl(url). Unset
 * fields keep Java defaults (false, null), except the messaging platform state, which starts at
 * NOT_SET. Getters hand back what was stored, with no checks.
 */
package com.drateno.mas.helper.model;

/**
 * Build settings the app hands to the SDK before init.
 */
public class Yodo1MasAdBuildConfig {

    /**
     * A three-way state that keeps "never chosen" apart from an explicit false; getValue gives its
     * string form.
     */
    public enum UMPState {
        ENABLE("true"),
        DISABLE("false"),
        NOT_SET("unknown");

        private final String value;

        UMPState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private boolean enableUserPrivacyDialog;
    private String userAgreementUrl;
    private String privacyPolicyUrl;
    private Yodo1MasUserPrivacyConfig userPrivacyConfig;
    /**
     * Starts NOT_SET and can only become ENABLE or DISABLE through the setter below; nothing here
     * returns it to NOT_SET.
     */
    private UMPState enableUserMessageingPlatform = UMPState.NOT_SET;

    public boolean isEnableUserPrivacyDialog() {
        return enableUserPrivacyDialog;
    }

    public Yodo1MasAdBuildConfig enableUserPrivacyDialog(boolean enable) {
        this.enableUserPrivacyDialog = enable;
        return this;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public Yodo1MasAdBuildConfig userAgreementUrl(String url) {
        this.userAgreementUrl = url;
        return this;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public Yodo1MasAdBuildConfig privacyPolicyUrl(String url) {
        this.privacyPolicyUrl = url;
        return this;
    }

    /**
     * The age dialog's colours; null keeps the layout's own.
     */
    public Yodo1MasUserPrivacyConfig getUserPrivacyConfig() {
        return userPrivacyConfig;
    }

    public Yodo1MasAdBuildConfig userPrivacyConfig(Yodo1MasUserPrivacyConfig config) {
        this.userPrivacyConfig = config;
        return this;
    }

    /**
     * Returns the enum state, not a boolean, so callers must compare it against the three UMPState
     * values.
     */
    public UMPState isEnableUserMessageingPlatform() {
        return enableUserMessageingPlatform;
    }

    public Yodo1MasAdBuildConfig enableUserMessageingPlatform(boolean enable) {
        this.enableUserMessageingPlatform = enable ? UMPState.ENABLE : UMPState.DISABLE;
        return this;
    }
}
