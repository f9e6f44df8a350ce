/*
 * Holder for a header row; it passes its layout name to Yodo1MasDebuggerViewHolder and caches only
 * the title view, which the detail adapter fills with the section title.
 */
package com.drateno.mas.debugger.integration.detail;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateno.mas.debugger.main.Yodo1MasDebuggerViewHolder;
import com.drateno.mas.utils.RR;

class Yodo1MasDebuggerIntegrationDetailHeaderHolder extends Yodo1MasDebuggerViewHolder {

    public final TextView titleView;

    public Yodo1MasDebuggerIntegrationDetailHeaderHolder(@NonNull ViewGroup parent) {
        super(parent, "drateno_mas_debugger_integration_detail_header");
        titleView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_integration_detail_header_title"));
    }
}
