/*
 * Supplies one network's debugger integration entry: a null second adapter class plus the Wi-Fi
 * state and phone state permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemXiaomi extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemXiaomi(Context context) {
        super(context, "Xiaomi", "com.miui.zeus.mimo.sdk.MimoSdk", "xiaomi.Yodo1MasXiaomiAdapter", null, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
    }
}
