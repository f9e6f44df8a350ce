/*
 * Integration item for Google Ad Manager, probed through AdManagerAdView rather than MobileAds, so
 * it reads separately from AdMob. Its AppLovin adapter is checked in the GP area, and AD_ID is
 * added.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemGoogleAdManager extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemGoogleAdManager(Context context) {
        super(context, "Google Ad Manager", "com.google.android.gms.ads.admanager.AdManagerAdView", "gam.Yodo1MasGoogleAdManagerAdapter", "com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter", "com.google.android.gms.permission.AD_ID");
    }
}
