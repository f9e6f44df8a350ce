/*
 * Row model for a network's detail list. Title, icon and arrow are fixed at construction, while
 * value stays mutable so a row can be refreshed in place.
 */
package com.drateno.mas.debugger.integration.detail;

/**
 * One row of a network's detail list: a title, a value and the name of an optional mark drawable.
 */
public class Yodo1MasDebuggerIntegrationDetailItem {
    public final String title;
    public String value;
    public final int icon;
    public final String arrow;

    public Yodo1MasDebuggerIntegrationDetailItem(String title, String value, int icon, String arrow) {
        this.title = title;
        this.value = value;
        this.icon = icon;
        this.arrow = arrow;
    }
}
