/*
 * Integration item for 4399Mob, an entry separate from 4399 with its own SDK class and adapter. It
 * has no AppLovin adapter and adds two permissions, Wi-Fi and phone state.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItem4399Mob extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItem4399Mob(Context context) {
        super(context, "4399Mob", "com.mob4399.adunion.AdUnionSDK", "m4399mob.Yodo1Mas4399MobAdapter", null, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
    }
}
