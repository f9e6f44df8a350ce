/*
 * Integration item for AppLovin itself. It passes no AppLovin adapter, so that status is None in
 * every area, and it adds the AD_ID permission.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemApplovin extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemApplovin(Context context) {
        super(context, "AppLovin", "com.applovin.sdk.AppLovinSdk", "applovin.Yodo1MasAppLovinAdapter", null, "com.google.android.gms.permission.AD_ID");
    }
}
