/*
 * Integration item for ironSource, which keeps the network's lowercase display name. Its AppLovin
 * adapter is checked in the GP area, and AD_ID is added to the base permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemIronSource extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemIronSource(Context context) {
        super(context, "ironSource", "com.ironsource.mediationsdk.IronSource", "ironsource.Yodo1MasIronSourceAdapter", "com.applovin.mediation.adapters.IronSourceMediationAdapter", "com.google.android.gms.permission.AD_ID");
    }
}
