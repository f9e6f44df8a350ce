package com.drateno.anti.view.fragment;

import android.text.TextUtils;
import android.view.View;

import com.drateno.android.sdk.kit.RR;
import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.manager.v;

public final class RealnameStateUpdater implements Runnable {

    public final d fragment;
    public final boolean guest;

    public RealnameStateUpdater(d fragment, boolean guest) {
        this.fragment = fragment;
        this.guest = guest;
    }

    /**
     * In guest mode the controls below are disabled and l/m_2 swap visibility. Otherwise the same
     * controls are enabled again.
     */
    @Override
    public final void run() {
        if (guest) {
            v manager = v.b();
            AntiUserData userData;
            // Reads the field under the manager's lock, the same monitor it is synchronized on.
            synchronized (manager) {
                userData = manager.a;
            }
            // j is hidden when the user has no yid. This must run before the visibility check
            // below, which decides whether j is disabled.
            if (TextUtils.isEmpty(userData.getYid()))
                fragment.j.setVisibility(View.INVISIBLE);
            else
                fragment.j.setVisibility(View.VISIBLE);

            fragment.c.setEnabled(false);
            fragment.d_3.setEnabled(false);
            fragment.l.setVisibility(View.GONE);
            fragment.m_2.setVisibility(View.VISIBLE);

            fragment.h.setEnabled(false);
            fragment.h.setTextColor(RR.colorTo(fragment.a,
                    "drateno_minors_realname_btn_guest_disabled"));

            fragment.i.setEnabled(false);
            fragment.i.setTextColor(RR.colorTo(fragment.a,
                    "drateno_minors_realname_btn_guest_disabled"));

            if (fragment.j.getVisibility() == View.VISIBLE) fragment.j.setEnabled(false);
        } else {
            fragment.c.setEnabled(true);
            fragment.d_3.setEnabled(true);
            fragment.l.setVisibility(View.VISIBLE);
            fragment.m_2.setVisibility(View.GONE);

            fragment.h.setEnabled(true);
            fragment.h.setTextColor(RR.colorTo(fragment.a,
                    "drateno_minors_realname_btn_guest"));

            fragment.i.setEnabled(true);
            fragment.i.setTextColor(RR.colorTo(fragment.a,
                    "drateno_minors_realname_btn_guest"));

            // This branch never changes j's visibility, so j stays as the guest branch left it.
            if (fragment.j.getVisibility() == View.VISIBLE) fragment.j.setEnabled(true);
        }
    }
}
