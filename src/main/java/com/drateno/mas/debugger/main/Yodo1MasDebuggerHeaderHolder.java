/*
 * Holds the title and detail text views of a section header row. The base holder inflates the
 * header layout, and the views are looked up by resource name through RR.
 */
package com.drateno.mas.debugger.main;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateno.mas.utils.RR;

class Yodo1MasDebuggerHeaderHolder extends Yodo1MasDebuggerViewHolder {

    public final TextView titleView;
    public final TextView detailView;

    public Yodo1MasDebuggerHeaderHolder(@NonNull ViewGroup parent) {
        super(parent, "drateno_mas_debugger_header");
        titleView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_header_title"));
        detailView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_header_detail"));
    }
}
