/*
 * The three outcomes of showing an app-open ad: opened, closed, or failed to show.
 */
package com.drateno.mas.appopenad;

/**
 * What an app-open ad did, sent to the container activity as the "adAction" extra.
 */
public enum Yodo1MasBroadcastAdAction {
    AD_OPENED,
    AD_CLOSED,
    AD_SHOW_FAIL
}
