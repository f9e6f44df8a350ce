/*
 * Supplies one network's debugger integration entry with no second adapter class and three
 * permissions: Wi-Fi state, phone state and installing packages.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemTencent extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemTencent(Context context) {
        super(context, "Tencent", "com.qq.e.comm.managers.status.SDKStatus", "tencent.Yodo1MasTencentAdapter", null, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }
}
