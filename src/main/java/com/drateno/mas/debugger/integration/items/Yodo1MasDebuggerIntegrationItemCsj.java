/*
 * Integration item for CSJ, probed through TTAdSdk. It has no AppLovin adapter and adds three
 * permissions, including REQUEST_INSTALL_PACKAGES, for five permission rows in all.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemCsj extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemCsj(Context context) {
        super(context, "CSJ", "com.bytedance.sdk.openadsdk.TTAdSdk", "csj.Yodo1MasCsjAdapter", null, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }
}
