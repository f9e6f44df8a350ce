/*
 * Immutable header model that holds a title and a detail text for one section of the detail list.
 */
package com.drateno.mas.debugger.integration.detail;

/**
 * A section header of a network's detail list.
 */
public class Yodo1MasDebuggerIntegrationDetailSection {
    public final String title;
    public final String detail;

    public Yodo1MasDebuggerIntegrationDetailSection(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }
}
