/*
 * Integration item for InMobi, held in the class named InMob. Its AppLovin adapter is checked in
 * the GP area, and ACCESS_WIFI_STATE joins the base permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemInMob extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemInMob(Context context) {
        super(context, "InMobi", "com.inmobi.sdk.InMobiSdk", "inmobi.Yodo1MasInMobiAdapter", "com.applovin.mediation.adapters.InMobiMediationAdapter", Manifest.permission.ACCESS_WIFI_STATE);
    }
}
