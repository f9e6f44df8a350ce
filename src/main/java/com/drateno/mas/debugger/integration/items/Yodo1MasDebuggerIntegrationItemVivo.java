/*
 * Supplies one network's debugger integration entry with a null second adapter class and the Wi-Fi
 * state and phone state permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemVivo extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemVivo(Context context) {
        super(context, "vivo", "com.vivo.mobilead.manager.VivoAdManager", "vivo.Yodo1MasVivoAdapter", null, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
    }
}
