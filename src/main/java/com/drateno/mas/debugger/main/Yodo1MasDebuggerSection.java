/*
 * Immutable pair of texts for one header row, both fixed at construction.
 */
package com.drateno.mas.debugger.main;

/**
 * A section header of the debugger list: a title and an optional detail line.
 */
public class Yodo1MasDebuggerSection {
    public final String title;
    public final String detail;

    public Yodo1MasDebuggerSection(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }
}
