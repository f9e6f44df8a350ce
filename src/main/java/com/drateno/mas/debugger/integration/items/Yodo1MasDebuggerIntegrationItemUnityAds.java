/*
 * Supplies one network's debugger integration entry: SDK class, relative adapter name and a fully
 * qualified second adapter name, with no permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemUnityAds extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemUnityAds(Context context) {
        super(context, "Unity Ads", "com.unity3d.ads.UnityAds", "unityads.Yodo1MasUnityAdsAdapter", "com.applovin.mediation.adapters.UnityAdsMediationAdapter");
    }
}
