/*
 * Integration item for AdMob, probed through MobileAds. In the GP area its AppLovin adapter is
 * checked too, and the AD_ID permission joins the base pair.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemAdMob extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemAdMob(Context context) {
        super(context, "AdMob", "com.google.android.gms.ads.MobileAds", "admob.Yodo1MasAdMobAdapter", "com.applovin.mediation.adapters.GoogleMediationAdapter", "com.google.android.gms.permission.AD_ID");
    }
}
