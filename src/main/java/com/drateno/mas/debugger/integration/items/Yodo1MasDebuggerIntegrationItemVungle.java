/*
 * Supplies one network's debugger integration entry with a fully qualified second adapter name and
 * no permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemVungle extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemVungle(Context context) {
        super(context, "Vungle", "com.vungle.ads.VungleAds", "vungle.Yodo1MasVungleAdapter", "com.applovin.mediation.adapters.VungleMediationAdapter");
    }
}
