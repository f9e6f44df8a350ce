/*
 * Robolectric tests for RealnameStateUpdater. host adds a RealnameFragment to a fresh activity's
 * content view, and user stores an AntiUserData with a given yid on the AntiManager singleton.
 * Each test runs the updater with guest true, then false. It checks the inputs, buttons, text
 * colours and swap between normalView and guestView, and how the yid decides the user button's
 * fate.
 */
package com.drateno.anti.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.manager.AntiManager;
import com.drateno.mas.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealnameStateUpdaterTest {
    private RealnameFragment fragment;

    @Before
    public void host() {
        // setup drives the activity to resumed, and commitNow runs the add synchronously instead
        // of queueing it, so the fragment's views exist before any test reads them.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new RealnameFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    private static void user(String yid) {
        AntiUserData data = new AntiUserData();
        data.setYid(yid);
        AntiManager manager = AntiManager.getInstance();
        synchronized (manager) {
            manager.userData = data;
        }
    }

    /**
     * Checks that the two inputs and two buttons share one enabled state and one text colour, and
     * that normalView and guestView are shown exactly opposite each other.
     */
    private void assertControls(boolean enabled, int colorId) {
        // colorId is a resource id, resolved to the int colour through the fragment's context
        // before comparing.
        int color = ContextCompat.getColor(fragment.context, colorId);
        assertEquals(enabled, fragment.input1.isEnabled());
        assertEquals(enabled, fragment.input2.isEnabled());
        assertEquals(enabled, fragment.button1.isEnabled());
        assertEquals(enabled, fragment.button2.isEnabled());
        assertEquals(color, fragment.button1.getCurrentTextColor());
        assertEquals(color, fragment.button2.getCurrentTextColor());
        assertEquals(enabled ? View.VISIBLE : View.GONE, fragment.normalView.getVisibility());
        assertEquals(enabled ? View.GONE : View.VISIBLE, fragment.guestView.getVisibility());
    }

    @Test
    public void guestModeDisablesAndSwapsAndNormalModeRestores() {
        // With a non-empty yid, guest mode keeps the user button visible but disables it.
        user("y1");
        new RealnameStateUpdater(fragment, true).run();
        assertControls(false, R.color.drateno_minors_realname_btn_guest_disabled);
        assertEquals(View.VISIBLE, fragment.userButton.getVisibility());
        assertFalse(fragment.userButton.isEnabled());

        // Running again with guest false restores every control and re-enables the user button.
        new RealnameStateUpdater(fragment, false).run();
        assertControls(true, R.color.drateno_minors_realname_btn_guest);
        assertTrue(fragment.userButton.isEnabled());
    }

    @Test
    public void userWithoutYidGetsUserButtonHiddenAndNeverShownAgain() {
        // An empty yid makes guest mode hide the user button as INVISIBLE.
        user("");
        new RealnameStateUpdater(fragment, true).run();
        assertControls(false, R.color.drateno_minors_realname_btn_guest_disabled);
        assertEquals(View.INVISIBLE, fragment.userButton.getVisibility());
        // hidden, so the guest branch leaves it enabled
        assertTrue(fragment.userButton.isEnabled());

        // Normal mode does not bring a hidden user button back.
        new RealnameStateUpdater(fragment, false).run();
        assertEquals(View.INVISIBLE, fragment.userButton.getVisibility());
    }
}
