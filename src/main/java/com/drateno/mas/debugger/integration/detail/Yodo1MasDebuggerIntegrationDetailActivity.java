/*
 * Builds a sectioned list describing the single integration item passed in the launching Intent,
 * and shows it in a RecyclerView. onCreate reads the parcelable under KEY_DATA and retitles the
 * screen with its network name. It then appends section headers and detail rows to the adapter's
 * mixed list in display order. First comes an Integrations section with the SDK row, the status
 * row and up to two adapter rows, then a Permissions section when there are permissions. Without
 * the extra, the list stays empty and the title keeps its default.
 */
package com.drateno.mas.debugger.integration.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItem;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemPermission;
import com.drateno.mas.utils.RR;

public class Yodo1MasDebuggerIntegrationDetailActivity extends AppCompatActivity {

    /**
     * Extra key shared with Yodo1MasDebuggerIntegrationActivity, which stores the tapped item
     * under it.
     */
    public static final String KEY_DATA = "item";

    private final Yodo1MasDebuggerIntegrationDetailAdapter adapter = new Yodo1MasDebuggerIntegrationDetailAdapter();
    private Yodo1MasDebuggerIntegrationItem data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("MAS SDK Integration");
        setContentView(LayoutInflater.from(this).inflate(RR.layout(this, "drateno_mas_debugger_integration_detail_activity"), null));
        data = getIntent().getParcelableExtra(KEY_DATA);
        if (data != null) {
            setTitle(data.getNetworkName());
            // The order of additions is the order on screen; the detail adapter renders entries
            // exactly as listed, so each section object must come before its rows.
            adapter.dataSource.add(new Yodo1MasDebuggerIntegrationDetailSection("Integrations", null));
            adapter.dataSource.add(new Yodo1MasDebuggerIntegrationDetailItem("SDK", data.sdkVersion, 0, null));
            // Shows the enum constant's name as text, always with the warning icon whatever the
            // status is.
            adapter.dataSource.add(new Yodo1MasDebuggerIntegrationDetailItem("Initialization Status", data.sdkStatus.name(), 0, "drateno_mas_check_warn"));
            // A None status hides the row entirely, unlike Null, which still shows the row,
            // labelled as not integrated.
            if (data.adapterStatusOfDrateno != Yodo1MasDebuggerIntegrationItem.AdapterStatus.None) {
                Yodo1MasDebuggerIntegrationDetailItem item = new Yodo1MasDebuggerIntegrationDetailItem("Drateno Mas Adapter", data.adapterVersionOfDrateno, 0, null);
                // A non-empty version wins over the status: for example, a Null status with
                // version text shows that text, and only an empty or null version falls back to
                // the status label.
                if (TextUtils.isEmpty(item.value)) {
                    if (data.adapterStatusOfDrateno == Yodo1MasDebuggerIntegrationItem.AdapterStatus.Null) {
                        item.value = "Not integrated";
                    } else {
                        item.value = "Integrated";
                    }
                }
                adapter.dataSource.add(item);
            }
            // Same rules as the Drateno adapter row, applied to the AppLovin status and version.
            if (data.adapterStatusOfApplovin != Yodo1MasDebuggerIntegrationItem.AdapterStatus.None) {
                Yodo1MasDebuggerIntegrationDetailItem item = new Yodo1MasDebuggerIntegrationDetailItem("AppLovin Adapter", data.adapterVersionOfApplovin, 0, null);
                if (TextUtils.isEmpty(item.value)) {
                    if (data.adapterStatusOfApplovin == Yodo1MasDebuggerIntegrationItem.AdapterStatus.Null) {
                        item.value = "Not integrated";
                    } else {
                        item.value = "Integrated";
                    }
                }
                adapter.dataSource.add(item);
            }
            if (data.permissions().size() > 0) {
                adapter.dataSource.add(new Yodo1MasDebuggerIntegrationDetailSection("Permissions", null));
                for (Yodo1MasDebuggerIntegrationItemPermission permission : data.permissions) {
                    // Permission rows carry empty detail text and show the pass or error icon
                    // according to isCheck.
                    adapter.dataSource.add(new Yodo1MasDebuggerIntegrationDetailItem(permission.name, "", 0, permission.isCheck ? "drateno_mas_check_pass" : "drateno_mas_check_error"));
                }
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        RecyclerView recyclerView = findViewById(RR.id(this, "drateno_mas_debugger_integration_detail_list"));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        recyclerView.setAdapter(adapter);
    }
}
