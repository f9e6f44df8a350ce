/*
 * Exercises Yodo1MasHelper's start-up under Robolectric against a local ConfigServer. The cases
 * are a failed start with an unknown key and the successful start after it, the age dialog that
 * holds back adapters until an age is confirmed, a changed config kept in shared preferences for a
 * later start, three formats failing after a back-off, and a native view that drops its receiver
 * when destroyed. Every test gets a fresh server and activity from setUp, and TestSdk drives the
 * starts and idles the main looper.
 */
package com.drateno.mas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateno.mas.R;
import com.drateno.mas.TestSdk;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.model.Yodo1MasAdBuildConfig;
import com.drateno.mas.helper.model.Yodo1MasAdTimesSetting;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAd;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdListener;
import com.drateno.mas.nativeads.Yodo1MasNativeAdListener;
import com.drateno.mas.nativeads.Yodo1MasNativeAdView;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAd;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdListener;
import com.drateno.mas.server.ConfigServer;
import com.drateno.mas.ui.seekbar.RangeSeekBar;
import com.drateno.mas.utils.Yodo1MasSettingConfigUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasHelperTest {
    /**
     * Started before every test and stopped after it, so no test sees another's server.
     */
    private ConfigServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unknownKeyFailsThenStartTellsListenerAndBroadcast() {
        Yodo1MasError error = TestSdk.init(activity, "no-such-app");
        assertNotNull(error);
        // -600001 is the code for the failed start; the same code comes back below from the
        // pending app-open load.
        assertEquals(-600001, error.getCode());
        assertFalse(Yodo1MasHelper.getInstance().isInit());
        // a format asked before the start waits for it
        List<String> calls = new ArrayList<>();
        Yodo1MasAppOpenAd appOpen = new Yodo1MasAppOpenAd("p");
        appOpen.setAdListener(TestSdk.recorder(Yodo1MasAppOpenAdListener.class, calls));
        appOpen.loadAd(activity);
        // Five idle seconds bring no callback, so the app-open load stays pending while the SDK is
        // not started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(calls.isEmpty());

        // Kept in a one-element array so the anonymous receiver can increment it; it is registered
        // before the successful start, so exactly one broadcast is expected.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("action_sdk_initialized"));

        // init returns null on success.
        assertNull(TestSdk.init(activity, TestSdk.APP_KEY));
        Yodo1MasHelper helper = Yodo1MasHelper.getInstance();
        assertTrue(helper.isInit());
        // the age dialog is off by default
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, broadcasts[0]);
        assertEquals(TestSdk.APP_KEY, helper.getAppKey());
        // the config's settings are applied
        Yodo1MasAdTimesSetting times = helper.getAdTimesSetting(Yodo1Mas.AdType.Interstitial);
        // The zero delta means the capping limit must equal 3 exactly.
        assertEquals(3, times.capping_day_limit, 0);
        assertTrue(helper.isTestMode() && helper.isTestDevice());
        assertTrue(Yodo1MasSettingConfigUtil.isDebuggerEnableOnServer(helper.getApplication()));
        assertTrue(Yodo1MasSettingConfigUtil.isUmpEnableOnServerExist(helper.getApplication()));
        assertEquals("", helper.getGaid());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the start, the load queued earlier runs and fails once with the start error's
        // code.
        assertEquals(Arrays.asList("onAppOpenAdFailedToLoad:-600001"), calls);
    }

    @Test
    public void ageDialogShowsBeforeAdaptersAndItsKeptAgeSetsCoppaOnTheNextStart() throws Exception {
        Yodo1MasHelper helper = Yodo1MasHelper.getInstance();
        // Turns the age dialog on before init, so init stops at the dialog.
        helper.setAdBuildConfig(new Yodo1MasAdBuildConfig().enableUserPrivacyDialog(true));
        List<String> calls = new ArrayList<>();
        Yodo1Mas.getInstance().init(activity, TestSdk.APP_KEY, TestSdk.recorder(Yodo1Mas.InitListener.class, calls));
        TestSdk.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is open, neither the csj adapter nor the started flag exists yet.
        assertNull(helper.getAdapter("csj"));
        assertFalse(helper.isInit());
        ((RangeSeekBar) dialog.findViewById(R.id.drateno_mas_dialog_uc_seekbar)).setProgress(10);
        // The bar was set to 10 just before this; confirming reports that age, which finishes the
        // start, makes the helper COPPA age-restricted and builds the csj adapter.
        dialog.findViewById(R.id.drateno_mas_dialog_uc_confirm).performClick();
        TestSdk.idleUntil(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("onMasInitSuccessful"), calls);
        assertTrue(helper.isCOPPAAgeRestricted());
        assertNotNull(helper.getAdapter("csj"));

        // the next start passes the kept age: no dialog, COPPA from that age
        TestSdk.reset();
        // Clears the shadow's record too, so the null check below only sees a dialog from the
        // second start.
        ShadowDialog.reset();
        // The dialog is enabled again, so its absence proves the kept age was used in its place.
        helper.setAdBuildConfig(new Yodo1MasAdBuildConfig().enableUserPrivacyDialog(true));
        TestSdk.start(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(helper.isCOPPAAgeRestricted());
    }

    @Test
    public void changedConfigIsKeptAndServesWhenServerIsDown() throws Exception {
        TestSdk.start(activity);
        assertTrue(Yodo1MasHelper.getInstance().isTestMode());
        // the server now gives a changed config: a banner refresh's check keeps it
        Path dir = Files.createTempDirectory("config");
        // Reads the stub config from disk and flips only test_mode, so the new server's config
        // differs from the first in that one flag.
        String changed = new String(Files.readAllBytes(Paths.get("stubs/config", TestSdk.APP_KEY + ".json")), StandardCharsets.UTF_8)
                .replace("\"test_mode\": true", "\"test_mode\": false");
        Files.write(dir.resolve(TestSdk.APP_KEY + ".json"), changed.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port; start() returns it, and the helper's server-url
        // metadata is pointed there.
        ConfigServer changedServer = new ConfigServer(0, dir);
        TestSdk.putMetaData(Yodo1MasHelper.KEY_SERVER_URL, "http://127.0.0.1:" + changedServer.start());
        // Runs the config check that a banner refresh triggers.
        Yodo1MasAdConfigCheckHelper.getInstance().checkTheNewAdConfig(activity, " banner");
        // The kept config is stored as the whole JSON text, so the wait ends once any preference
        // value equals the changed string.
        SharedPreferences preferences = Yodo1MasHelper.getInstance().getSharedPreferences(null);
        TestSdk.idleUntil(() -> preferences.getAll().containsValue(changed));
        changedServer.stop();

        // the next start can't reach the server and uses the kept config
        TestSdk.reset();
        // test_mode now reads false, which shows that this start used the kept copy and not the
        // stub the first server serves.
        assertNull(TestSdk.init(activity, TestSdk.APP_KEY));
        assertFalse(Yodo1MasHelper.getInstance().isTestMode());
    }

    @Test
    public void formatsWithoutNetworkReportConfigErrorAfterBackOff() {
        TestSdk.start(activity);
        List<String> calls = new ArrayList<>();
        Yodo1MasRewardedInterstitialAd rewardedInterstitial = new Yodo1MasRewardedInterstitialAd("p");
        rewardedInterstitial.setAdListener(TestSdk.recorder(Yodo1MasRewardedInterstitialAdListener.class, calls));
        // All three formats load right after a start whose config gives them no network.
        rewardedInterstitial.loadAd(activity);
        Yodo1MasNativeAdView nativeAdView = new Yodo1MasNativeAdView(activity);
        activity.setContentView(nativeAdView);
        nativeAdView.setAdListener(TestSdk.recorder(Yodo1MasNativeAdListener.class, calls));
        nativeAdView.loadAd();
        Yodo1MasAppOpenAd appOpen = new Yodo1MasAppOpenAd("p");
        appOpen.setAdListener(TestSdk.recorder(Yodo1MasAppOpenAdListener.class, calls));
        appOpen.loadAd(activity);
        // the first retry waits 2 s before it reports
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // At 1.9 s nothing has reported yet.
        assertTrue(calls.isEmpty());
        // The extra 0.2 s passes the 2 s mark, and all three fail with -600001 in the order their
        // loads were made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("onRewardedInterstitialAdFailedToLoad:-600001", "onNativeAdFailedToLoad:-600001",
                "onAppOpenAdFailedToLoad:-600001"), calls);
        assertFalse(appOpen.isLoaded() || nativeAdView.isLoaded() || rewardedInterstitial.isLoaded());
    }

    @Test
    public void nativeViewDestroyedBeforeStartStopsWaitingForIt() throws Exception {
        Yodo1MasNativeAdView nativeAdView = new Yodo1MasNativeAdView(activity);
        // Loading before any start leaves the view waiting for the start broadcast.
        nativeAdView.loadAd();
        nativeAdView.destroy();
        // LocalBroadcastManager has no public query, so its private mReceivers map is read by
        // reflection; after destroy, the view's own receiver must not be a key in it.
        Object receivers = TestSdk.fieldValue(LocalBroadcastManager.getInstance(activity), LocalBroadcastManager.class, "mReceivers");
        assertFalse(((Map<?, ?>) receivers).containsKey(TestSdk.fieldValue(nativeAdView, Yodo1MasNativeAdView.class, "broadcastReceiver")));
    }
}
