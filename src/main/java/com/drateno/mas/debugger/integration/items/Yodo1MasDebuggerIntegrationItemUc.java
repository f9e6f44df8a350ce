/*
 * Supplies one network's debugger integration entry with no second adapter class and the Wi-Fi
 * state and phone state permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemUc extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemUc(Context context) {
        super(context, "UC", "cn.sirius.nga.NGASDKFactory", "uc.Yodo1MasUcAdapter", null, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
    }
}
