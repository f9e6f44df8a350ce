/*
 * Supplies one network's debugger integration entry with no second adapter class and two
 * permissions, Wi-Fi state and phone state.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemOppo extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemOppo(Context context) {
        super(context, "OPPO", "com.heytap.msp.mobad.api.MobAdManager", "oppo.Yodo1MasOppoAdapter", null, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
    }
}
