/*
 * Holder for a detail row; it passes its layout name to Yodo1MasDebuggerViewHolder and caches the
 * title, detail and icon views that the detail adapter writes on each bind.
 */
package com.drateno.mas.debugger.integration.detail;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateno.mas.debugger.main.Yodo1MasDebuggerViewHolder;
import com.drateno.mas.utils.RR;

class Yodo1MasDebuggerIntegrationDetailItemHolder extends Yodo1MasDebuggerViewHolder {

    public final TextView titleView;
    public final TextView detailView;
    public final ImageView iconView;

    public Yodo1MasDebuggerIntegrationDetailItemHolder(@NonNull ViewGroup parent) {
        super(parent, "drateno_mas_debugger_integration_detail_item");
        // These lookups run on itemView after the super call has set it; a field is left null if
        // its id is not in the row layout.
        titleView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_integration_detail_item_title"));
        detailView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_integration_detail_item_detail"));
        iconView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_integration_detail_item_icon"));
    }
}
