/*
 * Reports which mediation adapters are bundled in the running build, and runs that work on a
 * separate thread. It first checks the SDK type and area through Yodo1MasUtils, then picks the GP
 * or CN pair of tables. The two tables share keys: one maps each network key to an adapter class
 * name, the other maps it to a debugger integration item class. Keys whose adapter class loads are
 * kept, the matching item is built by reflection with a Context, and the collected items are
 * turned into JSON. That JSON of names and versions goes to Yodo1MasDataAnalytics.
 */
package com.drateno.mas.utils;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItem;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItem233;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItem4399;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItem4399Mob;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemAdMob;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemApplovin;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemBidMachine;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemCsj;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemDouyinGame;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemFacebook;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemFyber;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemGoogleAdManager;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemHonor;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemHuawei;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemInMob;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemIronSource;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemKidoz;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemMintegral;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemOppo;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemPangle;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemTencent;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemUc;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemUnityAds;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemVivo;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemVungle;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemXiaomi;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemYandex;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1MasTrackCustomSDKUtil {
    private static final String TAG = "Yodo1MasTrackCustomSDKU";

    public static void trackCustomSDKNetworks(Context context) {
        // Each call starts a new thread, so the caller is not held up by the class loading and
        // reflective construction below. Nothing is returned to the caller.
        new Thread(() -> _trackCustomSDKNetworks(context)).start();
    }

    private static void _trackCustomSDKNetworks(Context context) {
        String sdkType = Yodo1MasUtils.getSdkType(context);
        // Stops here unless isCustomType is true. The log line names the SDK type that was
        // detected.
        if (!Yodo1MasUtils.isCustomType(context)) {
            Yodo1MasLog.d(TAG, "trackCustomSDK: current sdk type is " + sdkType + ", it is not a custom sdk and no need track sdk networks");
            return;
        }
        // Both tables come from the same area test, so their keys line up. A key from the adapter
        // table can then be looked up in the item table.
        Map<String, String> fullNetworks = Yodo1MasUtils.isAreaGP(context) ? getGPFullNetworks() : getCNFullNetworks();
        Map<String, Class> fullNetworkIntegrationItems = Yodo1MasUtils.isAreaGP(context) ? getGPFullNetworkIntegrationItems(context) : getCNFullNetworkIntegrationItems(context);
        Map<String, Yodo1MasDebuggerIntegrationItem> items = new HashMap<>();
        // Only keys whose adapter class actually loads reach this loop. Their order follows
        // HashMap iteration and is unspecified.
        for (String network : getExistNetworks(fullNetworks)) {
            // A key with no integration item class is skipped. In the tables shown, every adapter
            // key also has an item.
            if (fullNetworkIntegrationItems.containsKey(network)) {
                Class cls = fullNetworkIntegrationItems.get(network);
                Yodo1MasDebuggerIntegrationItem item = null;
                try {
                    if (cls != null) {
                        try {
                            // Needs a constructor that takes exactly one Context. If it is missing
                            // (NoSuchMethodException) or the constructor throws
                            // (InvocationTargetException), item stays null.
                            item = (Yodo1MasDebuggerIntegrationItem) cls.getDeclaredConstructor(Context.class).newInstance(context);
                        } catch (InvocationTargetException | NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                    // A failed construction leaves item null, so that network is left out of the
                    // report.
                    if (item != null) {
                        items.put(network, item);
                    }
                } catch (IllegalAccessException | InstantiationException e) {
                    // IllegalAccessException and InstantiationException from newInstance land
                    // here, for example with a non-public constructor or an abstract class. The
                    // network is then skipped.
                    e.printStackTrace();
                }
            }
        }
        // Nothing is sent when no item could be built.
        if (items.size() > 0) {
            Yodo1MasDataAnalytics.trackCustomSDKConfig(getTrackedJson(items));
        }
    }

    /**
     * Builds {"networks": [...], "applovinAdapters": [...]}. The keys "APPLOVIN", "applovin",
     * "ADMOB" and "IRONSOURCE" are left out of both arrays. Every other key adds one entry to
     * networks (key, sdkVersion) and one to applovinAdapters (lowercased key,
     * adapterVersionOfApplovin). For example, items {"APPLOVIN": a, "pangle": p} give networks
     * [{"name":"pangle","version":p.sdkVersion}] and applovinAdapters
     * [{"name":"pangle","version":p.adapterVersionOfApplovin}].
     */
    private static JSONObject getTrackedJson(Map<String, Yodo1MasDebuggerIntegrationItem> map) {
        JSONObject trackedJson = new JSONObject();
        try {
            JSONArray networks = new JSONArray();
            JSONArray applovinAdapters = new JSONArray();
            Yodo1MasDebuggerIntegrationItem applovinItem = null;
            for (Map.Entry<String, Yodo1MasDebuggerIntegrationItem> entry : map.entrySet()) {
                String key = entry.getKey();
                Yodo1MasDebuggerIntegrationItem value = entry.getValue();
                // Lowercase "admob" and "ironsource" are not in this test, so when present they
                // are reported like any other network.
                if (!TextUtils.equals(key, "APPLOVIN") && !TextUtils.equals(key, "applovin") && !TextUtils.equals(key, "ADMOB") && !TextUtils.equals(key, "IRONSOURCE")) {
                    JSONObject network = new JSONObject();
                    network.put("name", key);
                    network.put("version", value.sdkVersion);
                    networks.put(network);
                    JSONObject adapter = new JSONObject();
                    adapter.put("name", key.toLowerCase());
                    adapter.put("version", value.adapterVersionOfApplovin);
                    applovinAdapters.put(adapter);
                } else if (TextUtils.equals(key, "APPLOVIN")) {
                    applovinItem = value;
                }
            }
            // applovinAdapters is attached only when an "APPLOVIN" item was found. Without it the
            // result holds only networks.
            if (applovinItem != null) {
                JSONObject applovin = new JSONObject();
                applovin.put("name", "APPLOVIN");
                applovin.put("version", applovinItem.sdkVersion);
                trackedJson.put("applovinAdapters", applovinAdapters);
            }
            // networks is always attached, even when empty. For example, items holding only
            // "ADMOB" give {"networks":[]}.
            trackedJson.put("networks", networks);
        } catch (JSONException e) {
            // A JSONException returns whatever was built so far. The caller still sends that
            // partial object.
            e.printStackTrace();
        }
        return trackedJson;
    }

    /**
     * Returns the keys of map whose value names an adapter that Yodo1MasUtils.isNetworkExist
     * accepts. A null or empty map gives an empty list.
     */
    private static List<String> getExistNetworks(Map<String, String> map) {
        ArrayList list = new ArrayList();
        if (map == null || map.size() == 0) {
            return list;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            // isNetworkExist creates an adapter instance to test its type, so every entry costs
            // one reflective construction.
            if (Yodo1MasUtils.isNetworkExist(entry.getValue())) {
                list.add(key);
            }
        }
        return list;
    }

    private static Map<String, Class> getGPFullNetworkIntegrationItems(Context context) {
        HashMap map = new HashMap();
        // Uppercase and lowercase keys for the same network share one item class. Only the adapter
        // class names in getGPFullNetworks tell the two apart.
        map.put("ADMOB", Yodo1MasDebuggerIntegrationItemAdMob.class);
        map.put("APPLOVIN", Yodo1MasDebuggerIntegrationItemApplovin.class);
        map.put("IRONSOURCE", Yodo1MasDebuggerIntegrationItemIronSource.class);
        map.put("admob", Yodo1MasDebuggerIntegrationItemAdMob.class);
        map.put("applovin", Yodo1MasDebuggerIntegrationItemApplovin.class);
        map.put("ironsource", Yodo1MasDebuggerIntegrationItemIronSource.class);
        map.put("gam_google", Yodo1MasDebuggerIntegrationItemGoogleAdManager.class);
        map.put("facebook", Yodo1MasDebuggerIntegrationItemFacebook.class);
        map.put("fyber", Yodo1MasDebuggerIntegrationItemFyber.class);
        map.put("inmobi", Yodo1MasDebuggerIntegrationItemInMob.class);
        map.put("mintegral", Yodo1MasDebuggerIntegrationItemMintegral.class);
        map.put("pangle", Yodo1MasDebuggerIntegrationItemPangle.class);
        map.put("unity", Yodo1MasDebuggerIntegrationItemUnityAds.class);
        map.put("vungle", Yodo1MasDebuggerIntegrationItemVungle.class);
        map.put("yandex", Yodo1MasDebuggerIntegrationItemYandex.class);
        map.put("kidoz", Yodo1MasDebuggerIntegrationItemKidoz.class);
        map.put("bidmachine", Yodo1MasDebuggerIntegrationItemBidMachine.class);
        return map;
    }

    /**
     * Values are class names relative to com.drateno.mas.mediation, which isNetworkExist prepends.
     * For example, "admob.Yodo1MasAdMobAdapter" is loaded as
     * com.drateno.mas.mediation.admob.Yodo1MasAdMobAdapter.
     */
    private static Map<String, String> getGPFullNetworks() {
        HashMap map = new HashMap();
        // Uppercase keys point to the ...MaxAdapter classes and lowercase keys to the plain
        // adapters, so each variant is detected on its own.
        map.put("ADMOB", "admob.Yodo1MasAdMobMaxAdapter");
        map.put("APPLOVIN", "applovin.Yodo1MasAppLovinMaxAdapter");
        map.put("IRONSOURCE", "ironsource.Yodo1MasIronSourceMaxAdapter");
        map.put("admob", "admob.Yodo1MasAdMobAdapter");
        map.put("applovin", "applovin.Yodo1MasAppLovinAdapter");
        map.put("ironsource", "ironsource.Yodo1MasIronSourceAdapter");
        map.put("gam_google", "gam.Yodo1MasGoogleAdManagerAdapter");
        map.put("facebook", "facebook.Yodo1MasFacebookAdapter");
        map.put("fyber", "fyber.Yodo1MasFyberAdapter");
        map.put("inmobi", "inmobi.Yodo1MasInMobiAdapter");
        map.put("mintegral", "mintegral.Yodo1MasMintegralAdapter");
        map.put("pangle", "pangle.Yodo1MasPangleAdapter");
        map.put("unity", "unityads.Yodo1MasUnityAdsAdapter");
        map.put("vungle", "vungle.Yodo1MasVungleAdapter");
        map.put("yandex", "yandex.Yodo1MasYandexAdapter");
        map.put("kidoz", "kidoz.Yodo1MasKidozAdapter");
        map.put("bidmachine", "bidmachine.Yodo1MasBidMachineAdapter");
        return map;
    }

    private static Map<String, Class> getCNFullNetworkIntegrationItems(Context context) {
        HashMap map = new HashMap();
        // "mintegralcn" reuses the Mintegral item class from the GP table.
        map.put("mintegralcn", Yodo1MasDebuggerIntegrationItemMintegral.class);
        map.put("tencent", Yodo1MasDebuggerIntegrationItemTencent.class);
        map.put("csj", Yodo1MasDebuggerIntegrationItemCsj.class);
        map.put("233", Yodo1MasDebuggerIntegrationItem233.class);
        map.put("honor", Yodo1MasDebuggerIntegrationItemHonor.class);
        map.put("huawei", Yodo1MasDebuggerIntegrationItemHuawei.class);
        map.put("4399", Yodo1MasDebuggerIntegrationItem4399.class);
        map.put("4399mob", Yodo1MasDebuggerIntegrationItem4399Mob.class);
        map.put("oppo", Yodo1MasDebuggerIntegrationItemOppo.class);
        map.put("uc", Yodo1MasDebuggerIntegrationItemUc.class);
        map.put("vivo", Yodo1MasDebuggerIntegrationItemVivo.class);
        map.put("xiaomi", Yodo1MasDebuggerIntegrationItemXiaomi.class);
        map.put("douyingame", Yodo1MasDebuggerIntegrationItemDouyinGame.class);
        return map;
    }

    private static Map<String, String> getCNFullNetworks() {
        HashMap map = new HashMap();
        // Resolves to the same adapter class name as the GP "mintegral" entry, so detection
        // depends only on that one class being present.
        map.put("mintegralcn", "mintegral.Yodo1MasMintegralAdapter");
        map.put("tencent", "tencent.Yodo1MasTencentAdapter");
        map.put("csj", "csj.Yodo1MasCsjAdapter");
        // Java package segments cannot begin with a digit, so the numeric keys map to packages
        // prefixed "ly" and "m".
        map.put("233", "ly233.Yodo1Mas233Adapter");
        map.put("honor", "honor.Yodo1MasHonorAdapter");
        map.put("huawei", "huawei.Yodo1MasHuaweiAdapter");
        map.put("4399", "m4399.Yodo1Mas4399Adapter");
        map.put("4399mob", "m4399mob.Yodo1Mas4399MobAdapter");
        map.put("oppo", "oppo.Yodo1MasOppoAdapter");
        map.put("uc", "uc.Yodo1MasUcAdapter");
        map.put("vivo", "vivo.Yodo1MasVivoAdapter");
        map.put("xiaomi", "xiaomi.Yodo1MasXiaomiAdapter");
        map.put("douyingame", "douyingame.Yodo1MasDouyinGameAdapter");
        return map;
    }
}
