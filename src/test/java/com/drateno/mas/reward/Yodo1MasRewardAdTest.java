/*
 * Tests the reward ad's loading, showing and waterfall under Robolectric, with a config server
 * started before each test and an AdEvents recorder as the listener. Each test starts the SDK
 * through TestSdk, asks for a load, and then advances the main looper with idle so that queued
 * callbacks and delayed failure reports run. The listener's recorded events and the networks in
 * the last adRequestV2 tracking event are compared with what is expected. Tests change an
 * adapter's first reward slot id or its placement price through the shared helper instance, which
 * forces refusals or reorders the waterfall for every later load.
 */
package com.drateno.mas.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import com.drateno.mas.AdEvents;
import com.drateno.mas.TestSdk;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasNetworkPlacement;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.mediation.csj.Yodo1MasCsjRewardAdapter;
import com.drateno.mas.server.ConfigServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasRewardAdTest {
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server.
     */
    private ConfigServer server;
    private Activity activity;
    /**
     * Records each listener callback as a string in its events list, in arrival order, which the
     * tests compare with whole lists.
     */
    private final AdEvents events = new AdEvents();
    /**
     * JUnit builds a new test instance for every test, so each test gets a fresh ad and a fresh
     * event list.
     */
    private final Yodo1MasRewardAd ad = new Yodo1MasRewardAd("p");

    @Before
    public void setUp() throws Exception {
        server = TestSdk.startServer();
        // setup() drives the activity through its lifecycle, so it can host the loads and shows
        // below.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.setAdListener(events);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * idleFor moves the paused main looper's clock forward by millis and runs everything due by
     * then. idle(0) runs only what is already due, so delayed reports stay pending.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the adapter's own first reward id object. Tests change its fields in place, so the
     * change holds for every later load in the same test.
     */
    private static Yodo1MasAdapterBase.AdId rewardId(String network) {
        return Yodo1MasHelper.getInstance().getAdapter(network).rewardAdIds.get(0);
    }

    /**
     * The networks the last request tried, in order, from its adRequestV2 event.
     */
    private static String waterfall() throws Exception {
        // Each entry becomes "network result;", so CSJ refused followed by Tencent loaded gives
        // "csj fail;tencent success;".
        JSONArray waterfalls = TestSdk.lastEvent("adRequestV2").getJSONArray("waterfalls");
        StringBuilder networks = new StringBuilder();
        for (int i = 0; i < waterfalls.length(); i++) {
            JSONObject step = waterfalls.getJSONObject(i);
            networks.append(step.getString("adNetwork")).append(' ').append(step.getString("result")).append(';');
        }
        return networks.toString();
    }

    @Test
    public void loadsAndShowsThroughCsj() throws Exception {
        // asked for before the start, the load waits for it
        ad.loadAd(activity);
        TestSdk.start(activity);
        idle(0);
        // The load asked for before start completes within the same idle as start, with a single
        // "loaded".
        assertEquals(Arrays.asList("loaded"), events.events);
        assertTrue(ad.isLoaded());
        assertEquals("csj success;", waterfall());
        ad.showAd(activity);
        idle(0);
        // One idle runs the whole show sequence. After close the ad is no longer loaded, so
        // another show needs a new load.
        assertEquals(Arrays.asList("loaded", "opened", "earned", "closed"), events.events);
        assertFalse(ad.isLoaded());
    }

    @Test
    public void loadAndShowKeepsPlacementAndEachImpressionReportsOnlyItsOwn() throws Exception {
        TestSdk.start(activity);
        ad.loadAndShowAd(activity, "level-end");
        idle(0);
        assertEquals(Arrays.asList("loaded", "opened", "earned", "closed"), events.events);
        JSONObject first = TestSdk.lastEvent("adImpression");
        assertEquals("level-end", first.getString("adPlacement"));
        assertTrue(first.getBoolean("adComplete"));

        // the same adapter plays again, as the ads config screen reuses it, and CSJ finds the
        // reward invalid
        Object csj = ((List<?>) TestSdk.fieldValue(ad, Yodo1MasRewardAd.class, "adapters")).get(0);
        TTRewardVideoAd.RewardAdInteractionListener sdk = (TTRewardVideoAd.RewardAdInteractionListener)
                TestSdk.fieldValue(csj, Yodo1MasCsjRewardAdapter.class, "eventsListener");
        // Cleared so that the assertion sees only the replayed callbacks.
        events.events.clear();
        sdk.onAdShow();
        // A reward that is not verified produces no "earned" event, and the impression event is
        // written without adComplete.
        sdk.onRewardArrived(false, 0, new Bundle());
        sdk.onAdClose();
        assertEquals(Arrays.asList("opened", "closed"), events.events);
        assertFalse(TestSdk.lastEvent("adImpression").has("adComplete"));
    }

    @Test
    public void waterfallFollowsPriceAndFallsThrough() throws Exception {
        TestSdk.start(activity);
        // CSJ (2.0) goes first; refused, it falls through to Tencent (1.0), which loads and shows
        rewardId("csj").adId = "no-such-slot";
        ad.loadAd(activity);
        idle(0);
        assertEquals("csj fail;tencent success;", waterfall());
        ad.showAd(activity);
        idle(0);
        assertEquals(Arrays.asList("loaded", "opened", "earned", "closed"), events.events);

        // a higher price puts Tencent first
        ((Yodo1MasNetworkPlacement) rewardId("tencent").object).price = 3.0;
        ad.loadAd(activity);
        idle(0);
        assertEquals("tencent success;", waterfall());
        // Ends the Tencent ad loaded just above before the all-refused case.
        ad.destroy();

        // with every slot refused the listener hears one failure
        rewardId("tencent").adId = "no-such-placement";
        events.events.clear();
        ad.loadAd(activity);
        // With Tencent still priced at 3.0 it is tried first. Ten seconds lets any delayed failure
        // report come due.
        idle(10_000);
        assertEquals("tencent fail;csj fail;", waterfall());
        // Both networks failed, but the listener gets a single failure with this code.
        assertEquals(Arrays.asList("failedToLoad -600202"), events.events);
    }

    /**
     * Checks the timing of the failure to the millisecond. With delay 2000 the looper runs to 1900
     * and nothing must have arrived; it then runs to 2000, where exactly the given failure must be
     * present.
     */
    private void expectFailureAfter(Yodo1MasRewardAd ad, long delay, String failure) {
        events.events.clear();
        ad.loadAd(activity);
        idle(delay - 100);
        assertTrue(events.events.isEmpty());
        idle(100);
        assertEquals(Arrays.asList(failure), events.events);
    }

    @Test
    public void failuresAreReportedAfterBackOff() {
        TestSdk.start(activity);
        rewardId("csj").adId = "no-such-slot";
        rewardId("tencent").adId = "no-such-placement";
        // Turns on the delayed failure report that expectFailureAfter measures.
        ad.autoDelayIfLoadFail = true;
        // each request builds a new adapter list, which starts the count again: 2 s every time
        expectFailureAfter(ad, 2_000, "failedToLoad -600202");
        expectFailureAfter(ad, 2_000, "failedToLoad -600202");

        // with no network started the wait doubles from one call to the next
        Yodo1MasHelper.getInstance().getAdapter("csj").resetAds();
        Yodo1MasHelper.getInstance().getAdapter("tencent").resetAds();
        // A separate ad keeps its own wait, so its first failure comes at 2 s and its second at 4
        // s.
        Yodo1MasRewardAd other = new Yodo1MasRewardAd("q");
        other.setAdListener(events);
        expectFailureAfter(other, 2_000, "failedToLoad -600001");
        expectFailureAfter(other, 4_000, "failedToLoad -600001");
    }
}
