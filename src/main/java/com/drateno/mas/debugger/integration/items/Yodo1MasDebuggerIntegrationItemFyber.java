/*
 * Integration item for Fyber, probed through InneractiveAdManager, whose AppLovin adapter is the
 * Inneractive one. Only the two base permission rows are listed.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemFyber extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemFyber(Context context) {
        super(context, "Fyber", "com.fyber.inneractive.sdk.external.InneractiveAdManager", "fyber.Yodo1MasFyberAdapter", "com.applovin.mediation.adapters.InneractiveMediationAdapter");
    }
}
