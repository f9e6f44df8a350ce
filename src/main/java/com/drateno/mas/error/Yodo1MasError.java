/*
 * Immutable code and message pair; toString prints both, so code -600001 with message "The config
 * can't be read" prints as Yodo1MasError{code=-600001, message='The config can't be read'}.
 */
package com.drateno.mas.error;

/**
 * An SDK error: a MAS code (for example -600001 for a config error) and a message.
 */
public class Yodo1MasError {
    private final int code;
    private final String message;

    public Yodo1MasError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Yodo1MasError{code=" + code + ", message='" + message + "'}";
    }
}
