/*
 * Robolectric tests of the debugger's ads config screen. The screen is opened with a format key
 * and the network key as extras after the SDK has started on the local config server. One button
 * drives each ad. A click starts the load, shows "loading..." and disables the button; once the
 * looper runs, the status reads "Ad loaded" and the button becomes a selected show button. A
 * second click shows the ad and resets the button. Shown rewarded and interstitial ads are
 * confirmed from the analytics log. Refused slot ids and a failed banner render are confirmed from
 * the status text.
 */
package com.drateno.mas.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.drateno.mas.TestSdk;
import com.drateno.mas.debugger.config.Yodo1MasDebuggerAdsConfigActivity;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.csj.Yodo1MasCsjBannerAdapter;
import com.drateno.mas.server.ConfigServer;
import com.drateno.mas.utils.RR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The ads config screen, opened as the debugger opens it, on the SDK started with the stand-in
 * config (CSJ first for reward, interstitial and banner; test ads on).
 */
@RunWith(RobolectricTestRunner.class)
public class Yodo1MasDebuggerAdsConfigActivityTest {
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.startServer();
        // The SDK starts on a throwaway activity before any screen opens. The log is then cleared,
        // so shown sees only impressions from this test's screens.
        TestSdk.start(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rewardedVideoLoadsThroughFirstNetworkShowsItAndReportsARefusedSlot() {
        Yodo1MasDebuggerAdsConfigActivity screen = open("reward");
        assertEquals("csj", screen.getTitle().toString());
        // Format, network and ad id are compared as one joined string, so a mismatch in any of
        // them shows all three values.
        assertEquals("reward|csj|945001001", view(screen, "format") + "|" + view(screen, "network") + "|" + view(screen, "code"));
        Button action = screen.findViewById(RR.id(screen, "drateno_mas_debugger_ads_config_actions"));
        action.performClick();
        // Until the looper runs, the load is pending. The status text says so, and the disabled
        // button blocks a second click.
        assertEquals("loading...", view(screen, "ad_status"));
        assertFalse(action.isEnabled());
        // The network's answer is posted to the main looper, so idling completes the load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad loaded", view(screen, "ad_status"));
        assertEquals("Show Test AD", action.getText().toString());
        assertTrue(action.isEnabled() && action.isSelected());

        action.performClick();
        // Showing clears the status and turns the button back into an unselected load button.
        assertEquals("", view(screen, "ad_status"));
        assertEquals("Load Test AD", action.getText().toString());
        // Idling lets the show and close run before the log is searched for the impression.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown("reward"));

        // the network refuses a slot it does not know
        Yodo1MasHelper.getInstance().getAdaptersForReward().get(0).rewardAdIds.get(0).adId = "unknown-slot";
        // A fresh screen reads the changed id from the adapter, so it shows unknown-slot as its
        // code.
        screen = open("reward");
        assertEquals("unknown-slot", view(screen, "code"));
        action = screen.findViewById(RR.id(screen, "drateno_mas_debugger_ads_config_actions"));
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure text comes from the adapter. The button returns to an enabled, unselected
        // load button, ready for another try.
        assertEquals("fail: [Yodo1MasCsjRewardAdapter]:{invalid slot id: unknown-slot}", view(screen, "ad_status"));
        assertEquals("Load Test AD", action.getText().toString());
        assertTrue(action.isEnabled() && !action.isSelected());
    }

    @Test
    public void interstitialAndBannerLoadThroughFirstNetworkAndShow() throws Exception {
        Yodo1MasDebuggerAdsConfigActivity screen = open("interstitial");
        assertEquals("945002001", view(screen, "code"));
        Button action = screen.findViewById(RR.id(screen, "drateno_mas_debugger_ads_config_actions"));
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad loaded", view(screen, "ad_status"));
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown("interstitial"));

        screen = open("banner");
        assertEquals("945003001", view(screen, "code"));
        action = screen.findViewById(RR.id(screen, "drateno_mas_debugger_ads_config_actions"));
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad loaded", view(screen, "ad_status"));
        ViewGroup content = screen.findViewById(RR.id(screen, "drateno_mas_debugger_ads_config_content"));
        // Loading alone adds nothing to the content area; the show click puts the network's banner
        // view there.
        assertEquals(0, content.getChildCount());
        action.performClick();
        // the network's banner view, at the bottom of the content
        assertEquals(1, content.getChildCount());

        // a refused banner slot, which the screen first reported as loaded
        Yodo1MasHelper.getInstance().getAdaptersForBanner().get(0).bannerAdIds.get(0).adId = "unknown-slot";
        screen = open("banner");
        action = screen.findViewById(RR.id(screen, "drateno_mas_debugger_ads_config_actions"));
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fail: [Yodo1MasCsjBannerAdapter]:{method: onError, banner: i: 40006 s: invalid slot id: unknown-slot}", view(screen, "ad_status"));
        // asked again, the slot is requested again
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fail: [Yodo1MasCsjBannerAdapter]:{method: onError, banner: i: 40006 s: invalid slot id: unknown-slot}", view(screen, "ad_status"));

        // a banner that loads but fails to render fails the load
        Yodo1MasHelper.getInstance().getAdaptersForBanner().get(0).bannerAdIds.get(0).adId = "945003001";
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad loaded", view(screen, "ad_status"));
        // Reaches through the screen's adapter field into the network ad's private listener to
        // call onRenderFail directly. The code 1 and message passed here reappear in the status
        // text below.
        Object banner = TestSdk.fieldValue(screen, Yodo1MasDebuggerAdsConfigActivity.class, "adapter");
        Object ad = TestSdk.fieldValue(banner, Yodo1MasCsjBannerAdapter.class, "nativeExpressAd");
        ((TTNativeExpressAd.ExpressAdInteractionListener) TestSdk.fieldValue(ad, TTNativeExpressAd.class, "listener"))
                .onRenderFail(null, "render failed", 1);
        // The render failure is reported in the same form as the load error, carrying the code and
        // message passed in.
        assertEquals("fail: [Yodo1MasCsjBannerAdapter]:{method: onError, banner: i: 1 s: render failed}", view(screen, "ad_status"));
    }

    /**
     * Builds the screen the way the debugger starts it, with the format and network keys as
     * extras. Only the format varies across the tests.
     */
    private static Yodo1MasDebuggerAdsConfigActivity open(String adType) {
        Intent intent = new Intent()
                .putExtra(Yodo1MasDebuggerAdsConfigActivity.KEY_AD_TYPE, adType)
                .putExtra(Yodo1MasDebuggerAdsConfigActivity.KEY_AD_NETWORK, "csj");
        return Robolectric.buildActivity(Yodo1MasDebuggerAdsConfigActivity.class, intent).setup().get();
    }

    private static String view(Activity screen, String name) {
        // Each text view's id is the shared prefix plus a short name, such as code or ad_status.
        return ((TextView) screen.findViewById(RR.id(screen, "drateno_mas_debugger_ads_config_" + name))).getText().toString();
    }

    /**
     * An impression of the format was tracked, closed after it was shown.
     */
    private static boolean shown(String adType) {
        // Matches an impression's analytics line with the format's adType and adClose true. The
        // closing quote after the type stops "reward" from matching a longer type name that begins
        // with it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Yodo1Mas")) {
            if (item.msg.startsWith("[Yodo1MasDataAnalytics] track event: adImpression ") && item.msg.contains("\"adType\":\"" + adType + "\"")
                    && item.msg.contains("\"adClose\":true")) return true;
        }
        return false;
    }
}
