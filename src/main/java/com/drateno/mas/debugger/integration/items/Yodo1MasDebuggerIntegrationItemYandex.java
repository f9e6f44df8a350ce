/*
 * Supplies one network's debugger integration entry: SDK class, relative adapter name, fully
 * qualified second adapter name, no permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemYandex extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemYandex(Context context) {
        super(context, "Yandex", "com.yandex.mobile.ads.common.MobileAds", "yandex.Yodo1MasYandexAdapter", "com.applovin.mediation.adapters.YandexMediationAdapter");
    }
}
