/*
 * Runs initSDK three times on both the csj and the Tencent adapter. An empty app id fails with
 * -600001 and leaves the adapter unstarted, and a real id starts it. A later call with an empty id
 * still reports success, because the adapter is already started. The callback records each answer
 * as the advert code, with the error code added on failure.
 */
package com.drateno.mas.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.csj.Yodo1MasCsjAdapter;
import com.drateno.mas.mediation.tencent.Yodo1MasTencentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {

    @Test
    public void networkStartsOnlyWithAnAppId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Yodo1MasAdapterBase adapter : new Yodo1MasAdapterBase[]{new Yodo1MasCsjAdapter(), new Yodo1MasTencentAdapter()}) {
            List<String> answers = new ArrayList<>();
            Yodo1MasAdapterBase.InitCallback callback = new Yodo1MasAdapterBase.InitCallback() {
                @Override
                public void onAdapterInitSuccessful(String advertCode) {
                    answers.add(advertCode);
                }

                @Override
                public void onAdapterInitFailed(String advertCode, Yodo1MasError error) {
                    answers.add(advertCode + " " + error.getCode());
                }
            };
            String code = adapter.getAdvertCode();
            // Only the second Config argument changes between the calls; an empty value there is
            // what fails.
            adapter.initSDK(activity, new Yodo1MasAdapterBase.Config(code, "", null, null), callback);
            assertFalse(adapter.isInitSDK());
            adapter.initSDK(activity, new Yodo1MasAdapterBase.Config(code, "5001121", null, null), callback);
            assertTrue(adapter.isInitSDK());
            // a second start answers again without starting the SDK twice
            adapter.initSDK(activity, new Yodo1MasAdapterBase.Config(code, "", null, null), callback);
            // Three answers per adapter, in call order: the failure with its code, then two plain
            // successes.
            assertEquals(code + " -600001," + code + "," + code, String.join(",", answers));
        }
    }
}
