/*
 * Integration item for Facebook, probed through AudienceNetworkAds. Its AppLovin adapter is
 * checked in the GP area, and it adds no permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemFacebook extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemFacebook(Context context) {
        super(context, "Facebook", "com.facebook.ads.AudienceNetworkAds", "facebook.Yodo1MasFacebookAdapter", "com.applovin.mediation.adapters.FacebookMediationAdapter");
    }
}
