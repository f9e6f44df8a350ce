/*
 * Binds Yodo1MasDebuggerIntegrationItem entries to rows that show the network name, the SDK
 * version and a pass or error icon. Row taps are reported through an optional listener. The owning
 * activity fills dataSource and sets listener; the adapter only reads them while binding and when
 * a row is clicked.
 */
package com.drateno.mas.debugger.integration;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItem;
import com.drateno.mas.utils.RR;

import java.util.ArrayList;
import java.util.List;

class Yodo1MasDebuggerIntegrationAdapter extends RecyclerView.Adapter<Yodo1MasDebuggerIntegrationItemHolder> {

    interface ItemSelectedListener {
        void onItemSelected(Yodo1MasDebuggerIntegrationItem item);
    }

    /**
     * May stay null, in which case taps are ignored.
     */
    public ItemSelectedListener listener;

    /**
     * Filled by the owner before the adapter is attached; nothing here calls a notify method, so
     * any later change must be announced by whoever makes it.
     */
    public final List<Yodo1MasDebuggerIntegrationItem> dataSource = new ArrayList<>();

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @NonNull
    @Override
    public Yodo1MasDebuggerIntegrationItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Yodo1MasDebuggerIntegrationItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull Yodo1MasDebuggerIntegrationItemHolder holder, int position) {
        Yodo1MasDebuggerIntegrationItem item = dataSource.get(position);
        holder.titleView.setText(item.getNetworkName());
        holder.versionView.setText(item.sdkVersion);
        // A row shows the error mark if either the SDK status or the Drateno adapter status is Null.
        // Any other combination, including None, shows the pass mark. The AppLovin adapter status
        // does not affect this icon.
        if (item.sdkStatus == Yodo1MasDebuggerIntegrationItem.SdkStatus.Null ||
                item.adapterStatusOfDrateno == Yodo1MasDebuggerIntegrationItem.AdapterStatus.Null) {
            holder.statusView.setImageResource(RR.drawable(holder.itemView.getContext(), "drateno_mas_check_error"));
        } else {
            holder.statusView.setImageResource(RR.drawable(holder.itemView.getContext(), "drateno_mas_check_pass"));
        }
        // Each bind installs a new click listener in place of the old one, so a recycled row
        // always reports the item at its current position, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemSelected(item);
            }
        });
    }
}
