/*
 * Immutable pair as the network reported it; unlike Yodo1MasError the code is a String, so it
 * passes through exactly as the network gave it.
 */
package com.drateno.mas.error;

/**
 * The error code and message an ad network reported, as shown in tracking.
 */
public class Yodo1MasNetworkError {
    private final String code;
    private final String message;

    public Yodo1MasNetworkError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getDisplayErrorCode() {
        return code;
    }

    public String getDisplayErrorMessage() {
        return message;
    }
}
