/*
 * Integration item for Honor, probed through HnAds. It has no AppLovin adapter, so that status is
 * None, and adds only ACCESS_WIFI_STATE.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemHonor extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemHonor(Context context) {
        super(context, "Honor", "com.hihonor.adsdk.base.HnAds", "honor.Yodo1MasHonorAdapter", null, Manifest.permission.ACCESS_WIFI_STATE);
    }
}
