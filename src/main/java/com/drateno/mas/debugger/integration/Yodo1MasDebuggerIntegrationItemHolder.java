/*
 * Inflates one list row against the parent without attaching it, then caches its four child views
 * so that binding does not repeat the lookups.
 */
package com.drateno.mas.debugger.integration;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drateno.mas.utils.RR;

class Yodo1MasDebuggerIntegrationItemHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final ImageView imageView;
    public final TextView versionView;
    public final ImageView statusView;

    public Yodo1MasDebuggerIntegrationItemHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout parameters be resolved against it.
        super(LayoutInflater.from(parent.getContext()).inflate(RR.layout(parent.getContext(), "drateno_mas_debugger_integration_item"), parent, false));
        // Each lookup searches only the inflated row, so a field is null if its id is not in that
        // layout.
        titleView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_integration_item_title"));
        imageView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_integration_item_image"));
        versionView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_integration_item_version"));
        statusView = itemView.findViewById(RR.id(parent.getContext(), "drateno_mas_debugger_integration_item_status"));
    }
}
