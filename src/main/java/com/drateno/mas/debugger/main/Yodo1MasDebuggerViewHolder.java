/*
 * Base holder that inflates a layout looked up by name against the parent without attaching it,
 * since RecyclerView attaches row views itself.
 */
package com.drateno.mas.debugger.main;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drateno.mas.utils.RR;

public class Yodo1MasDebuggerViewHolder extends RecyclerView.ViewHolder {
    public Yodo1MasDebuggerViewHolder(@NonNull ViewGroup parent, String layoutName) {
        super(LayoutInflater.from(parent.getContext()).inflate(RR.layout(parent.getContext(), layoutName), parent, false));
    }
}
