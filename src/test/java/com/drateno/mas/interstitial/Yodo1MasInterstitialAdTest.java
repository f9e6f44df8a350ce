/*
 * Checks Yodo1MasInterstitialAd against a started SDK: a load, show and close cycle, the placement
 * kept on the impression event, and the config's daily cap and pacing refusing shows and loads
 * with -600205. setUp starts the server, an activity and the SDK, then attaches an AdEvents
 * listener that records each callback as a short string.
 */
package com.drateno.mas.interstitial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drateno.mas.AdEvents;
import com.drateno.mas.TestSdk;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.server.ConfigServer;
import com.drateno.mas.utils.Yodo1MasSPUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasInterstitialAdTest {
    private ConfigServer server;
    private Activity activity;
    /**
     * JUnit builds a new test instance per test, so each test gets fresh events and a fresh ad.
     */
    private final AdEvents events = new AdEvents();
    private final Yodo1MasInterstitialAd ad = new Yodo1MasInterstitialAd("p");

    @Before
    public void setUp() throws Exception {
        server = TestSdk.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.start(activity);
        ad.setAdListener(events);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper's clock; idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void loadAndShow() {
        ad.loadAd(activity);
        // Idling between load and show lets the load callback arrive before the show is asked for.
        idle(0);
        ad.showAd(activity);
        idle(0);
    }

    @Test
    public void loadsShowsAndCloses() {
        loadAndShow();
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events.events);
    }

    @Test
    public void loadAndShowKeepsThePlacement() throws Exception {
        ad.loadAndShowAd(activity, "menu");
        idle(0);
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events.events);
        assertEquals("menu", TestSdk.lastEvent("adImpression").getString("adPlacement"));
    }

    @Test
    public void cappingAndPacingBlockShowAndLoad() {
        // the config allows 3 a day, 5 s apart: within 5 s a show is refused, and a load is
        // refused 30 s later
        loadAndShow();
        ad.showAd(activity);
        ad.loadAd(activity);
        // 29 s plus 1 s brackets the 30 s point: only after the full 30 s does the load refusal
        // become the fifth entry.
        idle(29_000);
        assertEquals(Arrays.asList("loaded", "opened", "closed", "failedToOpen -600205"), events.events);
        idle(1_000);
        assertEquals("failedToLoad -600205", events.events.get(4));

        // without pacing the 2nd and 3rd pass and the 4th is capped
        Yodo1MasHelper.getInstance().getAdTimesSetting(Yodo1Mas.AdType.Interstitial).pacing_frequency = 0;
        loadAndShow();
        loadAndShow();
        events.events.clear();
        ad.showAd(activity);
        assertEquals(Arrays.asList("failedToOpen -600205"), events.events);
        // the count starts again on a new day
        Yodo1MasSPUtils.getInstance(null).putLong("DRATENO_INTER_LASTPLAYED_TIMESTAMP", System.currentTimeMillis() - 86_400_000L);
        loadAndShow();
        assertEquals(Arrays.asList("failedToOpen -600205", "loaded", "opened", "closed"), events.events);
    }
}
