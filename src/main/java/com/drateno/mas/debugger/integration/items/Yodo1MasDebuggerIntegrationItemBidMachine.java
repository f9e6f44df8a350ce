/*
 * Integration item for BidMachine. Its AppLovin adapter is checked in the GP area, and with no
 * extra permissions it lists only the two base rows.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemBidMachine extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemBidMachine(Context context) {
        super(context, "BidMachine", "io.bidmachine.BidMachine", "bidmachine.Yodo1MasBidMachineAdapter", "com.applovin.mediation.adapters.BidMachineMediationAdapter");
    }
}
