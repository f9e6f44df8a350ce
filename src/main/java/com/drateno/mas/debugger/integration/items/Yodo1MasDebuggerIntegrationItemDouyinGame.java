/*
 * Integration item for Douyin Game, whose display name contains a space. It is probed through
 * GBCommonSDK, has no AppLovin adapter, and adds Wi-Fi and phone-state permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemDouyinGame extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemDouyinGame(Context context) {
        super(context, "Douyin Game", "com.bytedance.ttgame.tob.common.host.api.GBCommonSDK", "douyingame.Yodo1MasDouyinGameAdapter", null, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
    }
}
