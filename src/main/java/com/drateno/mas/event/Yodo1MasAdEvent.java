/*
 * Immutable ad event made of a code, a format and an optional error; the two shorter constructors
 * both delegate to the last one.
 */
package com.drateno.mas.event;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.error.Yodo1MasError;

/**
 * An ad event: 1001 opened, 1002 closed, 1003 loaded, 1004 failed to load, 1005 and -1 failed to
 * open; the error is set for the failures.
 */
public class Yodo1MasAdEvent {
    private final int code;
    private final Yodo1Mas.AdType type;
    private final Yodo1MasError error;

    public Yodo1MasAdEvent(int code, Yodo1Mas.AdType type) {
        // The cast picks the Yodo1MasError constructor; a bare null would match both it and the
        // String one.
        this(code, type, (Yodo1MasError) null);
    }

    public Yodo1MasAdEvent(int code, Yodo1Mas.AdType type, String message) {
        // The error reuses the event code, so a 1004 event built this way carries an error whose
        // code is also 1004.
        this(code, type, new Yodo1MasError(code, message));
    }

    public Yodo1MasAdEvent(int code, Yodo1Mas.AdType type, Yodo1MasError error) {
        this.code = code;
        this.type = type;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public Yodo1Mas.AdType getType() {
        return type;
    }

    public Yodo1MasError getError() {
        return error;
    }
}
