package com.drateno.anti.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.manager.v;
import com.drateno.mas.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealnameStateUpdaterTest {
    private d fragment;

    @Before
    public void host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new d();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    private static void user(String yid) {
        AntiUserData data = new AntiUserData();
        data.setYid(yid);
        v manager = v.b();
        synchronized (manager) {
            manager.a = data;
        }
    }

    private void assertControls(boolean enabled, int colorId) {
        int color = ContextCompat.getColor(fragment.a, colorId);
        assertEquals(enabled, fragment.c.isEnabled());
        assertEquals(enabled, fragment.d_3.isEnabled());
        assertEquals(enabled, fragment.h.isEnabled());
        assertEquals(enabled, fragment.i.isEnabled());
        assertEquals(color, fragment.h.getCurrentTextColor());
        assertEquals(color, fragment.i.getCurrentTextColor());
        assertEquals(enabled ? View.VISIBLE : View.GONE, fragment.l.getVisibility());
        assertEquals(enabled ? View.GONE : View.VISIBLE, fragment.m_2.getVisibility());
    }

    @Test
    public void guestModeDisablesAndSwapsAndNormalModeRestores() {
        user("y1");
        new RealnameStateUpdater(fragment, true).run();
        assertControls(false, R.color.drateno_minors_realname_btn_guest_disabled);
        assertEquals(View.VISIBLE, fragment.j.getVisibility());
        assertFalse(fragment.j.isEnabled());

        new RealnameStateUpdater(fragment, false).run();
        assertControls(true, R.color.drateno_minors_realname_btn_guest);
        assertTrue(fragment.j.isEnabled());
    }

    @Test
    public void userWithoutYidGetsJHiddenAndNeverShownAgain() {
        user("");
        new RealnameStateUpdater(fragment, true).run();
        assertControls(false, R.color.drateno_minors_realname_btn_guest_disabled);
        assertEquals(View.INVISIBLE, fragment.j.getVisibility());
        // hidden, so the guest branch leaves it enabled
        assertTrue(fragment.j.isEnabled());

        new RealnameStateUpdater(fragment, false).run();
        assertEquals(View.INVISIBLE, fragment.j.getVisibility());
    }
}
