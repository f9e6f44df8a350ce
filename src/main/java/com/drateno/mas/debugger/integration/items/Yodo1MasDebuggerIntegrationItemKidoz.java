/*
 * Supplies one network's fixed entry for the debugger integration list, with null for the second
 * adapter class and no permissions.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemKidoz extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemKidoz(Context context) {
        super(context, "Kidoz", "com.kidoz.sdk.api.KidozSDK", "kidoz.Yodo1MasKidozAdapter", null);
    }
}
