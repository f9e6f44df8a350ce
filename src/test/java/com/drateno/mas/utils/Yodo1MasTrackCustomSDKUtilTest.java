/*
 * Tests the customSDKConfig report, which sends the bundled ad networks and their SDK versions.
 * setUp starts the SDK against a config server and idles until the report appears, because init
 * sends it only after succeeding and not on the calling thread. The second test changes the
 * application meta-data in place. An SDK type other than the expected one only logs why it
 * stopped, and an area whose adapters are all missing logs one error per adapter and sends
 * nothing.
 */
package com.drateno.mas.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.drateno.mas.TestSdk;
import com.drateno.mas.server.ConfigServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasTrackCustomSDKUtilTest {
    /**
     * The logged prefix of the report. The JSON text starts right after it.
     */
    private static final String EVENT = "[Yodo1MasDataAnalytics] track event: customSDKConfig ";
    private ConfigServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.start(activity);
        // init sends the report once it has succeeded
        TestSdk.idleUntil(() -> !logs(EVENT).isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initSendsTheBundledNetworksWithTheirSdkVersionsOnce() throws Exception {
        assertEquals(1, logs(EVENT).size());
        // The JSON starts right after the prefix.
        JSONObject event = new JSONObject(logs(EVENT).get(0).substring(EVENT.length()));
        // no AppLovin item, so no adapter list
        assertFalse(event.has("applovinAdapters"));
        JSONArray networks = event.getJSONArray("networks");
        assertEquals(2, networks.length());
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < networks.length(); i++) {
            sent.add(networks.getJSONObject(i).getString("name") + " " + networks.getJSONObject(i).getString("version"));
        }
        // Sorted because the order in which networks are reported is not under test.
        sent.sort(null);
        assertEquals(List.of("csj stand-in", "tencent stand-in"), sent);
    }

    @Test
    public void sendsNothingForAnotherSdkTypeOrWhenNoNetworkOfTheAreaIsBundled() {
        ShadowLog.clear();
        // The application's own meta-data bundle, changed in place, so every later read in this
        // test sees the changes.
        Bundle metaData = RuntimeEnvironment.getApplication().getApplicationInfo().metaData;
        metaData.putString("MAS_SDK_TYPE", "mas_sdk_cn_lite");
        Yodo1MasTrackCustomSDKUtil.trackCustomSDKNetworks(activity);
        // The public call runs off this thread, so the test idles until its log line appears.
        TestSdk.idleUntil(() -> !logs("Yodo1MasTrackCustomSDKU trackCustomSDK: current sdk type is mas_sdk_cn_lite").isEmpty());
        // the GP area: none of its 17 adapters is bundled here, so nothing is built or sent
        metaData.putString("MAS_SDK_AREA", "GP");
        // The type is removed so that the lite type no longer stops the report and the area
        // decides.
        metaData.remove("MAS_SDK_TYPE");
        ShadowLog.clear();
        // the report's own run, on this thread, so that it has ended when the call returns
        ReflectionHelpers.callStaticMethod(Yodo1MasTrackCustomSDKUtil.class, "_trackCustomSDKNetworks",
                ReflectionHelpers.ClassParameter.from(Context.class, activity));
        // One error line per adapter that could not be found.
        assertEquals(17, logs("Yodo1MasUtils  error: ").size());
        assertEquals(List.of(), logs(EVENT));
    }

    private static List<String> logs(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Yodo1Mas")) {
            if (item.msg.startsWith(prefix)) found.add(item.msg);
        }
        return found;
    }
}
