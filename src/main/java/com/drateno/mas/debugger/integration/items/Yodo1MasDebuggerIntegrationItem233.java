/*
 * Integration item for network 233 with the ly233 Drateno adapter. It passes no AppLovin adapter,
 * so that status is always None, and adds Wi-Fi and phone-state permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItem233 extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItem233(Context context) {
        super(context, "233", "com.meta.android.mpg.cm.MetaAdApi", "ly233.Yodo1Mas233Adapter", null, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
    }
}
