/*
 * Holds the title, detail and icon views of an item row. The base holder inflates the item layout,
 * and the views are found by resource name through RR. The adapter fills the icon from the row's
 * arrow drawable name.
 */
package com.drateno.mas.debugger.main;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateno.mas.utils.RR;

class Yodo1MasDebuggerItemHolder extends Yodo1MasDebuggerViewHolder {

    public final TextView titleView;
    public final TextView detailView;

    public final ImageView iconView;

    public Yodo1MasDebuggerItemHolder(@NonNull ViewGroup parent) {
        super(parent, "drateno_mas_debugger_item");
        titleView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_item_title"));
        detailView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_item_detail"));
        iconView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_item_icon"));
    }
}
