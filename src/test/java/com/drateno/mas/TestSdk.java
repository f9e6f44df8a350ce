/*
 * Helpers the SDK's Robolectric tests share. startServer clears the SDK's singletons through
 * reflection, starts a ConfigServer on a free loopback port and writes its address into the app's
 * manifest meta-data. init and start then run the SDK's init and pump the main looper until its
 * listener answers. A test must call startServer before building activities and start before
 * loading ads, because init is meant to find the server address already in the meta-data. Other
 * helpers read private fields, pick the last logged analytics event and record listener calls
 * through a dynamic proxy, so tests can make assertions on them.
 */
package com.drateno.mas;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.Yodo1MasPrivacy;
import com.drateno.mas.server.ConfigServer;

import com.drateno.mas.banner.Yodo1MasBannerHelper;
import com.drateno.mas.utils.Yodo1MasSPUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the SDK as an app does, against the config server stand-in on this machine.
 */
public final class TestSdk {
    /**
     * The app key start sends to the local config server; the debugger tests also look for it in
     * the AppKey row.
     */
    public static final String APP_KEY = "drateno-demo-app";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TestSdk() {
    }

    /**
     * Robolectric gives each test a new application but keeps the SDK's singletons: clear their
     * state so each test starts the SDK afresh.
     */
    public static void reset() throws ReflectiveOperationException {
        // Flags go back to false and references to null, one field at a time by name. A renamed
        // field makes reset throw NoSuchFieldException instead of quietly leaving state from the
        // previous test.
        Yodo1MasHelper helper = Yodo1MasHelper.getInstance();
        for (String name : new String[]{"init", "fullScreenAdShowing", "testMode", "testDevice"}) {
            field(Yodo1MasHelper.class, name).set(helper, false);
        }
        for (String name : new String[]{"application", "currentActivity", "appKey", "adBuildConfig"}) {
            field(Yodo1MasHelper.class, name).set(helper, null);
        }
        ((Map<?, ?>) field(Yodo1MasHelper.class, "adapters").get(helper)).clear();
        ((Map<?, ?>) field(Yodo1MasHelper.class, "adTimesSettings").get(helper)).clear();
        // The privacy choices are set to null so no choice made in one test carries over to the
        // next.
        for (String name : new String[]{"coppaAgeRestricted", "gdprUserConsent", "ccpaDoNotSell"}) {
            field(Yodo1MasPrivacy.class, name).set(Yodo1MasPrivacy.getInstance(), null);
        }
        // A null target is how Field.set reaches a static field, so these two lines clear the
        // class-level instances.
        field(Yodo1MasBannerHelper.class, "helper").set(null, null);
        field(Yodo1MasSPUtils.class, "instance").set(null, null);
    }

    /**
     * getDeclaredField finds only fields declared on exactly this class, not inherited ones, and
     * setAccessible lifts the access check so private fields can be read and written.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * A private field's value, where a test hands a network SDK's callback to an adapter.
     */
    public static Object fieldValue(Object target, Class<?> type, String name) throws ReflectiveOperationException {
        // The field is looked up on type, which may be a superclass of the target's class when
        // that is where the field is declared.
        return field(type, name).get(target);
    }

    /**
     * The properties of the last analytics event of that name.
     */
    public static JSONObject lastEvent(String name) throws JSONException {
        // Scans every log line under the SDK tag and keeps the last match. The space after the
        // name stops one event name from matching a longer name that begins with it. With no
        // match, last stays null and the substring call below throws, which fails the test.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Yodo1Mas")) {
            if (item.msg.contains("track event: " + name + " ")) last = item.msg;
        }
        // The properties are parsed from the first '{' in the message to its end.
        return new JSONObject(last.substring(last.indexOf('{')));
    }

    /**
     * Starts the stand-in on a free loopback port and points the app's manifest setting at it.
     */
    public static ConfigServer startServer() throws IOException, ReflectiveOperationException {
        // reset runs first, so the SDK's cleared state and the new server URL belong to this test
        // alone.
        reset();
        // Port 0 lets the system choose a free port, and start returns the port actually bound.
        // The server is given the stubs/config directory.
        ConfigServer server = new ConfigServer(0, Paths.get("stubs/config"));
        int port = server.start();
        putMetaData(Yodo1MasHelper.KEY_SERVER_URL, "http://127.0.0.1:" + port);
        return server;
    }

    /**
     * Sets a meta-data value of the app's manifest.
     */
    public static void putMetaData(String key, String value) {
        // Edits the package info that Robolectric's package manager holds for this app, so later
        // reads of the application info see the new entry.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // metaData is null when the manifest declares none, so a Bundle is created before the
        // first put.
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString(key, value);
    }

    /**
     * A listener of the given type that records each call as its method name, with ":" and the
     * error code where the call carries a Yodo1MasError.
     */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        // A JDK dynamic proxy implements the listener interface. Every interface method returns
        // null, which suits listener methods that return void.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Methods declared on Object are answered without being recorded. equals compares
            // identity and hashCode gives 0, so the proxy can sit in collections without adding
            // entries to calls.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 0;
            String call = method.getName();
            // A call with no arguments arrives with args null. Each Yodo1MasError argument appends
            // its code, so a failure callback carrying code -600202 is recorded as its method name
            // followed by ":-600202".
            for (Object arg : args != null ? args : new Object[0]) {
                if (arg instanceof Yodo1MasError) call += ":" + ((Yodo1MasError) arg).getCode();
            }
            calls.add(call);
            return null;
        }));
    }

    /**
     * Runs the main looper until the condition holds; OkHttp answers on its own thread.
     */
    public static void idleUntil(BooleanSupplier done) {
        // Allows up to 1000 rounds, each of idling plus a 10 ms sleep, about 10 s in all. This
        // gives the HTTP thread time to post its answer to the main looper. The condition is
        // checked before each round, so a condition that is already true returns at once.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling, so the time limit still applies.
                Thread.currentThread().interrupt();
            }
        }
        // A final check after the loop, so a condition that became true during the last round does
        // not fail.
        if (!done.getAsBoolean()) fail("timed out");
    }

    /**
     * init with the app key; returns null on success, else the error the listener got.
     */
    public static Yodo1MasError init(Activity activity, String appKey) {
        // One-element arrays let the anonymous listener write results that this method reads after
        // idling.
        boolean[] done = {false};
        Yodo1MasError[] error = {null};
        Yodo1Mas.getInstance().init(activity, appKey, new Yodo1Mas.InitListener() {
            @Override
            public void onMasInitSuccessful() {
                done[0] = true;
            }

            @Override
            public void onMasInitFailed(Yodo1MasError e) {
                error[0] = e;
                done[0] = true;
            }
        });
        // Either callback sets done. If neither fires within idleUntil's rounds, the test fails
        // with "timed out".
        idleUntil(() -> done[0]);
        // Only the failure callback fills error, so null here means success.
        return error[0];
    }

    /**
     * Starts the SDK with the stand-in's app key and checks that it started.
     */
    public static void start(Activity activity) {
        // Both must hold: the listener reported success, and the helper's own isInit flag is set.
        assertTrue(init(activity, APP_KEY) == null && Yodo1MasHelper.getInstance().isInit());
    }
}
