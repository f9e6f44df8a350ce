/*
 * Renders a list that mixes section headers with detail rows, choosing each entry's view type by
 * its class. getItemViewType maps Yodo1MasDebuggerIntegrationDetailSection to the header type and
 * anything else to the item type. onCreateViewHolder builds the matching holder, and
 * onBindViewHolder casts both the holder and the entry back according to that same type.
 */
package com.drateno.mas.debugger.integration.detail;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drateno.mas.debugger.main.Yodo1MasDebuggerViewHolder;
import com.drateno.mas.utils.RR;

import java.util.ArrayList;
import java.util.List;

class Yodo1MasDebuggerIntegrationDetailAdapter extends RecyclerView.Adapter<Yodo1MasDebuggerViewHolder> {

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    /**
     * Should hold only Yodo1MasDebuggerIntegrationDetailSection and
     * Yodo1MasDebuggerIntegrationDetailItem objects; any other class would be treated as an item
     * and fail the cast in onBindViewHolder.
     */
    public final List<Object> dataSource = new ArrayList<>();

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = dataSource.get(position);
        if (obj instanceof Yodo1MasDebuggerIntegrationDetailSection) {
            return ITEM_VIEW_TYPE_HEADER;
        }
        return ITEM_VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public Yodo1MasDebuggerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new Yodo1MasDebuggerIntegrationDetailHeaderHolder(parent);
        }
        return new Yodo1MasDebuggerIntegrationDetailItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull Yodo1MasDebuggerViewHolder holder, int position) {
        Object object = dataSource.get(position);
        // Uses the holder's own view type, which matches the entry's because both come from
        // getItemViewType for this position.
        if (holder.getItemViewType() == ITEM_VIEW_TYPE_HEADER) {
            Yodo1MasDebuggerIntegrationDetailHeaderHolder headerHolder = (Yodo1MasDebuggerIntegrationDetailHeaderHolder) holder;
            Yodo1MasDebuggerIntegrationDetailSection item = (Yodo1MasDebuggerIntegrationDetailSection) object;
            headerHolder.titleView.setText(item.title);
        } else {
            Yodo1MasDebuggerIntegrationDetailItemHolder itemHolder = (Yodo1MasDebuggerIntegrationDetailItemHolder) holder;
            Yodo1MasDebuggerIntegrationDetailItem item = (Yodo1MasDebuggerIntegrationDetailItem) object;
            itemHolder.titleView.setText(item.title);
            // A null value is shown as the literal text null, while an empty string, which
            // permission rows pass, leaves the detail blank.
            itemHolder.detailView.setText(item.value != null ? item.value : "null");
            // The icon is set only when arrow names a drawable, else cleared from a recycled holder.
            if (item.arrow != null) {
                itemHolder.iconView.setImageResource(RR.drawable(holder.itemView.getContext(), item.arrow));
            } else {
                itemHolder.iconView.setImageDrawable(null);
            }
        }
    }
}
