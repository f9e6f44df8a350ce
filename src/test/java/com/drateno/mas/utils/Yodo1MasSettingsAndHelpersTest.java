/*
 * Tests flags stored from the server config, the privacy values that decide personalized ads,
 * small utility rules, JSON pretty-printing and the gating of debug logs. Settings are read and
 * written against the Robolectric application. The meta-data changes made through TestSdk alter
 * how Yodo1MasUtils reads the SDK area and type.
 */
package com.drateno.mas.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drateno.mas.TestSdk;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.Yodo1MasPrivacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasSettingsAndHelpersTest {

    @Test
    public void serverFlagsTellUnsetFromFalse() throws Exception {
        TestSdk.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Existence is tracked apart from the value. After reset the flag is absent; storing false
        // makes it present but false, so callers can tell unset from off.
        assertFalse(Yodo1MasSettingConfigUtil.isUmpEnableOnServerExist(app));
        Yodo1MasSettingConfigUtil.setUmpEnableOnServer(app, false);
        assertTrue(Yodo1MasSettingConfigUtil.isUmpEnableOnServerExist(app));
        assertFalse(Yodo1MasSettingConfigUtil.isUmpEnableOnServer(app));
        // With no blacklist stored the getter returns null, not an empty string.
        assertNull(Yodo1MasSettingConfigUtil.getTDConfigBlackListOnServer(app));
        Yodo1MasSettingConfigUtil.setDebugLogEnableOnServer(app, true);
        assertTrue(Yodo1MasSettingConfigUtil.isDebugLogEnableOnServer(app));
    }

    @Test
    public void privacyValuesDecidePersonalizedAds() throws Exception {
        TestSdk.reset();
        Yodo1MasPrivacy privacy = Yodo1MasPrivacy.getInstance();
        Yodo1MasHelper helper = Yodo1MasHelper.getInstance();
        // With nothing set, ads are personalized. GDPR consent false, CCPA do-not-sell true or
        // COPPA age restriction true each turns this off. Each value is undone before the next is
        // set, so only one blocks at a time.
        assertTrue(helper.getPersonalizedState());
        privacy.setGDPRUserConsent(false);
        assertFalse(helper.getPersonalizedState());
        privacy.setGDPRUserConsent(true);
        privacy.setCCPADoNotSell(true);
        assertFalse(helper.getPersonalizedState());
        privacy.setCCPADoNotSell(false);
        privacy.setCOPPAAgeRestricted(true);
        assertTrue(helper.isCOPPAAgeRestricted());
        assertFalse(helper.getPersonalizedState());
        privacy.setCOPPAAgeRestricted(false);
        assertTrue(helper.getPersonalizedState());
    }

    @Test
    public void utilsRules() {
        Application app = RuntimeEnvironment.getApplication();
        // 1/4 is exact at 0.25. 10/3 is compared within 1e-15.
        assertEquals(0.25, Yodo1MasUtils.divisionForDouble(1, 4), 0);
        assertEquals(10.0 / 3, Yodo1MasUtils.divisionForDouble(10, 3), 1e-15);
        // a zero divisor gives 0
        assertEquals(0.0, Yodo1MasUtils.divisionForDouble(1, 0), 0);
        assertFalse(Yodo1MasUtils.isNetworkExist(null));
        // A class name that is not on the classpath counts as no network.
        assertFalse(Yodo1MasUtils.isNetworkExist("nothere.Yodo1MasNoAdapter"));
        // without MAS_SDK_AREA the CN defaults apply
        assertFalse(Yodo1MasUtils.isAreaGP(app));
        assertEquals("mas_sdk_cn", Yodo1MasUtils.getSdkType(app));
        assertTrue(Yodo1MasUtils.isCustomType(app));
        // With area GP and type mas_gp_family the SDK is a family SDK and no longer a custom type.
        TestSdk.putMetaData("MAS_SDK_AREA", "GP");
        TestSdk.putMetaData("MAS_SDK_TYPE", "mas_gp_family");
        assertTrue(Yodo1MasUtils.isFamilySdk(app));
        assertFalse(Yodo1MasUtils.isCustomType(app));
        // Input that is not valid JSON returns null.
        assertNull(Yodo1MasUtils.formatInitDataFromJson(app, "[not json", false, false, null));
    }

    @Test
    public void formatJsonAndLog() {
        // Each element goes on its own line, indented one tab per nesting level, with no space
        // after the colon.
        assertEquals("{\n\t\"a\":[\n\t\t1,\n\t\t2\n\t]\n}", JSONUtils.formatJson("{\"a\":[1,2]}"));
        // braces and commas inside a string are kept as they are
        assertEquals("{\n\t\"a\":\"x,{y}\"\n}", JSONUtils.formatJson("{\"a\":\"x,{y}\"}"));
        // A null input gives an empty string.
        assertEquals("", JSONUtils.formatJson(null));

        ShadowLog.clear();
        // While debug logging is off, d is dropped and i is kept. After it is turned on, d logs
        // again, which makes two entries. Each entry is logged under the Yodo1Mas tag with the
        // caller's tag in front: "T shown".
        Yodo1MasLog.enableDebugLog(false);
        Yodo1MasLog.d("T", "hidden");
        Yodo1MasLog.i("T", "shown");
        Yodo1MasLog.enableDebugLog(true);
        Yodo1MasLog.d("T", "debug");
        assertEquals(2, ShadowLog.getLogsForTag("Yodo1Mas").size());
        assertEquals("T shown", ShadowLog.getLogsForTag("Yodo1Mas").get(0).msg);
    }
}
