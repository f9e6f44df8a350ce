/*
 * Integration item for the 4399 network, probed through its OperateCenter class. With a null
 * AppLovin adapter that status stays None; Wi-Fi and phone-state permissions are added.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItem4399 extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItem4399(Context context) {
        super(context, "4399", "cn.m4399.operate.OperateCenter", "m4399.Yodo1Mas4399Adapter", null, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
    }
}
