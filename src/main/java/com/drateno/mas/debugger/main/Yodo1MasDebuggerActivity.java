/*
 * Shows a debug screen listing app identity, SDK integration, privacy values and, once the SDK is
 * initialized, the first mediation network for each ad format. onCreate wires the list and the tap
 * routing, shows a progress dialog, and posts the SDK version and OS to the server's debug info
 * endpoint. Whether that call succeeds or fails, loadData then builds the rows on the UI thread,
 * dismisses the dialog and refreshes the adapter. The server reply is kept in info, which is
 * written on the network callback thread and read by loadData. It only feeds the app version
 * status mark and the IP row.
 */
package com.drateno.mas.debugger.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateno.mas.debugger.config.Yodo1MasDebuggerAdsConfigActivity;
import com.drateno.mas.debugger.integration.Yodo1MasDebuggerIntegrationActivity;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItem;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.Yodo1MasPrivacy;
import com.drateno.mas.helper.model.Yodo1MasAdBuildConfig;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.RR;
import com.drateno.mas.utils.Yodo1MasUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1MasDebuggerActivity extends AppCompatActivity {

    /**
     * Filled only by loadData, so the list is empty until the request finishes one way or the
     * other.
     */
    private final Yodo1MasDebuggerAdapter adapter = new Yodo1MasDebuggerAdapter();
    /**
     * Parsed server reply. It stays null when the request fails, the body is missing or the body
     * is not JSON.
     */
    private JSONObject info;
    /**
     * Shown in onCreate before the request and dismissed at the end of loadData on both the
     * success and the failure path.
     */
    private ProgressDialog dialog;
    /**
     * Integration items shown on the integration screen. The same list is sent as a parcelable
     * extra, so it holds whatever the last loadData run left in it.
     */
    private final ArrayList<Yodo1MasDebuggerIntegrationItem> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Drateno Mas Debugger");
        setContentView(LayoutInflater.from(this).inflate(RR.layout(this, "drateno_mas_debugger_activity"), null));

        // The integration row sends the filtered integration items. An ad row sends its key as
        // ad_type and its displayed network name as ad_network. Ad rows whose value is empty or
        // still the literal "null" (no adapter found) do nothing, and so does any other key.
        adapter.listener = item -> {
            if ("integration_status".equals(item.key)) {
                Intent intent = new Intent(this, Yodo1MasDebuggerIntegrationActivity.class);
                intent.putParcelableArrayListExtra("data_source", items);
                startActivity(intent);
            } else if (
                    (Yodo1MasDebuggerItem.KEY_AD_REWARDED.equals(item.key) ||
                            Yodo1MasDebuggerItem.KEY_AD_INTERSTITIAL.equals(item.key) ||
                            Yodo1MasDebuggerItem.KEY_AD_REWARDED_INTERSTITIAL.equals(item.key) ||
                            Yodo1MasDebuggerItem.KEY_AD_BANNER.equals(item.key) ||
                            Yodo1MasDebuggerItem.KEY_AD_APP_OPEN.equals(item.key) ||
                            Yodo1MasDebuggerItem.KEY_AD_NATIVE.equals(item.key)) &&
                            !TextUtils.isEmpty(item.value) && !"null".equals(item.value)) {
                Intent intent = new Intent(this, Yodo1MasDebuggerAdsConfigActivity.class);
                intent.putExtra("ad_type", item.key);
                intent.putExtra("ad_network", item.value);
                startActivity(intent);
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        RecyclerView recyclerView = findViewById(RR.id(this, "drateno_mas_debugger_list"));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        dialog = new ProgressDialog(this);
        dialog.show();

        // The body is {"sdk_version": ..., "os": "Android"}. A JSONException on put is only
        // logged, so the request can go out with fewer fields.
        JSONObject params = new JSONObject();
        try {
            params.put("sdk_version", Yodo1MasHelper.getInstance().getSdkVersion());
            params.put("os", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                params.toString()
        );
        Request.Builder builder = new Request.Builder();
        // The endpoint is the configured server base URL followed by /v1/debug/info.
        builder.url(Yodo1MasHelper.getServerUrl(this) + "/v1/debug/info");
        builder.post(body);

        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(builder.build());
        // enqueue runs the call off the main thread, and both callbacks run on a background
        // thread, which is why loadData hops to the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure still builds the screen, just without server info.
                loadData();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // With no body, info keeps its current value (null on the first run) and loadData
                // still runs.
                if (responseBody != null) {
                    try {
                        // If the body is not valid JSON, info stays unset. The IP row then
                        // shows "null" and the app version row gets no status mark.
                        info = new JSONObject(responseBody.string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    responseBody.close();
                }

                // Called after parsing so that loadData sees the new info.
                loadData();
            }
        });
    }

    /**
     * Rebuilds every row on the UI thread, which reads the list, then dismisses the dialog and
     * refreshes the list. Clearing first keeps a second call from duplicating rows.
     */
    private void loadData() {
        runOnUiThread(() -> {
            items.clear();
            adapter.dataSource.clear();

            // Rows are added in display order; sections become header rows and items become
            // clickable rows in the adapter.
            adapter.dataSource.add(new Yodo1MasDebuggerSection("App Base Info", null));
            adapter.dataSource.add(new Yodo1MasDebuggerItem("app_key", "AppKey", Yodo1MasHelper.getInstance().getAppKey(), 0, null));
            adapter.dataSource.add(new Yodo1MasDebuggerItem("bundle_id", "Bundle ID", Yodo1MasUtils.getPackageName(this), 0, null));
            String statusVersion = null;
            // is_lasted true gives the pass mark and false gives the warn mark. A missing key, or
            // a value that getBoolean cannot read, leaves the row with no mark.
            if (info != null && info.has("is_lasted")) {
                try {
                    boolean isLasted = info.getBoolean("is_lasted");
                    statusVersion = isLasted ? "drateno_mas_check_pass" : "drateno_mas_check_warn";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.dataSource.add(new Yodo1MasDebuggerItem("app_version", "App Version", Yodo1MasUtils.getAppVersion(this), 0, statusVersion));
            String ip = null;
            if (info != null && info.has("ip")) {
                try {
                    ip = info.getString("ip");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.dataSource.add(new Yodo1MasDebuggerItem("ip", "IP", ip, 0, null));
            String gaid = Yodo1MasHelper.getInstance().getGaid();
            // A null or empty GAID gets the warn mark; any other value gets the pass mark.
            adapter.dataSource.add(new Yodo1MasDebuggerItem("google_advertising_id", "GAID", gaid, 0, TextUtils.isEmpty(gaid) ? "drateno_mas_check_warn" : "drateno_mas_check_pass"));
            adapter.dataSource.add(new Yodo1MasDebuggerItem("test_device", "Test Device", Yodo1MasHelper.getInstance().isTestDevice() ? "True" : "False", 0, null));
            adapter.dataSource.add(new Yodo1MasDebuggerItem("test_mode", "Test Mode", Yodo1MasHelper.getInstance().isTestMode() ? "On" : "Off", 0, null));

            adapter.dataSource.add(new Yodo1MasDebuggerSection("SDK Integration", null));
            adapter.dataSource.add(new Yodo1MasDebuggerItem("mas_sdk_version", "MAS SDK Version", Yodo1MasHelper.getInstance().getSdkVersion(), 0, "drateno_mas_check_warn"));

            // Picks the network catalog by build type: "mas_gp_lite" uses the lite list and
            // "mas_gp_family" uses the google list. A null, empty or any other type falls back to
            // the full list.
            String sdkType = Yodo1MasUtils.getSdkType(getApplicationContext());
            List<Yodo1MasDebuggerIntegrationItem> networks = null;
            if (!TextUtils.isEmpty(sdkType)) {
                switch (sdkType) {
                    case "mas_gp_lite":
                        networks = Yodo1MasDebuggerIntegrationItem.liteNetworks(this);
                        break;
                    case "mas_gp_family":
                        networks = Yodo1MasDebuggerIntegrationItem.googleNetworks(this);
                        break;
                }
            }
            if (networks == null) {
                networks = Yodo1MasDebuggerIntegrationItem.fullNetworks(this);
            }
            // Only networks whose adapter status is not Null enter items. Those items decide the
            // integration row and are what the integration screen receives.
            for (Yodo1MasDebuggerIntegrationItem item : networks) {
                if (item.adapterStatusOfDrateno != Yodo1MasDebuggerIntegrationItem.AdapterStatus.Null) {
                    items.add(item);
                }
            }

            // Success only when items is non-empty and every item has a non-Null SDK status.
            // Example: if the filtered items are B (SDK and adapter present) and C (SDK status
            // Null), the loop breaks at C and the row shows Fail with the error mark. An empty
            // list starts as false and also shows Fail.
            boolean result = items.size() > 0;
            for (Yodo1MasDebuggerIntegrationItem item : items) {
                if (item.sdkStatus != Yodo1MasDebuggerIntegrationItem.SdkStatus.Null && item.adapterStatusOfDrateno != Yodo1MasDebuggerIntegrationItem.AdapterStatus.Null) {
                    // success
                } else {
                    result = false;
                    break;
                }
            }
            adapter.dataSource.add(new Yodo1MasDebuggerItem("integration_status", "Integration Status", result ? "Success" : "Fail", 0, result ? "drateno_mas_check_pass" : "drateno_mas_check_error"));

            Yodo1MasAdBuildConfig config = Yodo1MasHelper.getInstance().getAdBuildConfig();
            // A missing build config counts as the privacy dialog being off.
            boolean enableUserPrivacyDialog = (config != null && config.isEnableUserPrivacyDialog());
            adapter.dataSource.add(new Yodo1MasDebuggerItem("privacy_dialog", "Privacy Dialog", enableUserPrivacyDialog ? "On" : "Off", 0, null));
            Yodo1MasHelper.getInstance().isCOPPAAgeRestricted();
            String coppa = Yodo1MasPrivacy.getInstance().getCOPPAAgeRestrictedString();
            adapter.dataSource.add(new Yodo1MasDebuggerItem("coppa_value", "COPPA Value", coppa, 0, null));
            String gdpr = Yodo1MasPrivacy.getInstance().getGDPRUserConsentString();
            adapter.dataSource.add(new Yodo1MasDebuggerItem("gdpr_value", "GDPR Value", gdpr, 0, null));
            String ccpa = Yodo1MasPrivacy.getInstance().getCCPADoNotSellString();
            adapter.dataSource.add(new Yodo1MasDebuggerItem("ccpa_value", "CCPA Value", ccpa, 0, null));

            // The Ads Config section appears only once the SDK reports it is initialized;
            // otherwise the list ends after the CCPA row.
            if (Yodo1MasHelper.getInstance().isInit()) {
                boolean isTest = Yodo1MasHelper.getInstance().isTestDevice() && Yodo1MasHelper.getInstance().isTestMode();
                // The header detail reads "Test ads" only when the device is a test device and
                // test mode is on at the same time.
                adapter.dataSource.add(new Yodo1MasDebuggerSection("Ads Config", isTest ? "Test ads" : "Live ads"));
                // Each ad row starts with the literal string "null" and no arrow. When the SDK
                // lists at least one adapter for that format, the first adapter's mediation name
                // replaces the value and the arrow is set, which lets the tap handler open the
                // config screen. The next five formats repeat this pattern.
                Yodo1MasDebuggerItem adRewarded = new Yodo1MasDebuggerItem(Yodo1MasDebuggerItem.KEY_AD_REWARDED, "Rewarded Video", "null", 0, null);
                List<Yodo1MasAdapterBase> rewards = Yodo1MasHelper.getInstance().getAdaptersForReward();
                if (rewards.size() > 0) {
                    adRewarded.value = rewards.get(0).mediationName;
                    adRewarded.arrow = "drateno_mas_arrow_right";
                }
                adapter.dataSource.add(adRewarded);
                Yodo1MasDebuggerItem adInterstitial = new Yodo1MasDebuggerItem(Yodo1MasDebuggerItem.KEY_AD_INTERSTITIAL, "Interstitial Video", "null", 0, null);
                List<Yodo1MasAdapterBase> interstitials = Yodo1MasHelper.getInstance().getAdaptersForInterstitial();
                if (interstitials.size() > 0) {
                    adInterstitial.value = interstitials.get(0).mediationName;
                    adInterstitial.arrow = "drateno_mas_arrow_right";
                }
                adapter.dataSource.add(adInterstitial);
                Yodo1MasDebuggerItem adRewardedInterstitial = new Yodo1MasDebuggerItem(Yodo1MasDebuggerItem.KEY_AD_REWARDED_INTERSTITIAL, "Rewarded Interstitial", "null", 0, null);
                List<Yodo1MasAdapterBase> rewardedInterstitials = Yodo1MasHelper.getInstance().getAdaptersForRewardedInterstitial();
                if (rewardedInterstitials.size() > 0) {
                    adRewardedInterstitial.value = rewardedInterstitials.get(0).mediationName;
                    adRewardedInterstitial.arrow = "drateno_mas_arrow_right";
                }
                adapter.dataSource.add(adRewardedInterstitial);
                Yodo1MasDebuggerItem adBanner = new Yodo1MasDebuggerItem(Yodo1MasDebuggerItem.KEY_AD_BANNER, "Banner", "null", 0, null);
                List<Yodo1MasAdapterBase> banners = Yodo1MasHelper.getInstance().getAdaptersForBanner();
                if (banners.size() > 0) {
                    adBanner.value = banners.get(0).mediationName;
                    adBanner.arrow = "drateno_mas_arrow_right";
                }
                adapter.dataSource.add(adBanner);
                Yodo1MasDebuggerItem adAppOpen = new Yodo1MasDebuggerItem(Yodo1MasDebuggerItem.KEY_AD_APP_OPEN, "App Open", "null", 0, null);
                List<Yodo1MasAdapterBase> appopens = Yodo1MasHelper.getInstance().getAdaptersForAppOpenAd();
                if (appopens.size() > 0) {
                    adAppOpen.value = appopens.get(0).mediationName;
                    adAppOpen.arrow = "drateno_mas_arrow_right";
                }
                adapter.dataSource.add(adAppOpen);
                Yodo1MasDebuggerItem adNative = new Yodo1MasDebuggerItem(Yodo1MasDebuggerItem.KEY_AD_NATIVE, "Native", "null", 0, null);
                List<Yodo1MasAdapterBase> natives = Yodo1MasHelper.getInstance().getAdaptersForNative();
                if (natives.size() > 0) {
                    adNative.value = natives.get(0).mediationName;
                    adNative.arrow = "drateno_mas_arrow_right";
                }
                adapter.dataSource.add(adNative);
            }

            // loadData already runs on the UI thread, so runOnUiThread runs this at once.
            // Notifying only after every row is added makes the list redraw a single time.
            runOnUiThread(() -> {
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            });
        });
    }
}
