/*
 * Robolectric tests of the debugger screens while the SDK runs on the local config server. They
 * cover the main list's rows and their marks, and which rows open the ads config screen with which
 * extras. They also reach the integration list from the status row, and a network's detail with
 * its permission checks. Each next screen is built from the intent the previous screen started,
 * passed through a parcel as a real start would pass it. Rows are read by laying out each
 * RecyclerView at a tall fixed size, so every row exists at once. A third test changes the
 * manifest's area and type meta-data to make integration fail.
 */
package com.drateno.mas.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drateno.mas.TestSdk;
import com.drateno.mas.debugger.config.Yodo1MasDebuggerAdsConfigActivity;
import com.drateno.mas.debugger.integration.Yodo1MasDebuggerIntegrationActivity;
import com.drateno.mas.debugger.integration.detail.Yodo1MasDebuggerIntegrationDetailActivity;
import com.drateno.mas.debugger.main.Yodo1MasDebuggerActivity;
import com.drateno.mas.server.ConfigServer;
import com.drateno.mas.utils.RR;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The debugger, its integration list and a network's detail, each started as the screen before
 * starts it, against the config server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class Yodo1MasDebuggerActivityTest {
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        // Clears SDK state and points the manifest at a fresh server before any activity is built.
        server = TestSdk.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void debuggerListsRowsAndOnlyAdRowsWithANetworkOpenAdsConfig() {
        Yodo1MasDebuggerActivity debugger = startDebugger();
        List<View> rows = rows(debugger, "drateno_mas_debugger_list");
        List<String> texts = new ArrayList<>();
        for (View row : rows) texts.add(text(row));
        // The first row is a section header: a title and an empty value, joined as "App Base
        // Info|".
        assertEquals("App Base Info|", texts.get(0));
        assertTrue(texts.contains("AppKey|" + TestSdk.APP_KEY));
        assertTrue(texts.contains("Bundle ID|" + debugger.getPackageName()));
        // the debug info server gives the caller's address and marks the newest SDK version
        row(rows, "IP|127.0.0.1");
        assertEquals("drateno_mas_check_pass", mark(row(rows, "App Version|")));
        assertEquals("drateno_mas_check_warn", mark(row(rows, "GAID|")));
        assertTrue(texts.contains("Test Mode|On"));
        assertEquals("drateno_mas_check_warn", mark(row(rows, "MAS SDK Version|4.11.1-alpha.1-SNAPSHOT")));
        assertEquals("drateno_mas_check_pass", mark(row(rows, "Integration Status|Success")));
        assertTrue(texts.contains("Privacy Dialog|Off"));
        row(rows, "COPPA Value|");
        assertTrue(texts.contains("Ads Config|Test ads"));
        // the first network of each format; the stand-in config has none for three formats
        assertEquals("drateno_mas_arrow_right", mark(row(rows, "Rewarded Video|csj")));
        assertEquals("drateno_mas_arrow_right", mark(row(rows, "Interstitial Video|csj")));
        assertEquals("drateno_mas_arrow_right", mark(row(rows, "Banner|csj")));
        // A format with no network shows the text null and no mark, and clicking it starts no
        // activity.
        for (String title : new String[]{"Rewarded Interstitial", "App Open", "Native"}) {
            View row = row(rows, title + "|null");
            assertNull(mark(row));
            row.performClick();
            assertNull(shadowOf(debugger).getNextStartedActivity());
        }

        // A clicked format row starts the ads config screen with two extras: the format's key,
        // here reward, and the network's key.
        row(rows, "Rewarded Video|csj").performClick();
        Intent intent = shadowOf(debugger).getNextStartedActivity();
        assertEquals(Yodo1MasDebuggerAdsConfigActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("reward", intent.getStringExtra(Yodo1MasDebuggerAdsConfigActivity.KEY_AD_TYPE));
        assertEquals("csj", intent.getStringExtra(Yodo1MasDebuggerAdsConfigActivity.KEY_AD_NETWORK));
        row(rows, "Banner|csj").performClick();
        assertEquals("banner", shadowOf(debugger).getNextStartedActivity().getStringExtra(Yodo1MasDebuggerAdsConfigActivity.KEY_AD_TYPE));
        // Rows without an arrow, such as the app key row, start nothing when clicked.
        row(rows, "AppKey|" + TestSdk.APP_KEY).performClick();
        assertNull(shadowOf(debugger).getNextStartedActivity());
    }

    @Test
    public void integrationStatusOpensNetworkListAndNetworkOpensItsDetail() {
        Yodo1MasDebuggerActivity debugger = startDebugger();
        // Robolectric records the started intent but does not run the activity. The integration
        // list is therefore built by hand from that intent.
        row(rows(debugger, "drateno_mas_debugger_list"), "Integration Status|Success").performClick();
        Yodo1MasDebuggerIntegrationActivity list = Robolectric.buildActivity(Yodo1MasDebuggerIntegrationActivity.class,
                delivered(shadowOf(debugger).getNextStartedActivity())).setup().get();
        List<View> networks = rows(list, "drateno_mas_debugger_integration_list");
        // The two networks of the server config appear in that order, each with a pass mark in its
        // status view.
        assertEquals(2, networks.size());
        assertEquals("CSJ|stand-in", text(networks.get(0)));
        assertEquals("Tencent|stand-in", text(networks.get(1)));
        assertEquals("drateno_mas_check_pass", mark(networks.get(0).findViewById(RR.id(list, "drateno_mas_debugger_integration_item_status"))));
        assertEquals("drateno_mas_check_pass", mark(networks.get(1).findViewById(RR.id(list, "drateno_mas_debugger_integration_item_status"))));

        // Clicking a network row starts its detail screen, which is again rebuilt from the
        // recorded intent.
        networks.get(0).performClick();
        Yodo1MasDebuggerIntegrationDetailActivity detail = Robolectric.buildActivity(Yodo1MasDebuggerIntegrationDetailActivity.class,
                delivered(shadowOf(list).getNextStartedActivity())).setup().get();
        assertEquals("CSJ", detail.getTitle().toString());
        List<View> rows = rows(detail, "drateno_mas_debugger_integration_detail_list");
        List<String> texts = new ArrayList<>();
        for (View row : rows) texts.add(text(row));
        // CN networks have no AppLovin adapter row; the app's manifest asks for INTERNET only
        assertEquals(List.of("Integrations", "SDK|stand-in", "Initialization Status|Integrated",
                "Drateno Mas Adapter|4.11.1-alpha.1-SNAPSHOT", "Permissions", "android.permission.INTERNET|",
                "android.permission.ACCESS_NETWORK_STATE|", "android.permission.ACCESS_WIFI_STATE|",
                "android.permission.READ_PHONE_STATE|", "android.permission.REQUEST_INSTALL_PACKAGES|"), texts);
        // Row 2, the initialization status, shows a warning. Row 5, INTERNET, which the manifest
        // declares, passes. Row 6, a permission it lacks, shows an error.
        assertEquals("drateno_mas_check_warn", mark(rows.get(2)));
        assertEquals("drateno_mas_check_pass", mark(rows.get(5)));
        assertEquals("drateno_mas_check_error", mark(rows.get(6)));
    }

    @Test
    public void gpLiteAppWithoutItsNetworksFailsIntegrationStatus() {
        // The bundle is edited in place. It is not null here because startServer already put the
        // server URL into it. The values must be set before startDebugger starts the SDK.
        Bundle metaData = RuntimeEnvironment.getApplication().getApplicationInfo().metaData;
        metaData.putString("MAS_SDK_AREA", "GP");
        metaData.putString("MAS_SDK_TYPE", "mas_gp_lite");
        Yodo1MasDebuggerActivity debugger = startDebugger();
        // With these area and type values the status row reads Fail with an error mark, and the
        // list it opens is empty.
        View status = row(rows(debugger, "drateno_mas_debugger_list"), "Integration Status|Fail");
        assertEquals("drateno_mas_check_error", mark(status));
        status.performClick();
        Yodo1MasDebuggerIntegrationActivity list = Robolectric.buildActivity(Yodo1MasDebuggerIntegrationActivity.class,
                delivered(shadowOf(debugger).getNextStartedActivity())).setup().get();
        assertEquals(0, rows(list, "drateno_mas_debugger_integration_list").size());
    }

    /**
     * Starts the SDK on the stand-in config, then the debugger, and waits until its rows are in.
     */
    private Yodo1MasDebuggerActivity startDebugger() {
        // A plain activity plays the game screen that starts the SDK, so the debugger opens on an
        // SDK that has already started.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.start(game);
        Yodo1MasDebuggerActivity debugger = Robolectric.buildActivity(Yodo1MasDebuggerActivity.class).setup().get();
        // The debugger shows a dialog while it fetches its data. Once the latest dialog is no
        // longer showing, the rows are filled. idleUntil keeps pumping the looper so the server's
        // answer can arrive.
        TestSdk.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return debugger;
    }

    /**
     * The intent as another activity gets it: through a parcel.
     */
    private static Intent delivered(Intent intent) {
        // Writing the intent to a parcel and reading it back copies it through serialization, as a
        // start across activities does. Extras that would not survive that trip fail here.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads exactly what writeToParcel wrote.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is complete, so the parcel goes back to the pool.
        parcel.recycle();
        // Extras are unparcelled on first access. This class loader lets any custom Parcelable
        // extras resolve to the app's classes.
        copy.setExtrasClassLoader(Yodo1MasDebuggerActivityTest.class.getClassLoader());
        return copy;
    }

    /**
     * Every row of the list, laid out at once.
     */
    private static List<View> rows(Activity activity, String listId) {
        RecyclerView list = activity.findViewById(RR.id(activity, listId));
        // A RecyclerView binds item views only as far as its layout reaches. Measuring exactly
        // 1080 by 50000 pixels and laying out at that size binds every item in one pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 50000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Fails if the adapter holds more items than were bound, as would happen for a list taller
        // than 50000 pixels.
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private static View row(List<View> rows, String text) {
        for (View row : rows) {
            // A row matches on its full joined text. When the wanted text ends in "|", a prefix
            // match is enough, so "App Version|" finds the row whatever version it shows. && binds
            // tighter than ||, so the prefix rule applies only to such texts.
            if (text(row).equals(text) || text.endsWith("|") && text(row).startsWith(text)) return row;
        }
        // A missing row fails the test and names the text sought.
        throw new AssertionError("no row " + text);
    }

    /**
     * The texts of a row's text views, joined by "|".
     */
    private static String text(View view) {
        // A text view gives its own text. Any other view is taken as a group, and only its direct
        // text view children count, so deeper nested texts are not read.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child instanceof TextView) texts.add(((TextView) child).getText().toString());
        }
        // Joining gives forms such as "AppKey|" followed by the key. An empty second text leaves a
        // trailing "|".
        return String.join("|", texts);
    }

    /**
     * The name of the mark drawable the row (or image view) shows, or null.
     */
    private static String mark(View view) {
        // Takes the view itself when it is an image view; otherwise the loop keeps the first
        // direct image view child.
        ImageView image = view instanceof ImageView ? (ImageView) view : null;
        for (int i = 0; image == null && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i) instanceof ImageView) image = (ImageView) ((ViewGroup) view).getChildAt(i);
        }
        Drawable drawable = image.getDrawable();
        // No drawable gives null, as for a format row with no network.
        if (drawable == null) return null;
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"drateno_mas_check_pass", "drateno_mas_check_warn", "drateno_mas_check_error", "drateno_mas_arrow_right"}) {
            // Drawables loaded from the same resource share one ConstantState, so comparing it
            // tells which of the four marks is shown without comparing pixels.
            if (drawable.getConstantState() == app.getDrawable(RR.drawable(app, name)).getConstantState()) return name;
        }
        // Any other drawable gives "other", so an assertion can tell it apart from no drawable at
        // all.
        return "other";
    }
}
