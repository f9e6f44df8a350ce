/*
 * Robolectric tests for Yodo1AntiAdapter's static helpers: the proxied anti instance,
 * sendMessage's routing to the UnityPlayer log and to the callback, the JSON switches for log and
 * debug mode, and log. Each test starts from reset, which empties the static classes map and turns
 * YLog off, so cached lookups from one test don't leak into another. Assertions read Robolectric's
 * ShadowLog entries by tag.
 */
package com.drateno.anti.bridge.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drateno.android.sdk.Yodo1SampleAnti;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.anti.bridge.open.IYodo1AntiInterface;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Yodo1AntiAdapterTest {
    private static final String TAG = "drateno-games-sdk";

    /**
     * Runs before every test. Without clearing classes, a cached "isUnity" or "log" entry from an
     * earlier test would change the paths taken.
     */
    @Before
    public void reset() {
        Yodo1AntiAdapter.classes.clear();
        Yodo1AntiAdapter.setCallback(null);
        YLog.setOnLog(false);
        YLog.setDebugMode(false);
    }

    /**
     * Entries ShadowLog captured under the tag the assertions expect YLog to write with.
     */
    private static List<LogItem> logs() {
        return ShadowLog.getLogsForTag(TAG);
    }

    @Test
    public void antiGivesOneProxyOverTheSample() {
        // Logging must be on first, or the failed class lookup would leave no entry to count.
        YLog.setOnLog(true);
        IYodo1AntiInterface anti = Yodo1AntiAdapter.anti();
        assertTrue(Proxy.isProxyClass(anti.getClass()));
        // toString runs through the proxy on the instance it was built over
        assertTrue(anti.toString().startsWith(Yodo1SampleAnti.class.getName() + "@"));
        // A second call returns the cached proxy instead of building another.
        assertSame(anti, Yodo1AntiAdapter.anti());
        // the built-in class was looked for once and its absence logged
        assertEquals(1, logs().size());
        assertTrue(logs().get(0).throwable instanceof ClassNotFoundException);
    }

    @Test
    public void sendMessageReachesUnityAndCallbackAndAnEmptyNameOnlyTheCallback() {
        List<String> got = new ArrayList<>();
        // Records each call as object|method|param, so the expected list at the end checks both
        // order and content.
        Yodo1AntiAdapter.setCallback((o, m, p) -> got.add(o + "|" + m + "|" + p));
        Yodo1AntiAdapter.sendMessage("Obj", "OnResult", "{}");
        // Delivery to Unity shows up as one log entry under the UnityPlayer tag, in the form
        // Obj.OnResult({}).
        List<LogItem> unity = ShadowLog.getLogsForTag("UnityPlayer");
        assertEquals(1, unity.size());
        assertEquals("Obj.OnResult({})", unity.get(0).msg);
        // The first send caches the Unity check in classes as TRUE.
        assertEquals(Boolean.TRUE, Yodo1AntiAdapter.classes.get("isUnity"));

        // An empty object name reaches only the callback, which records "|OnResult|x".
        Yodo1AntiAdapter.sendMessage("", "OnResult", "x");
        // once Unity has failed, messages go to the callback alone
        Yodo1AntiAdapter.classes.put("isUnity", false);
        Yodo1AntiAdapter.sendMessage("Obj", "OnResult", "y");
        // Still one Unity entry: neither the empty-name send nor the send after isUnity became
        // false reached Unity.
        assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
        assertEquals(Arrays.asList("Obj|OnResult|{}", "|OnResult|x", "Obj|OnResult|y"), got);
    }

    @Test
    public void handleExtraAndDebugOnlySwitchesOnAndLogsBadJson() {
        // An empty string and malformed JSON both leave log and debug off.
        Yodo1AntiAdapter.handleExtraAndDebug("");
        Yodo1AntiAdapter.handleExtraAndDebug("{bad");
        assertFalse(YLog.isOnLog());
        assertFalse(YLog.isOnDebug());

        // Each key can only switch its flag on; a false value is ignored, as the following calls
        // show.
        Yodo1AntiAdapter.handleExtraAndDebug("{\"isEnableLog\":true}");
        assertTrue(YLog.isOnLog());
        assertFalse(YLog.isOnDebug());
        Yodo1AntiAdapter.handleExtraAndDebug("{\"isEnableLog\":false,\"isEnableDebugMode\":true}");
        assertTrue(YLog.isOnLog());
        assertTrue(YLog.isOnDebug());
        // An explicit false leaves debug mode on.
        Yodo1AntiAdapter.handleExtraAndDebug("{\"isEnableDebugMode\":false}");
        assertTrue(YLog.isOnDebug());

        // With logging on, the parse failure is logged with its JSONException as the last entry,
        // and neither switch changes.
        Yodo1AntiAdapter.handleExtraAndDebug("{bad");
        assertTrue(logs().get(logs().size() - 1).throwable instanceof JSONException);
        assertTrue(YLog.isOnLog());
        assertTrue(YLog.isOnDebug());
    }

    @Test
    public void logWritesThroughYLogOnlyWhileItIsOn() {
        // With logging off, log still caches its check in classes under "log" but writes nothing.
        Yodo1AntiAdapter.log("quiet");
        assertEquals(Boolean.TRUE, Yodo1AntiAdapter.classes.get("log"));
        assertTrue(logs().isEmpty());
        assertTrue(ShadowLog.getLogsForTag(TAG + " ").isEmpty());

        YLog.setOnLog(true);
        Exception e = new Exception("x");
        // Once logging is on, a string is logged as the message and an exception as the entry's
        // throwable, in call order.
        Yodo1AntiAdapter.log("hello");
        Yodo1AntiAdapter.log(e);
        assertEquals(2, logs().size());
        assertEquals("hello", logs().get(0).msg);
        assertSame(e, logs().get(1).throwable);
    }
}
