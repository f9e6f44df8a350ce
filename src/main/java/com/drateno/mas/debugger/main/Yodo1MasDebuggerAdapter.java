/*
 * Binds a mixed list of section headers and item rows to a RecyclerView, using the header layout
 * for sections and the item layout for everything else. The activity fills dataSource and sets
 * listener. Taps on item rows go to the listener; header rows get no click handling.
 */
package com.drateno.mas.debugger.main;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drateno.mas.utils.RR;

import java.util.ArrayList;
import java.util.List;

class Yodo1MasDebuggerAdapter extends RecyclerView.Adapter<Yodo1MasDebuggerViewHolder> {

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    /**
     * Holds Yodo1MasDebuggerSection and Yodo1MasDebuggerItem objects. Any other type is given the
     * item view type and then fails the item cast in onBindViewHolder.
     */
    public final List<Object> dataSource;
    /**
     * Read when a row is tapped, not when it is bound, so it can be set after rows are bound.
     */
    public ItemSelectedListener listener;

    public Yodo1MasDebuggerAdapter() {
        dataSource = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = dataSource.get(position);
        return item instanceof Yodo1MasDebuggerSection ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public Yodo1MasDebuggerViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return viewType == ITEM_VIEW_TYPE_HEADER ? new Yodo1MasDebuggerHeaderHolder(parent) : new Yodo1MasDebuggerItemHolder(parent);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Yodo1MasDebuggerViewHolder holder, int position) {
        Object object = dataSource.get(position);
        if (holder.getItemViewType() == ITEM_VIEW_TYPE_HEADER) {
            Yodo1MasDebuggerHeaderHolder headerHolder = (Yodo1MasDebuggerHeaderHolder) holder;
            Yodo1MasDebuggerSection section = (Yodo1MasDebuggerSection) object;
            headerHolder.titleView.setText(section.title);
            headerHolder.detailView.setText(section.detail);
        } else {
            Yodo1MasDebuggerItemHolder itemHolder = (Yodo1MasDebuggerItemHolder) holder;
            Yodo1MasDebuggerItem item = (Yodo1MasDebuggerItem) object;
            itemHolder.titleView.setText(item.title);
            // A null value shows as the text "null", the same text that ad rows without an adapter
            // carry.
            itemHolder.detailView.setText(item.value != null ? item.value : "null");
            if (item.arrow != null) {
                itemHolder.iconView.setImageResource(RR.drawable(holder.itemView.getContext(), item.arrow));
            } else {
                // Resource 0 clears the icon so a recycled holder does not keep a previous row's
                // arrow.
                itemHolder.iconView.setImageResource(0);
            }
            // The click listener is replaced on each bind so a recycled row reports the item it
            // currently shows.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            });
        }
    }

    interface ItemSelectedListener {
        void onItemSelected(Yodo1MasDebuggerItem item);
    }
}
