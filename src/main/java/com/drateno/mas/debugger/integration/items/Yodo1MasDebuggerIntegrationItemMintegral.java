/*
 * Supplies one network's debugger integration entry: display name, SDK class, relative adapter
 * name, a fully qualified second adapter name and the Wi-Fi state permission.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemMintegral extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemMintegral(Context context) {
        super(context, "Mintegral", "com.mbridge.msdk.out.MBridgeSDKFactory", "mintegral.Yodo1MasMintegralAdapter", "com.applovin.mediation.adapters.MintegralMediationAdapter", Manifest.permission.ACCESS_WIFI_STATE);
    }
}
