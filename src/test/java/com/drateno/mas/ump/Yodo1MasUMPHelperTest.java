/*
 * Tests the UMP consent check. Each call to checkUMPGDPRPrivacy must reach its listener exactly
 * once and write exactly one umpPrivacy tracking event, which is read back from ShadowLog under
 * the Yodo1Mas tag. The tests follow the check's decision path in order: enabled by the build
 * config or the server flag, an EU locale, a bundled AdMob adapter, then the consent info update,
 * the form load and the form show. At each exit they assert the error code, the showPop flag and
 * which keys the event holds. State that outlives a test (the default Locale, the static bundled
 * flag and the COPPA value) is restored in tearDown, and Robolectric shadows replace Google UMP
 * classes to make one stage fail at a time.
 */
package com.drateno.mas.ump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.drateno.mas.TestSdk;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.Yodo1MasPrivacy;
import com.drateno.mas.helper.model.Yodo1MasAdBuildConfig;
import com.drateno.mas.mediation.admob.Yodo1MasAdMobAdapter;
import com.drateno.mas.server.ConfigServer;
import com.drateno.mas.ump.util.Yodo1MasUmpUtil;
import com.drateno.mas.utils.Yodo1MasSettingConfigUtil;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasUMPHelperTest {
    /**
     * Captured when the test instance is built, before any test changes it. Locale.setDefault is
     * JVM-wide, so tearDown puts this value back.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private Activity activity;

    /**
     * What one check reported: the listener's arguments and the tracking event it wrote.
     */
    private static class Outcome {
        /**
         * Stays null when the check ends without an error, for example after a form has been
         * shown.
         */
        Yodo1MasUMPHelper.Yodo1MasUMPError error;
        boolean showPop;
        /**
         * Counts listener calls, so that check can reject a listener called twice or never.
         */
        int calls;
        JSONObject event;
    }

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(defaultLocale);
        // bundled is static, so a test that sets it to true would otherwise leak it into later
        // tests.
        Yodo1MasAdMobAdapter.bundled = false;
        // Sets the private COPPA field back to null by reflection, so no test sees a value left by
        // another.
        Field coppa = Yodo1MasPrivacy.class.getDeclaredField("coppaAgeRestricted");
        coppa.setAccessible(true);
        coppa.set(Yodo1MasPrivacy.getInstance(), null);
    }

    private static void buildConfig(boolean enableUmp) {
        // Replaces the helper's build config. Passing null to setAdBuildConfig leaves UMP unset
        // locally, so the server flag decides.
        Yodo1MasHelper.getInstance().setAdBuildConfig(new Yodo1MasAdBuildConfig().enableUserMessageingPlatform(enableUmp));
    }

    /**
     * Runs one check in the given locale; it must reach the listener once and write one event.
     */
    private Outcome check(Locale locale, String sessionId) throws JSONException {
        Locale.setDefault(locale);
        // The event count before the call lets the check assert that exactly one new event was
        // written.
        int before = events().size();
        Outcome outcome = new Outcome();
        Yodo1MasUMPHelper.getInstance().checkUMPGDPRPrivacy(activity, (error, showPop) -> {
            outcome.error = error;
            outcome.showPop = showPop;
            outcome.calls++;
        }, sessionId);
        // Runs whatever the check posted to the main looper, so the listener has fired before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, outcome.calls);
        assertEquals(before + 1, events().size());
        outcome.event = lastEvent();
        return outcome;
    }

    private static List<String> events() {
        // The trailing space after umpPrivacy keeps events whose names merely start with
        // umpPrivacy out of the list.
        return ShadowLog.getLogsForTag("Yodo1Mas").stream().map(item -> item.msg)
                .filter(msg -> msg.contains("track event: umpPrivacy ")).collect(Collectors.toList());
    }

    @Test
    public void earlyExitsReachListenerAndEvent() throws Exception {
        // The app starts the SDK (its config says ump false) and then checks consent.
        ConfigServer server = TestSdk.startServer();
        // The server is stopped right after start. The ump false flag from its config has already
        // been stored, as umpOnServer shows below.
        try {
            TestSdk.start(activity);
        } finally {
            server.stop();
        }
        Outcome off = check(Locale.FRANCE, "s1");
        assertEquals(Yodo1MasUMPHelper.Yodo1MasUMPError.UMP_DISABLED, off.error.getCode());
        assertFalse(off.showPop);
        JSONObject event = off.event;
        assertEquals("s1", event.getString("sessionId"));
        // duration is measured per check and must never be negative.
        assertTrue(event.getLong("duration") >= 0);
        // Both flags are strings. Without a build config the local one is "unknown".
        assertEquals("unknown", event.getString("umpOnLocal"));
        assertEquals("false", event.getString("umpOnServer"));
        // A check that stops at UMP_DISABLED writes neither the locale key nor any consent stage.
        assertFalse(event.has("isEUCountry") || event.has("requestConsentInfoUpdate"));

        // The build config overrules the server in both directions.
        Yodo1MasSettingConfigUtil.setUmpEnableOnServer(activity.getApplication(), true);
        buildConfig(false);
        Outcome disabled = check(Locale.FRANCE, "s2");
        assertEquals(Yodo1MasUMPHelper.Yodo1MasUMPError.UMP_DISABLED, disabled.error.getCode());
        assertEquals("false", disabled.event.getString("umpOnLocal"));
        assertEquals("true", disabled.event.getString("umpOnServer"));

        // Not set locally: the server's flag turns it on; a non-EU locale ends the check.
        Yodo1MasHelper.getInstance().setAdBuildConfig(null);
        Outcome notEu = check(Locale.US, "s3");
        assertEquals(Yodo1MasUMPHelper.Yodo1MasUMPError.NOT_EU_COUNTRY, notEu.error.getCode());
        assertFalse(notEu.showPop);
        assertFalse(notEu.event.getBoolean("isEUCountry"));
        // A non-EU exit stops before the AdMob check, so isAdmobSDKExist is absent.
        assertFalse(notEu.event.has("isAdmobSDKExist"));

        // On by the build config, EU locale, but this source bundles no AdMob adapter.
        Yodo1MasSettingConfigUtil.setUmpEnableOnServer(activity.getApplication(), false);
        buildConfig(true);
        Outcome noAdmob = check(Locale.FRANCE, "s4");
        // bundled is false by default, so an enabled EU check stops here before requesting consent
        // info.
        assertEquals(Yodo1MasUMPHelper.Yodo1MasUMPError.ADMOB_NOT_EXIST, noAdmob.error.getCode());
        assertFalse(noAdmob.showPop);
        assertTrue(noAdmob.event.getBoolean("isEUCountry"));
        assertFalse(noAdmob.event.getBoolean("isAdmobSDKExist"));
        assertFalse(noAdmob.event.has("requestConsentInfoUpdate"));
    }

    @Test
    public void initChecksConsentUnderANewSessionIdAndThenStarts() throws Exception {
        ConfigServer server = TestSdk.startServer();
        try {
            // the config says ump false
            TestSdk.start(activity);
            // start runs a consent check of its own, so the last umpPrivacy event belongs to it.
            JSONObject off = lastEvent();
            assertEquals("false", off.getString("umpOnServer"));
            assertFalse(off.has("isEUCountry"));
            // on by the build config, EU locale: this source bundles no AdMob adapter
            TestSdk.reset();
            buildConfig(true);
            Locale.setDefault(Locale.FRANCE);
            TestSdk.start(activity);
            JSONObject on = lastEvent();
            assertFalse(on.getBoolean("isAdmobSDKExist"));
            assertFalse(on.getString("sessionId").isEmpty());
            // Each init check gets a fresh, non-empty session id.
            assertNotEquals(off.getString("sessionId"), on.getString("sessionId"));
        } finally {
            server.stop();
        }
    }

    private static JSONObject lastEvent() throws JSONException {
        return TestSdk.lastEvent("umpPrivacy");
    }

    @Test
    public void formShownOnceThenConsentObtained() throws Exception {
        // With an AdMob adapter reported, the check goes on to the consent stages.
        Yodo1MasAdMobAdapter.bundled = true;
        buildConfig(true);
        // The first check finds consent Required, shows the form, and reads Obtained after it
        // closes.
        Outcome shown = check(Locale.FRANCE, "s1");
        assertNull(shown.error);
        assertTrue(shown.showPop);
        JSONObject event = shown.event;
        assertTrue(event.getBoolean("isAdmobSDKExist"));
        assertEquals("success", event.getJSONObject("requestConsentInfoUpdate").getString("result"));
        assertTrue(event.getJSONObject("requestConsentInfoUpdate").getBoolean("isUmpFormAvailable"));
        assertEquals("Required", event.getJSONObject("loadForm").getString("consentStatus"));
        assertEquals("success", event.getJSONObject("showForm").getString("result"));
        assertEquals("Obtained", event.getJSONObject("showForm").getString("consentStatus"));
        assertEquals("Obtained", event.getString("userInteracted"));
        assertTrue(event.getBoolean("userPurposeConsents"));

        // Consent is kept: the next check loads the form but does not show it.
        Outcome again = check(Locale.FRANCE, "s2");
        assertNull(again.error);
        assertFalse(again.showPop);
        assertEquals("Obtained", again.event.getJSONObject("loadForm").getString("consentStatus"));
        // An event with no showForm key marks a check that loaded the form but did not show it.
        assertFalse(again.event.has("showForm"));
        assertTrue(again.event.getBoolean("userPurposeConsents"));
    }

    @Test
    public void underAgeOfConsentGetsNoForm() throws Exception {
        Yodo1MasAdMobAdapter.bundled = true;
        buildConfig(true);
        // With the COPPA age restriction set, the loaded status is NotRequired, no form is shown
        // and purpose consent is false.
        Yodo1MasPrivacy.getInstance().setCOPPAAgeRestricted(true);
        Outcome outcome = check(Locale.FRANCE, "s1");
        assertNull(outcome.error);
        assertFalse(outcome.showPop);
        assertEquals("NotRequired", outcome.event.getJSONObject("loadForm").getString("consentStatus"));
        assertFalse(outcome.event.has("showForm"));
        assertEquals("NotRequired", outcome.event.getString("userInteracted"));
        assertFalse(outcome.event.getBoolean("userPurposeConsents"));
    }

    /**
     * The stand-in SDK never fails: these shadows make each stage fail in turn.
     */
    @Implements(ConsentInformation.class)
    public static class ShadowFailingUpdate {
        /**
         * Static, because Robolectric creates the shadow instances itself. The test sets these
         * fields before each check.
         */
        static boolean fail;
        /**
         * May be null, to test the defaults used when the failure carries no FormError.
         */
        static FormError error;

        @Implementation
        protected void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                ConsentInformation.OnConsentInfoUpdateSuccessListener successListener,
                                                ConsentInformation.OnConsentInfoUpdateFailureListener failureListener) {
            if (fail) {
                failureListener.onConsentInfoUpdateFailure(error);
            } else {
                successListener.onConsentInfoUpdateSuccess();
            }
        }
    }

    @Implements(UserMessagingPlatform.class)
    public static class ShadowFailingLoad {
        static FormError error;

        @Implementation
        protected static void loadConsentForm(Context context, UserMessagingPlatform.OnConsentFormLoadSuccessListener successListener,
                                              UserMessagingPlatform.OnConsentFormLoadFailureListener failureListener) {
            if (error != null) {
                failureListener.onConsentFormLoadFailure(error);
            } else {
                // Builds a ConsentForm by reflection. Its show is then handled by
                // ShadowErrorDismissal.
                successListener.onConsentFormLoadSuccess(ReflectionHelpers.callConstructor(ConsentForm.class));
            }
        }
    }

    @Implements(ConsentForm.class)
    public static class ShadowErrorDismissal {
        @Implementation
        protected void show(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
            // Every show ends at once with a dismissal that carries FormError code 3.
            listener.onConsentFormDismissed(new FormError(3, "closed"));
        }
    }

    @Test
    @Config(shadows = {ShadowFailingUpdate.class, ShadowFailingLoad.class, ShadowErrorDismissal.class})
    public void eachFailingStageReportsItsFormError() throws Exception {
        Yodo1MasAdMobAdapter.bundled = true;
        buildConfig(true);
        // Stage one fails first. The FormError's code and message must reach both the listener and
        // the event.
        ShadowFailingUpdate.fail = true;
        ShadowFailingUpdate.error = new FormError(2, "offline");
        Outcome update = check(Locale.FRANCE, "s1");
        assertEquals(2, update.error.getCode());
        assertEquals("offline", update.error.getMsg());
        assertFalse(update.showPop);
        JSONObject updateEvent = update.event.getJSONObject("requestConsentInfoUpdate");
        assertEquals("fail", updateEvent.getString("result"));
        assertEquals(2, updateEvent.getInt("errorCode"));
        assertEquals("offline", updateEvent.getString("errorMessage"));
        // A failed update ends the check before the form availability is known and before any form
        // load.
        assertFalse(updateEvent.has("isUmpFormAvailable") || update.event.has("loadForm"));

        // Without a FormError the error and the event carry the defaults.
        ShadowFailingUpdate.error = null;
        Outcome noError = check(Locale.FRANCE, "s2");
        // With no FormError the listener gets code 0 with a null message, and the event records
        // errorCode 0.
        assertEquals(0, noError.error.getCode());
        assertNull(noError.error.getMsg());
        assertEquals(0, noError.event.getJSONObject("requestConsentInfoUpdate").getInt("errorCode"));

        ShadowFailingUpdate.fail = false;
        // Now the update succeeds and the form load fails, so the event records a successful
        // update followed by a failed loadForm.
        ShadowFailingLoad.error = new FormError(1, "no form");
        Outcome load = check(Locale.FRANCE, "s3");
        assertEquals(1, load.error.getCode());
        assertFalse(load.showPop);
        assertEquals("success", load.event.getJSONObject("requestConsentInfoUpdate").getString("result"));
        JSONObject loadEvent = load.event.getJSONObject("loadForm");
        assertEquals("fail", loadEvent.getString("result"));
        assertEquals("no form", loadEvent.getString("errorMessage"));
        // A failed load leaves no status and no user interaction in the event.
        assertFalse(loadEvent.has("consentStatus") || load.event.has("userInteracted"));

        // A dismissal with an error still counts as shown, and reports no error.
        ShadowFailingLoad.error = null;
        // The dismissal error is recorded only inside showForm. The listener still gets a null
        // error with showPop true.
        Outcome show = check(Locale.FRANCE, "s4");
        assertNull(show.error);
        assertTrue(show.showPop);
        JSONObject showEvent = show.event.getJSONObject("showForm");
        assertEquals("fail", showEvent.getString("result"));
        assertEquals(3, showEvent.getInt("errorCode"));
        assertFalse(show.event.has("userInteracted") || show.event.has("userPurposeConsents"));
    }

    @Test
    public void umpUtilReadsLocaleRegionAndFirstPurpose() {
        // isEUCountry goes by the locale's region, not its language. "fr" with no country has no
        // region and is not EU, while en-GB, cs-CZ and sk-SK all count.
        Locale.setDefault(new Locale("fr"));
        assertFalse(Yodo1MasUmpUtil.isEUCountry());
        Locale.setDefault(new Locale("en", "GB"));
        assertTrue(Yodo1MasUmpUtil.isEUCountry());
        Locale.setDefault(new Locale("cs", "CZ"));
        assertTrue(Yodo1MasUmpUtil.isEUCountry());
        Locale.setDefault(new Locale("sk", "SK"));
        assertTrue(Yodo1MasUmpUtil.isEUCountry());

        // With no IABTCF_PurposeConsents stored the result is false. It is true only when the
        // string's first character is '1': "0111" gives false and "1000" gives true.
        assertFalse(Yodo1MasUmpUtil.getUmpValueByIAB(activity));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "0111").commit();
        assertFalse(Yodo1MasUmpUtil.getUmpValueByIAB(activity));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "1000").commit();
        assertTrue(Yodo1MasUmpUtil.getUmpValueByIAB(activity));
    }
}
