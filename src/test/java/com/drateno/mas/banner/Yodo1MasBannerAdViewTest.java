/*
 * Robolectric tests of the banner view while the SDK runs on the local config server. A load asked
 * for before init completes once init is done. The network's 320 by 50 view is attached and
 * survives a refresh tick, and destroy reports closed and detaches the banner. Failures are
 * checked for a refused slot id and for a size that no network serves, reported after a back-off.
 * The price rules are exercised on adapters with fixed load states: which loaded banner is shown,
 * and which placement is worth requesting.
 */
package com.drateno.mas.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.drateno.mas.AdEvents;
import com.drateno.mas.TestSdk;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasBannerConfig;
import com.drateno.mas.helper.model.Yodo1MasNetworkPlacement;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.server.ConfigServer;
import com.drateno.mas.utils.Yodo1MasBannerUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasBannerAdViewTest {
    private ConfigServer server;
    private Activity activity;
    private FrameLayout content;
    private Yodo1MasBannerAdView bannerView;
    /**
     * The banner listener under test; each call lands in its events list as text such as
     * "failedToLoad -600202", which the assertions compare.
     */
    private final AdEvents events = new AdEvents();

    @Before
    public void setUp() throws Exception {
        // startServer resets the SDK singletons before the activity exists, so no earlier test's
        // init or banner state leaks in.
        server = TestSdk.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new FrameLayout(activity);
        // The banner view sits under the activity's content, so the network view placed inside it
        // can become attached to a window.
        activity.setContentView(content);
        bannerView = new Yodo1MasBannerAdView(activity);
        content.addView(bannerView);
        bannerView.setAdListener(events);
    }

    @After
    public void tearDown() {
        // Stops the server each test started in setUp.
        server.stop();
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock and runs delayed tasks that fall due within
        // millis. idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loadsShowsCsjViewAndDestroys() {
        // asked for before the start, the banner loads once the SDK has started
        bannerView.loadAd();
        // start pumps the looper until init answers. idle(0) then runs whatever the banner load
        // queued once init had finished.
        TestSdk.start(activity);
        idle(0);
        assertEquals(Arrays.asList("loaded", "opened"), events.events);
        assertEquals(1, bannerView.getChildCount());
        View csjView = bannerView.getChildAt(0);
        // The network's view carries the standard banner size, 320 by 50, in its layout params.
        assertEquals(320, csjView.getLayoutParams().width);
        assertEquals(50, csjView.getLayoutParams().height);
        assertTrue(csjView.isAttachedToWindow());

        // a refresh tick keeps the banner on screen and does not ask CSJ again
        Yodo1MasBannerConfig config = Yodo1MasBannerHelper.getInstance().existSet.iterator().next();
        Yodo1MasBannerHelper.getInstance().new MyTimerTask(config).run();
        idle(0);
        assertSame(csjView, bannerView.getChildAt(0));
        assertEquals(Arrays.asList("loaded", "opened"), events.events);

        bannerView.destroy();
        // destroy reports closed as its last event, removes the view from its parent and leaves it
        // with no children.
        assertEquals("closed", events.events.get(events.events.size() - 1));
        assertNull(bannerView.getParent());
        assertEquals(0, bannerView.getChildCount());
    }

    @Test
    public void refusedSlotAndUnsupportedSizeFail() {
        TestSdk.start(activity);
        // Changing the first banner ad id of the csj adapter after start makes the network refuse
        // the next request. The refusal reaches the listener with the code asserted below, and
        // nothing is added to the view.
        Yodo1MasHelper.getInstance().getAdapter("csj").bannerAdIds.get(0).adId = "no-such-slot";
        bannerView.loadAd();
        idle(0);
        assertEquals("failedToLoad -600202", events.events.get(0));
        assertEquals(0, bannerView.getChildCount());
        bannerView.destroy();

        // no network serves a large banner: the failure is reported after a 2 s back-off
        events.events.clear();
        Yodo1MasBannerAdView large = new Yodo1MasBannerAdView(activity);
        content.addView(large);
        large.setAdSize(Yodo1MasBannerAdSize.LargeBanner);
        large.setAdListener(events);
        large.loadAd();
        // After 1900 ms nothing has been reported yet; 100 ms more crosses 2000 ms and the failure
        // arrives. This pins the back-off to that window.
        idle(1_900);
        assertTrue(events.events.isEmpty());
        idle(100);
        assertEquals(Arrays.asList("failedToLoad -600203"), events.events);
    }

    /**
     * An adapter with one ad id that carries the given price and price type, and a load state
     * fixed by the caller, so the choice rules run without any network.
     */
    private static Yodo1MasBannerAdapterBase banner(double price, String priceType, boolean loaded) {
        Yodo1MasNetworkPlacement placement = new Yodo1MasNetworkPlacement();
        placement.price = price;
        placement.price_type = priceType;
        return new Yodo1MasBannerAdapterBase(Collections.singletonList(new Yodo1MasAdapterBase.AdId("n", "1", placement))) {
            @Override
            public boolean isBannerAdvertLoaded() {
                return loaded;
            }
        };
    }

    @Test
    public void bestLoadedPriceIsShownAndOnlyAHigherPriceIsRequested() {
        Yodo1MasBannerAdapterBase low = banner(1.0, "fixed", true);
        Yodo1MasBannerAdapterBase high = banner(2.0, "fixed", true);
        Yodo1MasBannerAdapterBase tie = banner(2.0, "fixed", true);
        Yodo1MasBannerAdapterBase unloaded = banner(5.0, "fixed", false);
        Yodo1MasBannerAdapterBase bidding = banner(0, "bidding", true);
        // the highest loaded price, the first on a tie; a loaded bidding placement wins outright
        assertSame(high, Yodo1MasBannerUtil.getBestSuitableAdapter(Arrays.asList(low, unloaded, high, tie)));
        assertSame(bidding, Yodo1MasBannerUtil.getBestSuitableAdapter(Arrays.asList(high, bidding)));
        // A list with no loaded adapter gives null.
        assertNull(Yodo1MasBannerUtil.getBestSuitableAdapter(Collections.singletonList(unloaded)));

        // a placement is requested only when priced above the banner on screen
        assertFalse(low.isPriceValuable(low.getBannerAdId()));
        Yodo1MasBannerConfig config = new Yodo1MasBannerConfig();
        low.bannerConfig = config;
        // With a config but nothing on screen, any price is worth requesting.
        assertTrue(low.isPriceValuable(low.getBannerAdId()));
        config.curShowBannerAdapter = low;
        tie.bannerConfig = config;
        high.bannerConfig = config;
        unloaded.bannerConfig = config;
        // The adapter already on screen is not requested again. The tie's 2.0 is above the 1.0 on
        // screen, so it is worth requesting, and curRequestPrice then holds 2.0.
        assertFalse(low.isPriceValuable(low.getBannerAdId()));
        assertTrue(tie.isPriceValuable(tie.getBannerAdId()));
        assertEquals(2.0, tie.curRequestPrice, 0);
        config.curShowBannerAdapter = tie;
        // With a 2.0 banner on screen, another 2.0 is not above it. The unloaded 5.0 is, whether
        // it has loaded or not.
        assertFalse(high.isPriceValuable(high.getBannerAdId()));
        assertTrue(unloaded.isPriceValuable(unloaded.getBannerAdId()));
    }
}
