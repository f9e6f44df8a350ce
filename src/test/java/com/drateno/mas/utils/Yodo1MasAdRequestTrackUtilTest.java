/*
 * Tests ad-request tracking and event filtering with the SDK started against a config server.
 * trackAdRequest builds one JSON object across a waterfall: non-final calls add waterfall entries
 * and return the object, and the final call sends it as adRequestV2 and returns null. A
 * comma-separated blacklist stored as a server setting drops the events it names. Sent events are
 * found in ShadowLog under the Yodo1Mas tag by their "track event: name " text.
 */
package com.drateno.mas.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateno.mas.TestSdk;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.server.ConfigServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasAdRequestTrackUtilTest {
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.startServer();
        TestSdk.start(Robolectric.buildActivity(Activity.class).setup().get());
        // Clears the log after start, so only events raised by the test itself are counted.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> events(String name) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Yodo1Mas")) {
            // The space after the name stops one event name from matching another that begins with
            // it.
            if (item.msg.contains("track event: " + name + " ")) events.add(item.msg);
        }
        return events;
    }

    @Test
    public void waterfallCollectsUntilFinalCallSendsRequestV2() throws Exception {
        Yodo1MasAdRequestResultInfo failed = Yodo1MasAdRequestTrackUtil.getYodo1MediationAdRequestResult(
                Yodo1Mas.AdType.Reward, "csj", "1", false, 0, "20001", "no fill");
        // A failed result carries no current source; the successful one below names tencent.
        assertNull(failed.adCurrentSource);
        long start = System.currentTimeMillis();
        // A null first argument makes trackAdRequest start a new object. false marks the call as
        // not final.
        JSONObject json = Yodo1MasAdRequestTrackUtil.trackAdRequest(null, start, failed, false);
        // a non-final call of a non-MAX mediation adds only its waterfall entry
        assertTrue(!json.has("mediations") && json.getJSONArray("waterfalls").length() == 1);
        assertTrue(events(Yodo1MasDataAnalytics.EVENT_AD_REQUEST_V2).isEmpty());
        // a null result changes nothing
        assertSame(json, Yodo1MasAdRequestTrackUtil.trackAdRequest(json, start, null, true));

        Yodo1MasAdRequestResultInfo loaded = Yodo1MasAdRequestTrackUtil.getYodo1MediationAdRequestResult(
                Yodo1Mas.AdType.Reward, "tencent", "2", true, 0, null, null);
        // The final call appends the second entry, adds the mediation entry, sends the event and
        // returns null.
        assertNull(Yodo1MasAdRequestTrackUtil.trackAdRequest(json, start, loaded, true));

        List<String> sent = events(Yodo1MasDataAnalytics.EVENT_AD_REQUEST_V2);
        assertEquals(1, sent.size());
        // The logged message has a text prefix, so the JSON is parsed from the first '{'.
        JSONObject event = new JSONObject(sent.get(0).substring(sent.get(0).indexOf('{')));
        assertEquals(2, event.getJSONArray("waterfalls").length());
        assertEquals("20001", event.getJSONArray("waterfalls").getJSONObject(0).getString("errorCode"));
        assertEquals(1, event.getJSONArray("mediations").length());
        assertEquals("reward", event.getString("adType"));
        assertEquals("success", event.getString("adResult"));
        assertEquals("tencent", event.getString("adCurrentSource"));
    }

    @Test
    public void eventsOnTheServerBlacklistAreDropped() {
        // The blacklist holds two event names separated by a comma. Any event not named in it is
        // still sent.
        Yodo1MasSettingConfigUtil.setTDConfigBlackListOnServer(Yodo1MasHelper.getInstance().getApplication(),
                Yodo1MasDataAnalytics.EVENT_AD_IMPRESSION + "," + Yodo1MasDataAnalytics.EVENT_UMP_PRIVACY);
        Yodo1MasDataAnalytics.trackAdImpression("csj", "1.0", Yodo1Mas.AdType.Banner, "p", Collections.singletonMap("adClose", true));
        Yodo1MasDataAnalytics.trackUmpPrivacy(new JSONObject());
        Yodo1MasDataAnalytics.trackAdRequestFail("csj", "1.0", Yodo1Mas.AdType.Banner, "1", "no fill");
        assertTrue(events(Yodo1MasDataAnalytics.EVENT_AD_IMPRESSION).isEmpty());
        assertTrue(events(Yodo1MasDataAnalytics.EVENT_UMP_PRIVACY).isEmpty());
        String fail = events(Yodo1MasDataAnalytics.EVENT_AD_REQUEST_FAIL).get(0);
        // The fail event writes the ad type in lower case, "banner".
        assertTrue(fail.contains("\"adType\":\"banner\"") && fail.contains("\"adErrorMessage\":\"no fill\""));
    }
}
