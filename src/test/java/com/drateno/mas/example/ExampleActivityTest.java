/*
 * Starts the local config server, runs ExampleActivity through setup under Robolectric until its
 * interstitial has closed, and then tears the activity down. It then checks the exact order of the
 * messages its listeners logged under ExampleActivity.TAG. The server is stopped in a finally
 * block, so a failed wait still releases it.
 */
package com.drateno.mas.example;

import static org.junit.Assert.assertEquals;

import com.drateno.mas.TestSdk;
import com.drateno.mas.server.ConfigServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app against the config server stand-in and prints what its listeners logged.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    /**
     * Rebuilds the list from ShadowLog on every call, keeping only the message text, so the idle
     * condition below sees entries as they are logged.
     */
    private static List<String> exampleLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) lines.add(item.msg);
        return lines;
    }

    @Test
    public void runsTheExample() throws Exception {
        ConfigServer server = TestSdk.startServer();
        try {
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            // Advances the main looper until the interstitial's close appears; the assertion below
            // still expects one more entry after it.
            TestSdk.idleUntil(() -> exampleLog().contains("interstitial closed"));
            controller.pause().stop().destroy();
        } finally {
            // Runs even if setup or the wait throws, so no server is left running for later tests.
            server.stop();
        }
        List<String> lines = exampleLog();
        // Prints the captured lines before asserting, so a mismatch can be read from the test
        // output.
        for (String line : lines) System.out.println(ExampleActivity.TAG + ": " + line);
        assertEquals(Arrays.asList("SDK started", "rewarded video loaded", "banner loaded", "banner opened",
                "rewarded video opened", "rewarded video earned", "rewarded video closed", "interstitial loaded",
                "interstitial opened", "interstitial closed", "banner closed"), lines);
    }
}
