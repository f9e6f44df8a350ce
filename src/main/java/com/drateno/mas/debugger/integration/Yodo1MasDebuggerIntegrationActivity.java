/*
 * Shows a vertical list of integration items passed in by the launching Intent, and opens a detail
 * screen for the row the user taps. onCreate copies the parcelable list stored under
 * KEY_DATA_SOURCE into the adapter. It then installs a listener that sends the tapped item, as a
 * parcelable extra, to Yodo1MasDebuggerIntegrationDetailActivity. Finally it binds the adapter to
 * the RecyclerView.
 */
package com.drateno.mas.debugger.integration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateno.mas.debugger.integration.detail.Yodo1MasDebuggerIntegrationDetailActivity;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItem;
import com.drateno.mas.utils.RR;

import java.util.ArrayList;

public class Yodo1MasDebuggerIntegrationActivity extends AppCompatActivity {

    /**
     * Extra key under which the caller must put the ArrayList of Yodo1MasDebuggerIntegrationItem;
     * if the extra is missing, the list simply stays empty.
     */
    public static final String KEY_DATA_SOURCE = "data_source";

    private final Yodo1MasDebuggerIntegrationAdapter adapter = new Yodo1MasDebuggerIntegrationAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("MAS SDK Integration");
        setContentView(LayoutInflater.from(this).inflate(RR.layout(this, "drateno_mas_debugger_integration_activity"), null));
        ArrayList<Yodo1MasDebuggerIntegrationItem> dataSource = getIntent().getParcelableArrayListExtra(KEY_DATA_SOURCE);
        if (dataSource != null) {
            adapter.dataSource.addAll(dataSource);
        }
        // The adapter reads this field only when a row is clicked, so the listener reaches every
        // row whether it is assigned before or after setAdapter.
        adapter.listener = item -> {
            Intent intent = new Intent(Yodo1MasDebuggerIntegrationActivity.this, Yodo1MasDebuggerIntegrationDetailActivity.class);
            intent.putExtra(Yodo1MasDebuggerIntegrationDetailActivity.KEY_DATA, item);
            startActivity(intent);
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        RecyclerView recyclerView = findViewById(RR.id(this, "drateno_mas_debugger_integration_list"));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        recyclerView.setAdapter(adapter);
    }
}
